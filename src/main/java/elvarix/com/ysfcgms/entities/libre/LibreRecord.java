package elvarix.com.ysfcgms.entities.libre;

import com.google.gson.annotations.Expose;

import java.util.Date;

/**
 * An OGM (Libre) monitoring record as the 8085 server returns it; error stays null on success.
 */
public class LibreRecord {
    @Expose
    public String error;
    @Expose
    private String recordId;
    /**
     * Cached copies pass through AppConfigUtil's seconds-only date format, so milliseconds are
     * lost.
     */
    @Expose
    private Date startTime;
    @Expose
    private Date latestDataTime;

    public String getRecordId() {
        return recordId;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getLatestDataTime() {
        return latestDataTime;
    }
}
