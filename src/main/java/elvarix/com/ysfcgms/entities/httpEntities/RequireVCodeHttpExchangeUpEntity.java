/*
 * Outgoing message asking for a verification code for a mobile number.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import elvarix.com.ysfcgms.entities.UserProfile;

public class RequireVCodeHttpExchangeUpEntity extends HttpExchangeEntityBase {
    public RequireVCodeHttpExchangeUpEntity(){
        super();
    }
    public RequireVCodeHttpExchangeUpEntity(String pid, int type, String version, String token, String mobileNumber){
        super(pid, type, version, token);
        // Starts from an empty UserProfile and sets only the mobile number, so every other profile
        // field keeps the default that UserProfile gives it when Gson writes the content.
        UserProfile userProfile = new UserProfile();
        userProfile.setMobileNumber(mobileNumber);
        this.setContent(userProfile);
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
