/*
 * Gson target for the WeChat user-info reply. getWeixinUserInfo passes it to
 * ZionHttpClient.notifyUserInfoReceived together with a success flag. Fields match the JSON keys
 * by name, and a non-null errcode inherited from WXDown marks a failed reply.
 */
package elvarix.com.ysfcgms.entities.httpEntities.wxHttpEntities;

import com.google.gson.annotations.Expose;

import java.util.List;

public class RequireUserInfoDown extends WXDown {

    @Expose(serialize = true)
    public String openid;
    @Expose(serialize = true)
    public String nickname;
    @Expose(serialize = true)
    public Integer sex;
    @Expose(serialize = true)
    public String city;
    @Expose(serialize = true)
    public String province;
    @Expose(serialize = true)
    public String country;
    @Expose(serialize = true)
    public String headimgurl;
    @Expose(serialize = true)
    public List<String> privilege;
    @Expose(serialize = true)
    public String unionid;


    /**
     * Turns sex into a string. Null and 0 both give null, and any other value gives its decimal
     * text, so 1 gives "1". The else belongs to the inner if, so a null sex falls through to the
     * final return.
     */
    public String getZionSex() {
        if (sex != null)
            if (sex == 0)
                return null;
            else
                return sex.toString();
        return null;
    }
}
