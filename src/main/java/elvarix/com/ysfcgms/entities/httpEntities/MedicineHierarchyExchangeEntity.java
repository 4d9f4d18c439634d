/*
 * Wraps one MedicineHierarchy as the content of an exchange message. The header fields pid, type,
 * version and token go to the base class, and Gson reads and writes content through its Expose
 * annotation.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import elvarix.com.ysfcgms.entities.MedicineHierarchy;

public class MedicineHierarchyExchangeEntity extends HttpExchangeEntityBase {
    public MedicineHierarchyExchangeEntity() {
        super();
    }
    public MedicineHierarchyExchangeEntity(String pid, int type, String version, String token, MedicineHierarchy content) {
        super(pid, type, version, token);
        this.setContent(content);
    }
    @Expose
    private MedicineHierarchy content;

    public MedicineHierarchy getContent() {
        return content;
    }

    public void setContent(MedicineHierarchy content) {
        this.content = content;
    }
}
