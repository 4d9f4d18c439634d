/*
 * Builds an outgoing message whose content is a UserProfile made from a user name and password.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import elvarix.com.ysfcgms.entities.UserProfile;

public class RegisterHttpExchangeUpEntity extends HttpExchangeEntityBase {
    public RegisterHttpExchangeUpEntity(){
        super();
    }

    public RegisterHttpExchangeUpEntity(String pid, int type, String version, String token, String userName, String password, String mobileNumber){
        super(pid, type, version, token);
        // A fresh UserProfile is made for each message; the mobile number has to be set afterwards
        // because this constructor takes only the name and password.
        this.content = new UserProfile(userName, password);
        this.content.setMobileNumber(mobileNumber);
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
