/*
 * Wraps a list of duid strings so that it serializes under the duid_list key.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import java.util.List;

public class DuidListContent {
    @Expose(serialize = true)
    private List<String> duid_list;

    public DuidListContent() {
    }

    /**
     * 用户ID列表
     *
     * @param duid_list 用户id列表，list
     */
    public DuidListContent(List<String> duid_list) {
        // Keeps the caller's list reference, so later changes to that list show up when this
        // object is serialized.
        this.duid_list = duid_list;
    }

    public List<String> getDuid_list() {
        return duid_list;
    }

    public void setDuid_list(List<String> duid_list) {
        this.duid_list = duid_list;
    }
}
