/*
 * Builds a logout message whose content is a UserProfile that carries only a user id.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import elvarix.com.ysfcgms.entities.UserProfile;

public class LogOutHttpExchangeEntity extends HttpExchangeEntityBase {
    @Expose(serialize = true)
    private UserProfile content;

    public LogOutHttpExchangeEntity() {
    }

    public UserProfile getContent() {
        return content;
    }

    public void setContent(UserProfile content) {
        this.content = content;
    }

    public LogOutHttpExchangeEntity(String pid, int type, String version, String token, String userId) {
        super(pid, type, version, token);
        // Wraps the plain id in a new UserProfile so that it serializes as a profile object rather
        // than a bare string.
        setContent(new UserProfile(userId));
    }
}
