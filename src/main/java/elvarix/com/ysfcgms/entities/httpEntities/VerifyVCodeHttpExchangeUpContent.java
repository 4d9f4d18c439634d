/*
 * The request body for checking a verification code: the mobile number and the code, both exposed
 * to Gson for serialization.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

/**
 * Mobile number and the verification code sent to it.
 */
public class VerifyVCodeHttpExchangeUpContent {

    @Expose(serialize = true)
    private String mobileNumber;

    @Expose(serialize = true)
    private String verifyCode;

    public VerifyVCodeHttpExchangeUpContent(String mobileNumber, String verifyCode){
        this.mobileNumber = mobileNumber;
        this.verifyCode = verifyCode;
    }
}
