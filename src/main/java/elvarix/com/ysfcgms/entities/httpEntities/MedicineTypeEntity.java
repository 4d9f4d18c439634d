/*
 * Sends a MedicineTypeContent as exchange content after the base header fields. Content is set
 * through the constructor or setContent, and Gson reads it through the exposed field.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

public class MedicineTypeEntity extends HttpExchangeEntityBase {
    public MedicineTypeEntity() {
        super();
    }

    public MedicineTypeEntity(String pid, int type, String version, String token, MedicineTypeContent content) {
        super(pid, type, version, token);
        this.setContent(content);
    }

    @Expose
    private MedicineTypeContent content;

    public void setContent(MedicineTypeContent content) {
        this.content = content;
    }
}
