/*
 * Groups medicine classifications under one medicant type for JSON exchange. The constructor is
 * private and the list has no setter, so the list is filled by reflection, as Gson deserialization
 * does.
 */
package elvarix.com.ysfcgms.entities;

import com.google.gson.annotations.Expose;

import java.util.List;

public class MedicineHierarchy {
    @Expose(serialize = true)
    private Integer medicant_type;
    @Expose(serialize = true)
    private List<MedicineClassification> medicant;

    private MedicineHierarchy(){}

    public Integer getMedicant_type() {
        return medicant_type;
    }

    public void setMedicant_type(Integer medicant_type) {
        this.medicant_type = medicant_type;
    }



    public List<MedicineClassification> getMedicant() {
        return medicant;
    }
}
