/*
 * Holds one result line of an Examine: its own id, the lab check item it refers to, a unit and a
 * value. The line is stored and sent only inside the examine's items JSON.
 */
package elvarix.com.ysfcgms.entities;

import com.google.gson.annotations.Expose;

import java.util.UUID;

public class ExamineItem {
    @Expose(serialize = true)
    private String duid;
    public String getDuid() {
        return duid;
    }
    public void setDuid(String duid) {
        this.duid = duid;
    }

    @Expose(serialize = true)
    private String item_id;
    public String getItem_id() {
        return item_id;
    }
    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    @Expose(serialize = true)
    private String unit;
    public String getUnit() {
        return unit;
    }
    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Expose(serialize = true)
    private String value;
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }

    public ExamineItem(String duid, String item_id,
                String unit, String value){
        this.setDuid(duid);
        this.setItem_id(item_id);
        this.setUnit(unit);
        this.setValue(value);
    }

    /**
     * Starts a result from a LabCheckItem with a new random duid and that item's default unit. The
     * value stays null, which Examine's validity checks treat as missing for number and string
     * items.
     */
    public ExamineItem(LabCheckItem example) {
        setDuid(UUID.randomUUID().toString());
        setItem_id(example.getItem_id());
        setUnit(example.getDefaultUnit());
    }

    public ExamineItem() {
    }
}
