/*
 * Carries a list of Medicine objects as exchange content, with the header fields passed to the
 * base class constructor. The list reference is stored as given, so later changes by the caller
 * show in the message.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import java.util.List;

import elvarix.com.ysfcgms.entities.Medicine;

public class MedicineListExchangeEntity extends HttpExchangeEntityBase {
    public MedicineListExchangeEntity() {
        super();
    }

    public MedicineListExchangeEntity(String pid, int type, String version, String token, List<Medicine> content) {
        super(pid, type, version, token);
        this.setContent(content);
    }

    @Expose
    private List<Medicine> content;

    public List<Medicine> getContent() {
        return content;
    }

    public void setContent(List<Medicine> content) {
        this.content = content;
    }
}
