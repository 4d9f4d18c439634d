/*
 * Login screen for the app: it binds its views, hands password and WeChat logins to a
 * LoginPresenter, and implements LoginView so the presenter can read the form and drive the avatar
 * states. The avatar icon is the main feedback: typing a username reloads the stored photo for
 * that number, and the presenter then switches it to a pulsing wave, an error spin or a success
 * spin. WeChat login arrives through the onWXResultReceived callbacks. The access token is
 * exchanged with the app server for a user id and token, then the WeChat profile is saved locally
 * and uploaded. Both password and WeChat success end in gotoPostLogin.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Response;

import elvarix.com.ysfcgms.R;
import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.Utils.Constants;
import elvarix.com.ysfcgms.ZionActivity;
import elvarix.com.ysfcgms.entities.Location;
import elvarix.com.ysfcgms.entities.UserProfile;
import elvarix.com.ysfcgms.entities.httpEntities.UpdateUserInfoHttpExchangeDownEntity;
import elvarix.com.ysfcgms.entities.httpEntities.UpdateUserInfoHttpExchangeUpEntity;
import elvarix.com.ysfcgms.entities.httpEntities.UserProfileContentHttpExchangeEntity;
import elvarix.com.ysfcgms.entities.httpEntities.wxHttpEntities.RequireAccessTokenDown;
import elvarix.com.ysfcgms.entities.httpEntities.wxHttpEntities.RequireUserInfoDown;
import elvarix.com.ysfcgms.models.UserProfileModelImpl;
import elvarix.com.ysfcgms.presenters.LoginPresenter;
import elvarix.com.ysfcgms.presenters.LoginPresenterImpl;
import elvarix.com.ysfcgms.service.ZionHttpClient;
import elvarix.com.ysfcgms.service.callback.onWXResultReceived;
import elvarix.com.ysfcgms.ui.views.LoginView;

public class LoginActivity extends ZionActivity  implements LoginView,onWXResultReceived {
    @BindView(R.id.user_icon) ImageView mUserIconView;

    @BindView(R.id.error_message) TextView mErrorMessageView;

    @BindView(R.id.username) EditText mUsernameView;
    @BindView(R.id.username_clear) ImageView mUsernameClearView;

    @BindView(R.id.password) EditText mPasswordView;
    @BindView(R.id.password_clear) ImageView mPasswordClearView;

    @BindView(R.id.login) Button mLoginButton;
    @BindView(R.id.register) Button mRegisterView;
    @BindView(R.id.trial) Button mTrialView;

    @BindView(R.id.login_qq)ImageView mQQView;
    @BindView(R.id.login_weibo)ImageView mWeiboView;
    @BindView(R.id.login_weixin) ImageView mWeixinView;
    public static String WX_OPENID_INFO="WX_OPENID_INFO";
    @BindView(R.id.reset_password) TextView mResetPasswordView;

    @BindView(R.id.version) TextView mVersionView;
    @BindView(R.id.user_icon_wave) ImageView mWaveView;
    /**
     * Frame animation taken from the wave view's background in init; it is started while a login
     * is pending and stopped by every status change or username edit.
     */
    private AnimationDrawable mADWave;

    /**
     * Number of quick taps on the empty screen area needed to flip the server setting in
     * onTouchEvent.
     */
    private int mTotalTicks=7;
    /**
     * Time of the last counted tap in milliseconds; 0 means no tap sequence is in progress.
     */
    private long mMultiClickTime=0;
    private int mTicks = 0;

    /**
     * Created in init with this activity as its view, so the presenter calls back into the
     * LoginView methods below.
     */
    private LoginPresenter loginPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
    }

    /**
     * Needs setContentView to have run first, because the binding looks up views in the inflated
     * layout and every later step uses them.
     */
    private void init(){
        ButterKnife.bind(this);
        loginPresenter = new LoginPresenterImpl(this);
        showMsg("");
        // The layout must give user_icon_wave an AnimationDrawable background, otherwise this cast
        // throws ClassCastException.
        mADWave= (AnimationDrawable) mWaveView.getBackground();
        mWaveView.setVisibility(View.INVISIBLE);
        mUsernameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear button only while the field has text, so the button never clears
                // an already empty field.
                if(TextUtils.isEmpty(s.toString())){
                    mUsernameClearView.setVisibility(View.INVISIBLE);
                }else {
                    mUsernameClearView.setVisibility(View.VISIBLE);
                }
                // Each username edit clears any old error and calls initLogin, which looks up the
                // avatar saved for the newly typed number.
                showMsg("");
                initLogin();
            }


        });
        // Lets the presenter prefill the username and icon from the last user before the listeners
        // below react to input.
        loginPresenter.setPreUserProfile(this,mUsernameView,mUserIconView);
        mTrialView.setVisibility(View.GONE);
        mQQView.setVisibility(View.GONE);
        mWeiboView.setVisibility(View.GONE);
        mVersionView.setText(AppConfigUtil.getVersion());
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginPresenter.login();
            }
        });
        mRegisterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoRegister();
            }
        });
        mUsernameClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearUsername();
            }
        });
        mPasswordClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPassword();
            }
        });
        mPasswordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Same clear-button and error reset as for the username, but with no avatar lookup,
            // since the password does not select a stored profile.
            @Override
            public void afterTextChanged(Editable s) {
                if(TextUtils.isEmpty(s.toString())){
                    mPasswordClearView.setVisibility(View.INVISIBLE);
                }else {
                    mPasswordClearView.setVisibility(View.VISIBLE);
                }
                showMsg("");
            }
        });
        // Passes this activity twice: once as the Activity for the WeChat SDK and once as the
        // onWXResultReceived listener that gets the token and user info.
        mWeixinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginPresenter.weixinLogin(LoginActivity.this,LoginActivity.this);
            }
        });
        mQQView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testSomething2();
            }
        });
        mWeiboView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testSomething3("发送文字类型的信息");
            }
        });
    }

    private void gotoRegister(){
        Intent intent = new Intent(this,RegisterActivity.class);
        startActivity(intent);
    }


    private void testSomething(){
    }
    private void testSomething2(){
    }
    private void testSomething3(String shareMsg){
        // Registers the app id with the WeChat API, then sends the text as a plain text message to
        // the WeChat Moments timeline scene.
        IWXAPI api = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, true);
        api.registerApp(Constants.WX_APP_ID);
        WXTextObject textObject = new WXTextObject();
        textObject.text = shareMsg;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        msg.description = shareMsg;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A random UUID gives each request its own transaction id, so replies can be told apart.
        req.transaction = UUID.randomUUID().toString();
        req.message = msg;
        //分享到朋友圈
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    @Override
    public String getUsername() {
        return mUsernameView.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return mPasswordView.getText().toString().trim();
    }

    @Override
    public void clearUsername() {
        mUsernameView.setText("");
    }

    @Override
    public void clearPassword() {
        mPasswordView.setText("");
    }

    @Override
    public void showMsg(String msg) {
        mErrorMessageView.setText(msg);
    }

    @Override
    public void initLogin() {
        mUserIconView.setImageResource(R.mipmap.head_no);
        try {
            List<UserProfile> result = AppConfigUtil.getDatabaseHelper(this).getUserProfileStringDao()
                    .queryForEq(UserProfile.mobileNumber_tag, mUsernameView.getText().toString().trim());
            if (result.size() > 0 && !TextUtils.isEmpty(result.get(0).getPhoto())) {
                File f = new File(result.get(0).getPhoto());
                Picasso.with(this).load(f)
                        .error(R.mipmap.head_no)
                        .fit()
                        .into(mUserIconView);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        mADWave.stop();
        mWaveView.setVisibility(View.GONE);
    }

    @Override
    public void setLoginingStatus() {
        mUserIconView.setAlpha(0.5f);
        mWaveView.setVisibility(View.VISIBLE);
        mADWave.start();
    }

    @Override
    public void setLogFailStatus() {
        mADWave.stop();
        mWaveView.setVisibility(View.GONE);
        mUserIconView.setImageResource(R.mipmap.head_error);
        mUserIconView.setAlpha(1.0f);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.anticlock_rotate);
        mUserIconView.startAnimation(anim);
    }

    @Override
    public void setLoginSuccessStatus() {
        AppConfigUtil.log_d("_wy","setLoginSuccessStatus()");
        mADWave.stop();
        mWaveView.setVisibility(View.GONE);
        mUserIconView.setImageResource(R.mipmap.head_success);
        mUserIconView.setAlpha(1.0f);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.clock_rotate);
        mUserIconView.startAnimation(anim);
        AppConfigUtil.setmPreUserId(AppConfigUtil.getUSERPROFILE().getUser_id());
        ////登录为成功设置状态
        AppConfigUtil.setIsLogedIn();
        gotoPostLogin(false);

    }
    /**
     * CLEAR_TASK with NEW_TASK starts PostLoginActivity in a fresh task, so this login screen is
     * dropped from the back stack. For WeChat logins the token response is passed along as a Gson
     * JSON string under wx_account.
     */
    public void gotoPostLogin(boolean is_from_wx){
        Intent intent = new Intent(this, PostLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(is_from_wx){
            intent.putExtra("is_from_wx",is_from_wx);
            intent.putExtra("wx_account",AppConfigUtil.getGson().toJson(getWxAccount()));
        }
        startActivity(intent);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the database helper opened through AppConfigUtil in initLogin.
        AppConfigUtil.releaseDatabaseHelper();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction()== MotionEvent.ACTION_DOWN){
                    if(mMultiClickTime==0){
                        mMultiClickTime=System.currentTimeMillis();
                        mTicks++;
                        AppConfigUtil.log_d("login","次数 "+mTicks+" "+mMultiClickTime);
                    }else {
                        AppConfigUtil.log_d("login","次数 "+mTicks+" "+(System.currentTimeMillis()-mMultiClickTime));
                        // A gap of 800 ms or more does not end the sequence. It restarts the count
                        // at 1, with this tap as the new first tap.
                        if(System.currentTimeMillis()-mMultiClickTime< 800){
                            mTicks++;
                            mMultiClickTime=System.currentTimeMillis();
                            AppConfigUtil.log_d("login","次数 "+mTicks);
                        }else{
                            mTicks=1;
                            mMultiClickTime=System.currentTimeMillis();
                        }
                        // Counter and time go back to 0 after a toggle, so the next tap starts a
                        // new sequence through the first branch.
                        if(mTicks==mTotalTicks){
                            if(AppConfigUtil.getIsReleaseServer()){
                                AppConfigUtil.setIsReleaseServer(false);
                            }else{
                                AppConfigUtil.setIsReleaseServer(true);
                            }
                            mVersionView.setText(AppConfigUtil.getVersion());
                            mTicks=0;
                            mMultiClickTime=0;
                        }
                    }
        }
        // Returning true consumes every touch that reaches the activity, not only the ACTION_DOWN
        // taps that are counted.
        return true;
    }

    /**
     * Null until a successful access-token callback. gotoPostLogin(true) runs only after that
     * callback has set it.
     */
    private RequireAccessTokenDown mUserWXAccount;
    @Override
    public RequireAccessTokenDown getWxAccount() {
        return mUserWXAccount;
    }

    @Override
    public void onSendToWXResultReceived(boolean flag) {

    }

    @Override
    public void onAccessTokenReceived(boolean flag,RequireAccessTokenDown userWXAccount) {
        if(flag) {
            AppConfigUtil.log_d("_wy","loginactivity : "+userWXAccount.openid);
            mUserWXAccount =userWXAccount;
                    UserProfile uProfile = new UserProfile();
                    uProfile.setOpenId(userWXAccount.openid);
                   uProfile.setUnionId(userWXAccount.unionid);
                  uProfile.setAccess_token(userWXAccount.access_token);
                  uProfile.setRefresh_token(userWXAccount.refresh_token);
                AppConfigUtil.setUSERPROFILE(uProfile);
            UserProfileContentHttpExchangeEntity up = new UserProfileContentHttpExchangeEntity(UUID.randomUUID().toString(),ZionHttpClient.WEIXIN_LOGIN,AppConfigUtil.getVersion(),null,uProfile);
            new ZionHttpClient().getLoginService()
                    .thirdPartyLogin(up)
                    .enqueue(new retrofit2.Callback<UserProfileContentHttpExchangeEntity>() {
                        @Override
                        public void onResponse(Call<UserProfileContentHttpExchangeEntity> call, Response<UserProfileContentHttpExchangeEntity> response) {
                            // Server accepted: marks the login, and copies the returned user id
                            // and session token onto the shared profile before leaving for the
                            // post-login screen with WeChat extras.
                            if(response.isSuccessful()&&response.body().getSuccess()){
                               AppConfigUtil.log_d("_wy","微信登陆返回 ："+response.body().getContent().getUser_id());
                                AppConfigUtil.setIsLogedIn();
                                AppConfigUtil.setmPreUserId(response.body().getContent().getUser_id());
                                AppConfigUtil.getUSERPROFILE().setUser_id(response.body().getContent().getUser_id());
                                AppConfigUtil.getUSERPROFILE().setToken(response.body().getContent().getToken());
                                gotoPostLogin(true);
                            }else if(response.isSuccessful()&&!response.body().getSuccess()){
                                AppConfigUtil.log_d("_wy","微信登陆返回 ："+"事变"+!(response.isSuccessful()&&response.body().getSuccess()));
                                Toast.makeText(LoginActivity.this,response.body().getError().getDescription(),Toast.LENGTH_SHORT).show();
                                ////清除数据库中该用户的access_token后重新微信登录
                                UserProfile u = new UserProfileModelImpl().getPreUserProfile();
                                u.setAccess_token(null);
                                u.saveToDB();
                                loginPresenter.weixinLogin(LoginActivity.this,LoginActivity.this);
                            }else {
                                AppConfigUtil.log_d("_wy","微信登陆返回response.isSuccessful() = false "+response.message());
                            }
                        }

                        @Override
                        public void onFailure(Call<UserProfileContentHttpExchangeEntity> call, Throwable t) {
                            AppConfigUtil.log_d("_wy","微信登陆返回 error response.isSuccessful() = false "+t.getMessage());
                        }
                    });
        }
        // Runs right after the request is queued, not after its response, and also when flag is
        // false, so the WeChat callback is released in every case.
        ZionHttpClient.unregisterWXCallback();

    }

    @Override
    public void onUserInfoReceived(boolean flag, RequireUserInfoDown wxUserInfo) {
        if(flag) {
            AppConfigUtil.log_d("_wy","loginactivity : "+AppConfigUtil.getGson().toJson(wxUserInfo));
            AppConfigUtil.getUSERPROFILE().setSex(wxUserInfo.getZionSex());
            AppConfigUtil.getUSERPROFILE().setNickname(wxUserInfo.nickname);
            AppConfigUtil.getUSERPROFILE().setMembername(wxUserInfo.nickname);
            AppConfigUtil.getUSERPROFILE().setLocation(new Location(wxUserInfo.country,wxUserInfo.province,wxUserInfo.city,null));
            // The profile is saved locally before the upload, so the WeChat details are kept even
            // if the request fails. Failures are ignored, and only a successful upload goes on to
            // fetch the WeChat head image as the profile photo.
            AppConfigUtil.getUSERPROFILE().saveToDB();
                //上传到服务器
            new ZionHttpClient().getLoginService()
                    .updateUserInfo(new UpdateUserInfoHttpExchangeUpEntity(UUID.randomUUID().toString(),ZionHttpClient.UPDATE_USER_INFO,AppConfigUtil.getVersion(),AppConfigUtil.getUSERPROFILE().getToken(),AppConfigUtil.getUSERPROFILE()))
                    .enqueue(new retrofit2.Callback<UpdateUserInfoHttpExchangeDownEntity>() {
                        @Override
                        public void onResponse(Call<UpdateUserInfoHttpExchangeDownEntity> call, Response<UpdateUserInfoHttpExchangeDownEntity> response) {
                            if (response.isSuccessful() && response.body().getSuccess()) {
                                AppConfigUtil.log_d("_wy","从微信个人信息中上传到服务器成功！");
                                ////上传成功后,读取微信中的头像
                                AppConfigUtil.getUSERPROFILE().setPhotoUrl(AppConfigUtil.getApplicationContext(),wxUserInfo.headimgurl,true);
                            }
                        }

                        @Override
                        public void onFailure(Call<UpdateUserInfoHttpExchangeDownEntity> call, Throwable t) {
                        }
                    });
        }
        // As with the token callback, the WeChat callback is released as soon as the request is
        // queued, whether or not flag was true.
        ZionHttpClient.unregisterWXCallback();
    }

}
