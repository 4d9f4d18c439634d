package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import elvarix.com.ysfcgms.entities.UserProfile;

/**
 * Response to a user info update; content holds the UserProfile returned by the server.
 */
public class UpdateUserInfoHttpExchangeDownEntity extends HttpExchangeEntityBase {
    public UpdateUserInfoHttpExchangeDownEntity(){
        super();
    }

    public UpdateUserInfoHttpExchangeDownEntity(String uid, int code, String msg, String err, UserProfile content){
        super(uid, code, msg, err);
        this.setContent(content);
    }

    /**
     * Exposed for Gson; deserialize keeps its default of true.
     */
    @Expose(serialize = true)
    private UserProfile content;

    public UserProfile getContent() {
        return content;
    }

    public void setContent(UserProfile content) {
        this.content = content;
    }
}
