/*
 * Receives a list of DictItemGroup entries; with only a getter, content is filled by reflective
 * JSON deserialization.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import java.util.List;

import elvarix.com.ysfcgms.entities.DictItemGroup;

public class DictItemGruopListEntity extends HttpExchangeEntityBase {
    @Expose
    private List<DictItemGroup> content;

    public List<DictItemGroup> getContent() {
        return content;
    }
}
