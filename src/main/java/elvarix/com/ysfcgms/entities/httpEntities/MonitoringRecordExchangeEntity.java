/*
 * Wraps one MoniteringRecord as exchange content behind the base header.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import elvarix.com.ysfcgms.entities.device.MoniteringRecord;

public class MonitoringRecordExchangeEntity extends HttpExchangeEntityBase {
    /**
     * serialize is set to true and deserialize keeps its default of true, so Gson both writes and
     * reads content when it filters fields on Expose.
     */
    @Expose(serialize = true)
    private MoniteringRecord content;

    public MonitoringRecordExchangeEntity(String pid, int type, String version, String token, MoniteringRecord content) {
        super(pid, type, version, token);
        this.content = content;
    }

    public MonitoringRecordExchangeEntity() {
        super();
    }

    public MoniteringRecord getContent() {
        return content;
    }

    public void setContent(MoniteringRecord content) {
        this.content = content;
    }
}
