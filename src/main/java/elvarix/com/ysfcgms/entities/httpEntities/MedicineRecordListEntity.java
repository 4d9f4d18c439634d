/*
 * Holds a list of MediRecord entries as exchange content. The five-argument constructor forwards
 * pid, type, version and token to the base class, then stores the list reference through
 * setContent, so a null list stays null.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import java.util.List;

import elvarix.com.ysfcgms.entities.MediRecord;

public class MedicineRecordListEntity extends HttpExchangeEntityBase {
    public MedicineRecordListEntity() {
        super();
    }
    public MedicineRecordListEntity(String pid, int type, String version, String token, List<MediRecord> content) {
        super(pid, type, version, token);
        this.setContent(content);
    }
    @Expose
    private List<MediRecord> content;

    public List<MediRecord> getContent() {
        return content;
    }

    public void setContent(List<MediRecord> content) {
        this.content = content;
    }
}
