/*
 * Gson target for the WeChat access-token reply, whose access_token and openid getWeixinUserInfo
 * reads. It has the same fields as the refresh reply plus unionid, and its error fields come from
 * WXDown.
 */
package elvarix.com.ysfcgms.entities.httpEntities.wxHttpEntities;

import com.google.gson.annotations.Expose;

public class RequireAccessTokenDown extends WXDown {

    @Expose(serialize = true)
    public String access_token;
    @Expose(serialize = true)
    public Long expires_in;
    @Expose(serialize = true)
    public String refresh_token;
    @Expose(serialize = true)
    public String openid;
    @Expose(serialize = true)
    public String scope;
    @Expose(serialize = true)
    public String unionid;
}
