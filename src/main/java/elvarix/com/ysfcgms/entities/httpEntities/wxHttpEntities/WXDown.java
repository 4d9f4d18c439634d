/*
 * Error fields shared by the WeChat replies. getWeixinUserInfo treats a null errcode as success.
 */
package elvarix.com.ysfcgms.entities.httpEntities.wxHttpEntities;

import com.google.gson.annotations.Expose;

public class WXDown {
    /**
     * errcode : 40029
     * errmsg : invalid code
     */

    @Expose(serialize = true)
    public Integer errcode;
    @Expose(serialize = true)
    public String errmsg;
}
