/*
 * Declares one method returning a RequireAccessTokenDown account.
 */
package elvarix.com.ysfcgms.ui.views;

import elvarix.com.ysfcgms.entities.httpEntities.wxHttpEntities.RequireAccessTokenDown;

public interface UserInfoView {
    RequireAccessTokenDown getWxAccount();
}
