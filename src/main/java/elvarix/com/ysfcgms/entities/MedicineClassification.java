package elvarix.com.ysfcgms.entities;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A medicine class and the medicines in it, the two levels of the medicine wheel.
 */
public class MedicineClassification {
    @Expose
    private String classification;
    @Expose
    private List<Medicine> items;

    public String getClassification() {
        return classification;
    }

    public List<Medicine> getItems() {
        return items;
    }
}
