/*
 * Receives the UserProfile from the login reply in content; with only a getter, it is set by
 * reflective deserialization.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import elvarix.com.ysfcgms.entities.UserProfile;

public class LoginHttpExchangeDownEntity extends HttpExchangeEntityBase {
    @Expose(serialize = true)
    private UserProfile content;

    public UserProfile getContent() {
        return content;
    }


}
