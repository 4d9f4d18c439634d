/*
 * Holds one lab check item as read from JSON: ids, English and Chinese names, a sort rank, a type
 * code, a range note and a list of units, all read through getters only.
 */
package elvarix.com.ysfcgms.entities;

import com.google.gson.annotations.Expose;

import java.util.List;

public class LabCheckItem {
    /**
     * Codes that getType() can be compared against.
     */
    public static final int TYPE_NUMBER = 1;
    public static final int TYPE_STRING = 2;
    public static final int TYPE_PIC = 3;

    @Expose(serialize = true)
    private String item_id;

    @Expose(serialize = true)
    private String name_en;

    @Expose(serialize = true)
    private String name_cn;

    @Expose(serialize = true)
    private Integer sort_rank;

    @Expose(serialize = true)
    private Integer type;

    @Expose(serialize = true)
    private String note_range;

    @Expose(serialize = true)
    private List<String> unit;


    public String getItem_id() {
        return item_id;
    }

    public Integer getType() {
        return type;
    }

    public String getName_en() {
        return name_en;
    }

    public String getName_cn() {
        return name_cn;
    }

    public String getNote_range() {
        return note_range;
    }

    public Integer getSort_rank() {
        return sort_rank;
    }

    public List<String> getUnit() {
        return unit;
    }

    public String getDefaultUnit() {
        // Returns the first listed unit, or the empty string when the list is null or empty.
        if (getUnit() != null && getUnit().size() > 0) {
            return getUnit().get(0);
        } else {
            return "";
        }
    }
}
