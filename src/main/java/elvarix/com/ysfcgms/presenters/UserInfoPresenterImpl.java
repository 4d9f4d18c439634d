/*
 * Starts WeChat login and WeChat user-info requests for the user info screen through a
 * UserProfileModelImpl. Both calls register the given callback with ZionHttpClient before asking
 * the model, so the callback is in place when the request starts. Unlike the login presenter,
 * weixinLogin here always goes through the SDK and never reuses a stored token. onReceiveMessage
 * ignores every model message.
 */
package elvarix.com.ysfcgms.presenters;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import elvarix.com.ysfcgms.Listeners.OnMessageListener;
import elvarix.com.ysfcgms.Utils.Constants;
import elvarix.com.ysfcgms.entities.httpEntities.ZionError;
import elvarix.com.ysfcgms.models.UserInfoModel;
import elvarix.com.ysfcgms.models.UserProfileModelImpl;
import elvarix.com.ysfcgms.service.ZionHttpClient;
import elvarix.com.ysfcgms.service.callback.onWXResultReceived;
import elvarix.com.ysfcgms.ui.views.UserInfoView;

public class UserInfoPresenterImpl implements UserInfoPresenter, OnMessageListener {

    UserInfoView view;
    UserInfoModel model;

    public UserInfoPresenterImpl(UserInfoView view) {
        this.view = view;
        this.model = new UserProfileModelImpl(this);
    }

    @Override
    public void weixinLogin(Context context, onWXResultReceived callback) {
        ZionHttpClient.registerWXCallback(callback);
        // The API object is created with signature checking on and registered under the same app
        // id before the model uses it.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, Constants.WX_APP_ID, true);
        wxapi.registerApp(Constants.WX_APP_ID);

        model.weixinLogin(wxapi);
    }

    @Override
    public void getWXUserInfo(onWXResultReceived callback) {
        ZionHttpClient.registerWXCallback(callback);
        model.getWeixinUserInfo(view.getWxAccount());
    }

    @Override
    public void onReceiveMessage(ZionError error) {

    }
}
