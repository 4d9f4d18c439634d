/*
 * Wraps a single duid string so that it serializes as an object with one duid key.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

/**
 * 用户ID类
 */
public class DuidContent {
    @Expose(serialize = true)
    private String duid;

    /**
     * Leaves duid null, which Gson omits from output by default.
     */
    public DuidContent() {

    }

    /**
     * 用户ID类
     *
     * @param duid 用户ID
     */
    public DuidContent(String duid) {
        setDuid(duid);
    }

    public String getDuid() {
        return duid;
    }

    public void setDuid(String duid) {
        this.duid = duid;
    }
}
