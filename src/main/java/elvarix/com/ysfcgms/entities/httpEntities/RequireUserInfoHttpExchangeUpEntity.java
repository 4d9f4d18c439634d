/*
 * Asks for a user's information by id. The constructor forwards the header to the base class and
 * wraps the id in a new UserProfile through its one-argument constructor, so the other profile
 * fields keep UserProfile's defaults.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import elvarix.com.ysfcgms.entities.UserProfile;

public class RequireUserInfoHttpExchangeUpEntity extends HttpExchangeEntityBase {
    public RequireUserInfoHttpExchangeUpEntity(){
        super();
    }
    public RequireUserInfoHttpExchangeUpEntity(String pid, int type, String version, String token, String userId){
        super(pid, type, version, token);
        this.setContent(new UserProfile(userId));
    }

    @Expose(serialize = true)
    private UserProfile content;

    public UserProfile getContent() {
        return content;
    }

    public void setContent(UserProfile content) {
        this.content = content;
    }

}
