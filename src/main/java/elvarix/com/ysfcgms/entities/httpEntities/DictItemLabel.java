/*
 * Package-private holder of a user_id plus four label strings, all marked for serialization.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

class DictItemLabel {
    @Expose(serialize = true)
    String user_id;
    @Expose(serialize = true)
    String diabetesType;
    @Expose(serialize = true)
    String sex;
    @Expose(serialize = true)
    String sport_level;
    @Expose(serialize = true)
    String referenceGlucoseType;

    public DictItemLabel() {
    }

    /**
     * Sets the other labels to empty strings, not null; under Gson's default settings null fields
     * are omitted, so this keeps every key present in the JSON.
     */
    public DictItemLabel(String user_id) {
        this.user_id = user_id;
        //其余标签置为空字符串
        this.diabetesType = "";
        this.sex = "";
        this.sport_level = "";
        this.referenceGlucoseType = "";
    }
}
