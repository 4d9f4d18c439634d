/*
 * Sends an updated UserProfile as content behind the base header fields. The five-argument
 * constructor stores the given profile through setContent; a null profile is accepted and stays
 * null until setContent is called again.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import elvarix.com.ysfcgms.entities.UserProfile;

public class UpdateUserInfoHttpExchangeUpEntity extends HttpExchangeEntityBase {
    public UpdateUserInfoHttpExchangeUpEntity(){
        super();
    }

    public UpdateUserInfoHttpExchangeUpEntity(String pid, int type, String version, String token, UserProfile content){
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
