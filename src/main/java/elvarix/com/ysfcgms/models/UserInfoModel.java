/*
 * The WeChat part alone: send an auth request, then fetch user info with a token reply.
 */
package elvarix.com.ysfcgms.models;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import elvarix.com.ysfcgms.entities.httpEntities.wxHttpEntities.RequireAccessTokenDown;

public interface UserInfoModel {

    void weixinLogin(IWXAPI wxapi);

    void getWeixinUserInfo(RequireAccessTokenDown requireAccessTokenDown);

}
