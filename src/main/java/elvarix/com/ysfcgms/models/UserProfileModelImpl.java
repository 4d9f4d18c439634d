/*
 * Implements the login, registration and WeChat contracts against the app's HTTP services and
 * local database. Each server call builds a request entity carrying a fresh random UUID, an action
 * constant and the app version. It enqueues the entity on a service from a new ZionHttpClient and
 * turns the reply into a ZionError, whose code and text go to the OnMessageListener given at
 * construction. The WeChat user-info fetch instead reports through the static
 * ZionHttpClient.notifyUserInfoReceived. Only login has a timeout, and a successful login replaces
 * the global profile in AppConfigUtil and saves it.
 */
package elvarix.com.ysfcgms.models;

import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.IOException;
import java.sql.SQLException;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elvarix.com.ysfcgms.Listeners.OnMessageListener;
import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.Utils.Constants;
import elvarix.com.ysfcgms.entities.UserProfile;
import elvarix.com.ysfcgms.entities.httpEntities.HttpExchangeEntityBase;
import elvarix.com.ysfcgms.entities.httpEntities.LoginHttpExchangeDownEntity;
import elvarix.com.ysfcgms.entities.httpEntities.LoginHttpExchangeUpEntity;
import elvarix.com.ysfcgms.entities.httpEntities.RegisterHttpExchangeDownEntity;
import elvarix.com.ysfcgms.entities.httpEntities.RegisterHttpExchangeUpEntity;
import elvarix.com.ysfcgms.entities.httpEntities.RequireVCodeHttpExchangeDownEntity;
import elvarix.com.ysfcgms.entities.httpEntities.RequireVCodeHttpExchangeUpEntity;
import elvarix.com.ysfcgms.entities.httpEntities.VerifyVCodeHttpExchangeUpEntity;
import elvarix.com.ysfcgms.entities.httpEntities.ZionError;
import elvarix.com.ysfcgms.entities.httpEntities.wxHttpEntities.RequireAccessTokenDown;
import elvarix.com.ysfcgms.entities.httpEntities.wxHttpEntities.RequireUserInfoDown;
import elvarix.com.ysfcgms.service.ZionHttpClient;

/**
 * Several members are declared in more than one of the implemented interfaces, such as
 * isValidUsername, login and weixinLogin, so one body serves each of those interfaces.
 */
public class UserProfileModelImpl implements LoginModel, RegisterModel, UserInfoModel {
    /**
     * Receives every outcome of login, requireVCode, verifyVCode and register, so those methods
     * need the constructor that sets it. With the no-arg constructor it stays null.
     */
    private OnMessageListener messageListener;

    /**
     * Leaves messageListener null, which suits the validators, the stored-user lookups and the two
     * WeChat methods, since none of them call the listener.
     */
    public UserProfileModelImpl() {
    }

    public UserProfileModelImpl(OnMessageListener messageListener) {
        this.messageListener = messageListener;
    }

    @Override
    public String getPreUsername() {
        try {
            if (!TextUtils.isEmpty(AppConfigUtil.getPreUserId())) {
                UserProfile preUserProfile = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getUserProfileStringDao().queryForId(AppConfigUtil.getPreUserId());
                if (preUserProfile != null)
                    return preUserProfile.getMobileNumber();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public UserProfile getPreUserProfile() {
        AppConfigUtil.log_d("_wy", "getPreUserProfile() AppConfigUtil.getPreUserId() = " + AppConfigUtil.getPreUserId());

        try {
            if (!TextUtils.isEmpty(AppConfigUtil.getPreUserId())) {
                UserProfile preUserProfile = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getUserProfileStringDao().queryForId(AppConfigUtil.getPreUserId());
                if (preUserProfile != null)
                    return preUserProfile;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public void login(final UserProfile userProfile) {
        final LoginHttpExchangeUpEntity loginHttpExchangeUpEntity = new LoginHttpExchangeUpEntity(UUID.randomUUID().toString(), ZionHttpClient.LOGIN, AppConfigUtil.getVersion(), null, userProfile.getUsername(), userProfile.getPassword(), "0804e74f5ed");
        AppConfigUtil.log_d("ysfcgms_wy", "login: " + userProfile.getUsername());
        // The call object is kept in a variable so that the timer below can cancel it.
        final Call<LoginHttpExchangeDownEntity> loginCall = new ZionHttpClient().getLoginService().login(loginHttpExchangeUpEntity);
        // Ten-second login timeout with ticks every five seconds that do nothing. If no callback
        // arrives in time the call is cancelled and the listener gets code -2; both callbacks
        // cancel the timer first so a late reply does not also produce the timeout message.
        final CountDownTimer timer = new CountDownTimer(10000L, 5000L) {
            @Override
            public void onTick(long remainRate) {
                //do nothing
            }

            @Override
            public void onFinish() {
                loginCall.cancel();
                messageListener.onReceiveMessage(new ZionError(ZION_OTHER, "登录超时"));
            }
        }.start();
        loginCall.enqueue(new Callback<LoginHttpExchangeDownEntity>() {

            @Override
            public void onResponse(Call<LoginHttpExchangeDownEntity> call, Response<LoginHttpExchangeDownEntity> response) {
                // Any exception in handling the reply, including in the listener, is caught and
                // reported as a failure, since the timer is already cancelled.
                try {
                    timer.cancel();
                    // isSuccessful covers only the HTTP status. Whether the server accepted the
                    // login is read separately from the body's success flag.
                    if (response.isSuccessful()) {
                        LoginHttpExchangeDownEntity loginHttpExchangeDownEntity = response.body();
                        AppConfigUtil.log_d("ysfcgms_wy", "login success: " + loginHttpExchangeDownEntity.getSuccess());
                        // A rejected login gives code LOGIN_FAIL, which is 1, with the server's
                        // own error description as the text.
                        if (!loginHttpExchangeDownEntity.getSuccess())
                            messageListener.onReceiveMessage(new ZionError(LOGIN_FAIL, loginHttpExchangeDownEntity.getError().getDescription()));
                        else {
                            // The global profile is replaced by a new one holding only the token,
                            // user_id and username from the reply. None of the caller's fields
                            // carry over.
                            AppConfigUtil.setUSERPROFILE(new UserProfile());
                            AppConfigUtil.getUSERPROFILE().setToken(loginHttpExchangeDownEntity.getToken());
                            AppConfigUtil.getUSERPROFILE().setUser_id(loginHttpExchangeDownEntity.getContent().getUser_id());
                            AppConfigUtil.getUSERPROFILE().setUsername(loginHttpExchangeDownEntity.getContent().getUsername());

                            // Saving happens before the success message, so a listener reacting to
                            // ZION_SUCCESS finds the profile already set. If saving throws, the
                            // catch below sends the failure message instead, although the global
                            // profile was already replaced.
                            AppConfigUtil.getUSERPROFILE().saveToDB();
                            messageListener.onReceiveMessage(new ZionError(ZionModel.ZION_SUCCESS, "登录成功"));
                        }
                    } else {
                        // Reading the error body as a string can throw IOException. The outer
                        // catch then sends the same failure message.
                        AppConfigUtil.log_d("ysfcgms_wy", "登录失败:" + AppConfigUtil.getGson().toJson(response.errorBody().string()));
                        messageListener.onReceiveMessage(new ZionError(ZionModel.ZION_OTHER, "登录失败"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    messageListener.onReceiveMessage(new ZionError(ZionModel.ZION_OTHER, "登录失败"));
                }
            }

            @Override
            public void onFailure(Call<LoginHttpExchangeDownEntity> call, Throwable t) {
                // Transport failure: timer cancelled first so only one message is sent; a call
                // cancelled by the timeout has already reported it.
                timer.cancel();
                if (call.isCanceled())
                    return;
                AppConfigUtil.log_d("ysfcgms_wy", "登录 onFailure()" + AppConfigUtil.getGson().toJson(t));
                AppConfigUtil.log_d("ysfcgms_wy", "登录call:" + call.toString());
                messageListener.onReceiveMessage(new ZionError(ZION_OTHER, "连接网络错误"));
            }
        });

    }

    @Override
    public boolean isValidUsername(String username) {
        // Null or empty input is rejected before the pattern is tried.
        if (TextUtils.isEmpty(username)) {
            return false;
        } else {
            return isPhoneNumber(username);
        }
    }

    private boolean isPhoneNumber(String username) {
        // Accepts exactly 11 digits starting with 1. For example, "13800000000" matches, while
        // "1380000000" (10 digits) and "23800000000" do not. The pattern is compiled again on
        // every call.
        Pattern p = Pattern.compile("^1[0-9]\\d{9}$");
        Matcher m = p.matcher(username);
        return m.matches();
    }

    @Override
    public boolean isValidPassword(String password) {
        // Rejects null, empty and anything shorter than 6 characters, with no upper limit. So
        // "abcde" fails and "abcdef" passes.
        return !(TextUtils.isEmpty(password) || password.length() < 6);
    }

    @Override
    public boolean isValidVCode(String vcode) {
        // Requires exactly 6 characters of any kind, not only digits. So "12345" and "1234567"
        // fail, while "123456" passes.
        return !(TextUtils.isEmpty(vcode) || vcode.length() != 6);
    }

    @Override
    public void weixinLogin(IWXAPI wxapi) {
        // Builds a WeChat auth request with the user-info scope and a fixed state string, and
        // hands it to the given IWXAPI. The method returns at once, and nothing here receives the
        // auth reply.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        wxapi.sendReq(req);
    }

    @Override
    public void getWeixinUserInfo(RequireAccessTokenDown requireAccessTokenDown) {
        // Uses the access_token and openid from the token reply plus Constants.WX_LAN_CN. The
        // result goes to the static ZionHttpClient.notifyUserInfoReceived, not to messageListener,
        // so this works with the no-arg constructor.
        new ZionHttpClient().getWXLoginService().requireUserInfo(requireAccessTokenDown.access_token, requireAccessTokenDown.openid, Constants.WX_LAN_CN).enqueue(new Callback<RequireUserInfoDown>() {
            @Override
            public void onResponse(Call<RequireUserInfoDown> call, Response<RequireUserInfoDown> response) {
                if (response.isSuccessful()) {
                    RequireUserInfoDown requireUserInfoDown = response.body();
                    // An HTTP 2xx reply can still carry a WeChat error, so success means only that
                    // errcode is absent. The body is passed either way, so receivers can read
                    // errcode and errmsg.
                    ZionHttpClient.notifyUserInfoReceived(requireUserInfoDown.errcode == null, requireUserInfoDown);
                } else {
                    // A non-2xx reply and a transport failure (the onFailure path below) both
                    // report false with a null body.
                    ZionHttpClient.notifyUserInfoReceived(false, null);
                }
            }

            @Override
            public void onFailure(Call<RequireUserInfoDown> call, Throwable t) {
                ZionHttpClient.notifyUserInfoReceived(false, null);
            }
        });
    }

    @Override
    public void requireVCode(String username) {
        // The request carries the UUID, REQUIRE_AUTHCODE, the version, null and the username, and
        // it is logged as JSON before sending.
        final RequireVCodeHttpExchangeUpEntity requireVCodeHttpExchangeUpEntity = new RequireVCodeHttpExchangeUpEntity(UUID.randomUUID().toString(), ZionHttpClient.REQUIRE_AUTHCODE, AppConfigUtil.getVersion(), null, username);
        AppConfigUtil.log_d("ysfcgms_wy", AppConfigUtil.getGson().toJson(requireVCodeHttpExchangeUpEntity));
        new ZionHttpClient().getLoginService().requireVCode(requireVCodeHttpExchangeUpEntity).enqueue(new Callback<RequireVCodeHttpExchangeDownEntity>() {
            @Override
            public void onResponse(Call<RequireVCodeHttpExchangeDownEntity> call, Response<RequireVCodeHttpExchangeDownEntity> response) {
                if (response.isSuccessful()) {
                    RequireVCodeHttpExchangeDownEntity requireVCodeHttpExchangeDownEntity = response.body();
                    AppConfigUtil.log_d("ysfcgms_wy", AppConfigUtil.getGson().toJson(requireVCodeHttpExchangeDownEntity));
                    // Acceptance gives REGISTER_REQUIRE_SUCCESS (2). Rejection gives
                    // REGISTER_REQUIRE_ERROR (1), the same number as LOGIN_FAIL, so a listener
                    // tells them apart only by which call it made.
                    if (requireVCodeHttpExchangeDownEntity.getSuccess()) {
                        messageListener.onReceiveMessage(new ZionError(REGISTER_REQUIRE_SUCCESS, "请求验证码成功！"));
                    } else
                        messageListener.onReceiveMessage(new ZionError(REGISTER_REQUIRE_ERROR, requireVCodeHttpExchangeDownEntity.getError().getDescription()));
                } else {
                    // Reading the error body can throw IOException. It is caught here so that the
                    // listener still gets ZION_OTHER afterwards.
                    try {
                        AppConfigUtil.log_d("wy", "请求验证码失败 :" + response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    messageListener.onReceiveMessage(new ZionError(ZION_OTHER, "网络原因，登录失败！"));
                }
            }

            @Override
            public void onFailure(Call<RequireVCodeHttpExchangeDownEntity> call, Throwable t) {
                // There is no timer here as there is in login, so a slow request waits on the HTTP
                // client's own limits before this runs.
                messageListener.onReceiveMessage(new ZionError(ZION_OTHER, "未知原因失败！"));
            }
        });
    }

    @Override
    public void verifyVCode(String vcode, String username) {
        // The parameters arrive as (vcode, username) but are passed to the entity as username then
        // vcode. Only the base success and error fields of the reply are read.
        final VerifyVCodeHttpExchangeUpEntity verifyVCodeHttpExchangeUpEntity = new VerifyVCodeHttpExchangeUpEntity(UUID.randomUUID().toString(), ZionHttpClient.VERIFY_AUTHCODE, AppConfigUtil.getVersion(), null, username, vcode);
        AppConfigUtil.log_d("ysfcgms_wy", AppConfigUtil.getGson().toJson(verifyVCodeHttpExchangeUpEntity));
        new ZionHttpClient().getLoginService().verifyVCode(verifyVCodeHttpExchangeUpEntity).enqueue(new Callback<HttpExchangeEntityBase>() {
            @Override
            public void onResponse(Call<HttpExchangeEntityBase> call, Response<HttpExchangeEntityBase> response) {
                if (response.isSuccessful()) {
                    HttpExchangeEntityBase httpExchangeEntityBase = response.body();
                    AppConfigUtil.log_d("ysfcgms_wy", AppConfigUtil.getGson().toJson(httpExchangeEntityBase));
                    // Acceptance gives REGISTER_VERIFY_CODE_SUCCESS (4) and rejection gives
                    // REGISTER_VERIFY_CODE_ERROR (3) with the server's description.
                    if (httpExchangeEntityBase.getSuccess()) {
                        messageListener.onReceiveMessage(new ZionError(REGISTER_VERIFY_CODE_SUCCESS, "验证成功！"));
                    } else
                        messageListener.onReceiveMessage(new ZionError(REGISTER_VERIFY_CODE_ERROR, httpExchangeEntityBase.getError().getDescription()));
                } else {
                    // Unlike requireVCode and register, this path neither reads nor logs the error
                    // body.
                    messageListener.onReceiveMessage(new ZionError(ZION_OTHER, "网络原因失败！"));
                }
            }

            @Override
            public void onFailure(Call<HttpExchangeEntityBase> call, Throwable t) {
                messageListener.onReceiveMessage(new ZionError(ZION_OTHER, "未知原因失败！"));
            }
        });
    }

    @Override
    public void register(String username, String password) {
        // The username fills both the fifth and seventh constructor arguments of the request, and
        // the password fills the sixth.
        final RegisterHttpExchangeUpEntity registerHttpExchangeUpEntity = new RegisterHttpExchangeUpEntity(UUID.randomUUID().toString(), ZionHttpClient.REGISTER, AppConfigUtil.getVersion(), null, username, password, username);
        AppConfigUtil.log_d("ysfcgms_wy", "register: " + username);
        new ZionHttpClient().getLoginService().registerVCode(registerHttpExchangeUpEntity).enqueue(new Callback<RegisterHttpExchangeDownEntity>() {
            @Override
            public void onResponse(Call<RegisterHttpExchangeDownEntity> call, Response<RegisterHttpExchangeDownEntity> response) {
                if (response.isSuccessful()) {
                    RegisterHttpExchangeDownEntity registerHttpExchangeDownEntity = response.body();
                    AppConfigUtil.log_d("ysfcgms_wy", AppConfigUtil.getGson().toJson(registerHttpExchangeDownEntity));
                    // Acceptance gives REGISTER_SUCCESS (6) and rejection gives REGISTER_ERROR
                    // (5). The success text is the same string verifyVCode sends, so listeners
                    // must branch on the code, not the text.
                    if (registerHttpExchangeDownEntity.getSuccess()) {
                        messageListener.onReceiveMessage(new ZionError(REGISTER_SUCCESS, "验证成功！"));
                    } else
                        messageListener.onReceiveMessage(new ZionError(REGISTER_ERROR, registerHttpExchangeDownEntity.getError().getDescription()));
                } else {
                    try {
                        AppConfigUtil.log_d("wy", "register :" + response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    messageListener.onReceiveMessage(new ZionError(ZION_OTHER, "网络原因失败！"));
                }
            }

            @Override
            public void onFailure(Call<RegisterHttpExchangeDownEntity> call, Throwable t) {
                messageListener.onReceiveMessage(new ZionError(ZION_OTHER, "未知原因失败！"));
            }
        });
    }

    @Override
    public Drawable getUserpic(String username) {
        return null;
    }
}
