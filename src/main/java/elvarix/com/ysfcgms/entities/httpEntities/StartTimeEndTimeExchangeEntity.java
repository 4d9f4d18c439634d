package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

/**
 * Wraps a StartTimeEndTimeContent range as exchange content; the constructor assigns the field
 * directly.
 */
public class StartTimeEndTimeExchangeEntity extends HttpExchangeEntityBase {
    /**
     * Exposed so Gson includes the range when only annotated fields are handled.
     */
    @Expose(serialize = true)
    private StartTimeEndTimeContent content;
    public StartTimeEndTimeExchangeEntity(String uid, int code, String msg, String err, StartTimeEndTimeContent content) {
        super(uid, code, msg, err);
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
