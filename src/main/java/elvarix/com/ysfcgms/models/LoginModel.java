/*
 * Contract for the login model: input checks, password login, recalling the last stored user, and
 * WeChat login, which sends an auth request and later fetches user info with a token reply.
 * LOGIN_FAIL adds to ZionModel's codes.
 */
package elvarix.com.ysfcgms.models;

import android.graphics.drawable.Drawable;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import elvarix.com.ysfcgms.entities.UserProfile;
import elvarix.com.ysfcgms.entities.httpEntities.wxHttpEntities.RequireAccessTokenDown;

public interface LoginModel extends ZionModel {
    int LOGIN_FAIL = 1;

    boolean isValidUsername(String username);

    boolean isValidPassword(String password);

    void login(final UserProfile userProfile);

    String getPreUsername();

    UserProfile getPreUserProfile();

    Drawable getUserpic(String username);

    void weixinLogin(IWXAPI wxapi);

    void getWeixinUserInfo(RequireAccessTokenDown requireAccessTokenDown);
}
