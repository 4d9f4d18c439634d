/*
 * Gson target for a WeChat token-refresh reply. Its fields match the JSON keys by name, and the
 * errcode and errmsg fields inherited from WXDown carry failures.
 */
package elvarix.com.ysfcgms.entities.httpEntities.wxHttpEntities;

import com.google.gson.annotations.Expose;

public class RefreshAccessTokenDown extends WXDown {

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
}
