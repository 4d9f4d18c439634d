package elvarix.com.ysfcgms.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.Utils.Constants;
import elvarix.com.ysfcgms.entities.httpEntities.wxHttpEntities.RequireAccessTokenDown;
import elvarix.com.ysfcgms.service.WXLoginService;
import elvarix.com.ysfcgms.service.ZionHttpClient;

/**
 * WeChat delivers its answers here (the SDK looks for <package>.wxapi.WXEntryActivity). An auth
 * answer's code is exchanged for the access token, a send answer is passed on as it is; both go to
 * the callback registered in ZionHttpClient. The screen shows nothing and closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
  private IWXAPI mWXApi;

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate(savedInstanceState);
    // The API object is made on every start of the screen; handleIntent below needs it before any
    // answer can be read.
    mWXApi = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID);
    // An intent the SDK does not recognise brings no answer, so the screen closes here instead.
    if (!mWXApi.handleIntent(getIntent(), this))
      finish();
  }

  @Override
  protected void onNewIntent( Intent intent ) {
    super.onNewIntent(intent);
    // setIntent keeps getIntent in step with the answer now being handled when WeChat reaches a
    // screen that is already running.
    setIntent(intent);
    if (!mWXApi.handleIntent(intent, this))
      finish();
  }

  @Override
  public void onReq( BaseReq baseReq ) {
  }

  @Override
  public void onResp( BaseResp baseResp ) {
    AppConfigUtil.log_d("_wy", "WXEntryActivity.onResp() type = " + baseResp.getType() + " errCode = " + baseResp.errCode);
    // Only auth and send answers are passed on; an answer of any other type is logged and the
    // screen closes.
    if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
      if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
        // The cast holds because an answer of type COMMAND_SENDAUTH is a SendAuth.Resp.
        requireAccessToken(((SendAuth.Resp) baseResp).code);
      } else {
        // A cancelled or refused login reaches the same callback with false and no body, so the
        // waiting side hears of it too.
        ZionHttpClient.notifyAccessTokenReceived(false, null);
      }
    } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
      ZionHttpClient.notifySendToWXResultReceived(baseResp.errCode == BaseResp.ErrCode.ERR_OK);
    }
    // The screen closes while the token request may still be running; its callback touches only
    // ZionHttpClient, not this activity.
    finish();
  }

  /**
   * WeChat reports a refused code in the body, so a 2xx answer is a success only without errcode.
   */
  private void requireAccessToken( String code ) {
    new ZionHttpClient().getWXLoginService()
            .requireAccessToken(Constants.WX_APP_ID, Constants.WX_APP_SECRET, code, WXLoginService.GTYPE_authorization_code)
            .enqueue(new Callback<RequireAccessTokenDown>() {
              @Override
              public void onResponse( Call<RequireAccessTokenDown> call, Response<RequireAccessTokenDown> response ) {
                if (response.isSuccessful()) {
                  RequireAccessTokenDown requireAccessTokenDown = response.body();
                  ZionHttpClient.notifyAccessTokenReceived(requireAccessTokenDown.errcode == null, requireAccessTokenDown);
                } else {
                  ZionHttpClient.notifyAccessTokenReceived(false, null);
                }
              }

              @Override
              public void onFailure( Call<RequireAccessTokenDown> call, Throwable t ) {
                // A network error or a body that cannot be parsed ends here and is reported like a
                // refused login, with false and null.
                AppConfigUtil.log_d("_wy", "微信 access_token 请求失败 " + t.getMessage());
                ZionHttpClient.notifyAccessTokenReceived(false, null);
              }
            });
  }
}
