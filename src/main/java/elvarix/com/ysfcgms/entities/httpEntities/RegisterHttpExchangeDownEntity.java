/*
 * Holds a UserProfile as exchange content; with no declared constructor, Java supplies a
 * no-argument one, and content is filled by setContent or by Gson.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import elvarix.com.ysfcgms.entities.UserProfile;

public class RegisterHttpExchangeDownEntity extends HttpExchangeEntityBase {
    @Expose(serialize = true)
    private UserProfile content;

    public UserProfile getContent() {
        return content;
    }

    public void setContent(UserProfile content) {
        this.content = content;
    }
}
