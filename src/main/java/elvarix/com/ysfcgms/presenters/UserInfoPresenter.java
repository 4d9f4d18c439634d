/*
 * Contract for starting WeChat login and fetching WeChat user info, each reporting through a
 * callback that is passed in.
 */
package elvarix.com.ysfcgms.presenters;

import android.content.Context;

import elvarix.com.ysfcgms.service.callback.onWXResultReceived;

public interface UserInfoPresenter {
    void weixinLogin(Context context, onWXResultReceived callback);

    void getWXUserInfo(onWXResultReceived callback);
}
