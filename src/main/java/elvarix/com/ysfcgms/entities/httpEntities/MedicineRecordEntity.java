package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import elvarix.com.ysfcgms.entities.MediRecord;

/**
 * Wraps a single MediRecord as exchange content, alongside the pid, type, version and token header
 * from the base class.
 */
public class MedicineRecordEntity extends HttpExchangeEntityBase {
    public MedicineRecordEntity() {
        super();
    }

    public MedicineRecordEntity(String pid, int type, String version, String token, MediRecord content) {
        super(pid, type, version, token);
        this.setContent(content);
    }

    /**
     * Exposed so Gson includes it when only annotated fields are serialized.
     */
    @Expose
    private MediRecord content;

    public MediRecord getContent() {
        return content;
    }

    public void setContent(MediRecord content) {
        this.content = content;
    }
}
