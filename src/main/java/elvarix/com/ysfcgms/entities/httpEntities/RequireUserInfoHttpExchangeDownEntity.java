/*
 * Holds a UserProfile as the content of an exchange message; it declares no constructor, so
 * instances come from the default constructor and are filled by setContent or Gson.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import elvarix.com.ysfcgms.entities.UserProfile;

public class RequireUserInfoHttpExchangeDownEntity extends HttpExchangeEntityBase {
    @Expose(serialize = true)
    private UserProfile content;

    public UserProfile getContent() {
        return content;
    }

    public void setContent(UserProfile content) {
        this.content = content;
    }

}
