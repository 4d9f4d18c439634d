package elvarix.com.ysfcgms.entities;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * One dictionary group from the server; group_name becomes the type of each item.
 */
public class DictItemGroup {
    @Expose
    private String group_name;
    @Expose
    private List<DictItem> items;

    public String getGroup_name() {
        return group_name;
    }

    public List<DictItem> getItems() {
        return items;
    }
}
