/*
 * Small content object holding one integer medicine type, which Gson writes under the field name
 * medicant_type; the no-argument constructor leaves it at 0.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

public class MedicineTypeContent {
    public MedicineTypeContent(){}

    public MedicineTypeContent(int content){
        this.setMedicant_type(content);
    }

    @Expose
    private int medicant_type;

    public int getMedicant_type() {
        return medicant_type;
    }

    public void setMedicant_type(int medicant_type) {
        this.medicant_type = medicant_type;
    }
}
