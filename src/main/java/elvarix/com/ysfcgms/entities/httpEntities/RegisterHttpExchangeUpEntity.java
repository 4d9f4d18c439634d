package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import elvarix.com.ysfcgms.entities.UserProfile;

/**
 * Registration request; the constructor builds the UserProfile itself from the name, password and
 * mobile number.
 */
public class RegisterHttpExchangeUpEntity extends HttpExchangeEntityBase {
    public RegisterHttpExchangeUpEntity(){
        super();
    }

    public RegisterHttpExchangeUpEntity(String uid, int code, String msg, String err, String userName, String password, String mobileNumber){
        super(uid, code, msg, err);
        // The profile must exist before the mobile number is set on it in the next line.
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
