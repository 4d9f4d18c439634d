/*
 * Declares what a login screen exposes: reading and clearing username and password, showing
 * messages, switching between login states, and supplying a RequireAccessTokenDown account.
 */
package elvarix.com.ysfcgms.ui.views;

import elvarix.com.ysfcgms.entities.httpEntities.wxHttpEntities.RequireAccessTokenDown;

public interface LoginView {
    void showMsg(String msg);
    String getUsername();
    String getPassword();
    void clearPassword();
    void clearUsername();

    void setLogFailStatus();

    void setLoginSuccessStatus();

    void setLoginingStatus();

    void initLogin();

    RequireAccessTokenDown getWxAccount();
}
