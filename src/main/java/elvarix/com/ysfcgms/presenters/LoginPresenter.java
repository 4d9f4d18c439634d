/*
 * Contract for the login screen presenter. It fills views with the stored username, profile and
 * picture, starts password login, and starts WeChat login or a WeChat user-info fetch that reports
 * to a callback.
 */
package elvarix.com.ysfcgms.presenters;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import elvarix.com.ysfcgms.service.callback.onWXResultReceived;

public interface LoginPresenter {
    void setPreUsername(TextView usernameView);

    void setPreUserProfile(Context context, TextView mobileView, ImageView photoView);

    void login();

    void setPreUserPic(ImageView headView);

    void weixinLogin(Context context, onWXResultReceived callback);

    void getWXUserInfo(onWXResultReceived callback);
}
