/*
 * Carries a UserProfile as the content of an exchange message. The caller's profile object is
 * stored by reference rather than copied, so changes made to it after construction show up when
 * the message is serialized.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import elvarix.com.ysfcgms.entities.UserProfile;

public class UpdateUserInfoHttpExchangeDownEntity extends HttpExchangeEntityBase {
    public UpdateUserInfoHttpExchangeDownEntity(){
        super();
    }

    public UpdateUserInfoHttpExchangeDownEntity(String pid, int type, String version, String token, UserProfile content){
        super(pid, type, version, token);
        this.setContent(content);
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
