/*
 * Callback contract with three result hooks: each reports whether its step succeeded, and two also
 * pass the received access-token or user-info response object.
 */
package elvarix.com.ysfcgms.service.callback;

import elvarix.com.ysfcgms.entities.httpEntities.wxHttpEntities.RequireAccessTokenDown;
import elvarix.com.ysfcgms.entities.httpEntities.wxHttpEntities.RequireUserInfoDown;

public interface onWXResultReceived {
    void onAccessTokenReceived(boolean success, RequireAccessTokenDown accessTokenDown);
    void onUserInfoReceived(boolean success, RequireUserInfoDown requireUserInfoDown);
    void onSendToWXResultReceived(boolean success);
}
