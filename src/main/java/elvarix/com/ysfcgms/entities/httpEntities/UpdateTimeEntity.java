/*
 * Wraps an UpdateTimeContent as exchange content. The full constructor passes the header to the
 * base class before storing content, and the no-argument constructor leaves content null for Gson
 * or setContent.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

public class UpdateTimeEntity extends HttpExchangeEntityBase {
    public UpdateTimeEntity(){
        super();
    }

    public UpdateTimeEntity(String pid, int type, String version, String token, UpdateTimeContent content){
        super(pid, type, version, token);
        this.setContent(content);
    }

    @Expose(serialize = true)
    private UpdateTimeContent content;

    public UpdateTimeContent getContent() {
        return content;
    }

    public void setContent(UpdateTimeContent content) {
        this.content = content;
    }
}
