/*
 * Wraps a StartTimeEndTimeContent as exchange content behind the base header. The full constructor
 * assigns the field directly, while the no-argument one leaves content null until setContent or
 * Gson fills it.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

public class StartTimeEndTimeExchangeEntity extends HttpExchangeEntityBase {
    @Expose(serialize = true)
    private StartTimeEndTimeContent content;
    public StartTimeEndTimeExchangeEntity(String pid, int type, String version, String token, StartTimeEndTimeContent content) {
        super(pid, type, version, token);
        this.content = content;
    }

    public StartTimeEndTimeExchangeEntity(){
        super();
    }

    public StartTimeEndTimeContent getContent() {
        return content;
    }

    public void setContent(StartTimeEndTimeContent content) {
        this.content = content;
    }
}
