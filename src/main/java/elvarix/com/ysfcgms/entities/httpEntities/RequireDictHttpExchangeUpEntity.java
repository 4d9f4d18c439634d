/*
 * Requests dictionary items by label: the constructor wraps the given label string in a new
 * DictItemLabel and stores it as content. Only the five-argument constructor is declared.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

public class RequireDictHttpExchangeUpEntity extends HttpExchangeEntityBase {
    @Expose(serialize = true)
    private DictItemLabel content;

    public DictItemLabel getContent() {
        return content;
    }

    public void setContent(DictItemLabel content) {
        this.content = content;
    }

    public RequireDictHttpExchangeUpEntity(String pid, int type, String version, String token, String label){
        super(pid, type, version, token);
        this.content = new DictItemLabel(label);
    }
}
