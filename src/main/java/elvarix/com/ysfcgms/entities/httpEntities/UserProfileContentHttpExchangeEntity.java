/*
 * General wrapper that places a UserProfile under content, with the pid, type, version and token
 * header handled by the base class. Both constructors chain to the base class first, so the header
 * is set before content.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import elvarix.com.ysfcgms.entities.UserProfile;

public class UserProfileContentHttpExchangeEntity extends HttpExchangeEntityBase {
    public UserProfileContentHttpExchangeEntity(){
        super();
    }

    public UserProfileContentHttpExchangeEntity(String pid, int type, String version, String token, UserProfile content){
        super(pid,type,version,token);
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
