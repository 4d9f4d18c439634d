/*
 * Connects the login view to a UserProfileModelImpl built with this presenter, so model outcomes
 * come back as ZionError codes that onReceiveMessage maps to view states. login checks the
 * credentials locally and only then hands them to the model. WeChat login first reuses a stored
 * access token if there is one. Otherwise it registers the callback with ZionHttpClient and lets
 * the model start the SDK flow.
 */
package elvarix.com.ysfcgms.presenters;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

import elvarix.com.ysfcgms.Listeners.OnMessageListener;
import elvarix.com.ysfcgms.R;
import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.Utils.Constants;
import elvarix.com.ysfcgms.Utils.FileUtil;
import elvarix.com.ysfcgms.entities.UserProfile;
import elvarix.com.ysfcgms.entities.httpEntities.ZionError;
import elvarix.com.ysfcgms.entities.httpEntities.wxHttpEntities.RequireAccessTokenDown;
import elvarix.com.ysfcgms.models.LoginModel;
import elvarix.com.ysfcgms.models.UserProfileModelImpl;
import elvarix.com.ysfcgms.models.ZionModel;
import elvarix.com.ysfcgms.service.ZionHttpClient;
import elvarix.com.ysfcgms.service.callback.onWXResultReceived;
import elvarix.com.ysfcgms.ui.views.LoginView;

public class LoginPresenterImpl implements LoginPresenter, OnMessageListener {
    private LoginView view;
    private LoginModel model;

    public LoginPresenterImpl(LoginView view) {
        this.view = view;
        // This presenter also implements OnMessageListener, so handing it to the model makes
        // onReceiveMessage the place where login results reach the view.
        model = new UserProfileModelImpl(this);
    }

    @Override
    public void setPreUsername(TextView usernameView) {
        usernameView.setText(model.getPreUsername());
    }

    @Override
    public void setPreUserProfile(Context context, TextView mobileView, ImageView photoView) {
        UserProfile userProfile = model.getPreUserProfile();
        AppConfigUtil.log_d("_wy",  "setPreUserProfile  " + AppConfigUtil.getGson().toJson(userProfile));
        // A null stored profile leaves both views untouched, and a profile without a photo path
        // sets only the mobile number.
        if (userProfile != null) {
            mobileView.setText(userProfile.getMobileNumber());
            if (userProfile.getPhoto() != null) {
                // The photo is loaded from a local file path. If loading fails, the default icon
                // is shown, and fit scales the image to photoView's bounds.
                Picasso.with(context)
                        .load(FileUtil.fromFile(new File(userProfile.getPhoto())))
                        .error(R.mipmap.icon_default)
                        .fit()
                        .into(photoView);
            }
        }

    }

    @Override
    public void login() {
        view.setLoginingStatus();
        UserProfile userProfile = new UserProfile();
        userProfile.setUsername(view.getUsername());
        userProfile.setPassword(view.getPassword());

        // Only credentials that pass both model validators reach model.login. An invalid username,
        // for example, shows a message and resets the view with initLogin, and no request is made.
        if (tryToLogin(userProfile.getUsername(), userProfile.getPassword())) {
            view.setLoginingStatus();
            model.login(userProfile);
        } else {
            view.initLogin();
        }
    }

    @Override
    public void setPreUserPic(ImageView headView) {
        headView.setImageResource(R.mipmap.head_no);
    }

    @Override
    public void weixinLogin(Context context, onWXResultReceived callback) {
        // A stored profile holding an access token short-circuits the flow: its tokens and ids are
        // packed into a RequireAccessTokenDown and passed to the callback as a success. The SDK
        // and the callback registration below are both skipped.
        UserProfile pre = model.getPreUserProfile();
        if (pre != null && pre.getAccess_token() != null) {
            RequireAccessTokenDown accessTokenDown = new RequireAccessTokenDown();
            accessTokenDown.access_token = pre.getAccess_token();
            accessTokenDown.refresh_token = pre.getRefresh_token();
            accessTokenDown.openid = pre.getOpenId();
            accessTokenDown.unionid = pre.getUnionId();
            callback.onAccessTokenReceived(true, accessTokenDown);
            return;
        }

        // The callback is registered before the model starts the request, so it is already in
        // place when the request begins.
        ZionHttpClient.registerWXCallback(callback);
        // The third argument asks the SDK to check the app signature, and the API object is
        // registered under the same app id before the model uses it.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, Constants.WX_APP_ID, true);
        wxapi.registerApp(Constants.WX_APP_ID);

        model.weixinLogin(wxapi);
        AppConfigUtil.log_d("wy", "微信登录问题？？");
    }

    @Override
    public void getWXUserInfo(onWXResultReceived callback) {
        ZionHttpClient.registerWXCallback(callback);
        model.getWeixinUserInfo(view.getWxAccount());
    }


    /**
     * Checks the username first, then the password, and stops at the first failure with that
     * field's message; true means both checks passed.
     */
    private boolean tryToLogin(String account, String password) {
        if (!model.isValidUsername(account)) {
            view.showMsg("请输入有效用户名/电话！");
            return false;
        }

        else if (!model.isValidPassword(password)) {
            view.showMsg("账号或密码错误");
            return false;
        }
        return true;
    }

    @Override
    public void onReceiveMessage(ZionError error) {
        // Network and other errors reset the form and show the description, success marks login
        // done, and LOGIN_FAIL sets the failed state with the description. Any other code is
        // ignored.
        switch (error.getCode()) {
            case ZionModel.ZION_OTHER:
            case ZionModel.ZION_NET_ERROR:
                view.initLogin();
                view.showMsg(error.getDescription());
                break;
            case ZionModel.ZION_SUCCESS:
                view.setLoginSuccessStatus();
                break;
            case LoginModel.LOGIN_FAIL:
                view.setLogFailStatus();
                view.showMsg(error.getDescription());
                break;
        }
    }
}
