/*
 * Builds a login request whose content is a UserProfile made from signal and phone, which is then
 * given a device token.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import elvarix.com.ysfcgms.entities.UserProfile;

public class LoginHttpExchangeUpEntity extends HttpExchangeEntityBase {
    @Expose(serialize = true)
    private UserProfile content;

    public LoginHttpExchangeUpEntity(String pid, int type, String buildVersion, String token, String signal, String phone, String deviceToken) {
        super(pid, type, buildVersion, token);
        content=new UserProfile(signal,phone);
        // Must come after content is created; a later setContent call replaces the whole profile,
        // and this token goes with it.
        content.setDeviceToken(deviceToken);
    }
    public void setContent(UserProfile content) {
        this.content = content;
    }

}
