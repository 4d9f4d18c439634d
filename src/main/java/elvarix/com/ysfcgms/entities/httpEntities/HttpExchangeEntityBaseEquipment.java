/*
 * Extends the shared header with a user_duid field taken from the current user profile held by
 * AppConfigUtil.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import elvarix.com.ysfcgms.Utils.AppConfigUtil;

@SuppressWarnings("unused")
public class HttpExchangeEntityBaseEquipment extends HttpExchangeEntityBase {

    public HttpExchangeEntityBaseEquipment(String pid, int type, String version, String token) {
        super(pid, type, version, token);
        // Runs after the base header is set and needs a user profile from AppConfigUtil at
        // construction time; the no-arg constructor leaves user_duid null.
        user_duid= AppConfigUtil.getUSERPROFILE().getUser_id();
    }

    public HttpExchangeEntityBaseEquipment() {

    }

    @Expose
    private String user_duid;

    public String getUser_duid() {
        return user_duid;
    }

    public void setUser_duid(String user_duid) {
        this.user_duid = user_duid;
    }
}
