/*
 * Sends a mobile number together with the verification code received for it.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

public class VerifyVCodeHttpExchangeUpEntity extends HttpExchangeEntityBase {
    public VerifyVCodeHttpExchangeUpEntity(){
        super();
    }

    public VerifyVCodeHttpExchangeUpEntity(String pid, int type, String version, String token, String mobileNumber, String verifyCode){
        super(pid,type,version,token);
        // Both strings go into a new VerifyVCodeHttpExchangeUpContent, number first and then code,
        // and Gson writes that object under content.
        this.setContent(new VerifyVCodeHttpExchangeUpContent(mobileNumber, verifyCode));
    }

    @Expose(serialize = true)
    private VerifyVCodeHttpExchangeUpContent content;

    public VerifyVCodeHttpExchangeUpContent getContent() {
        return content;
    }

    public void setContent(VerifyVCodeHttpExchangeUpContent content) {
        this.content = content;
    }
}
