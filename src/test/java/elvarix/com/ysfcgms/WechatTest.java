/*
 * Signs a new user in through WeChat and binds WeChat to an existing account, on top of the test
 * server from AppTestBase. answerAuth stands in for the WeChat app by starting WXEntryActivity
 * with a SendAuth response. The server turns the code into an openid of the form openid_<code> and
 * serves a fixed nickname, province and head image. The tests then wait until that data reaches
 * the server, the local database and the screen. A refused code must leave nobody logged in.
 */
package elvarix.com.ysfcgms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.entities.UserProfile;
import elvarix.com.ysfcgms.service.ZionHttpClient;
import elvarix.com.ysfcgms.ui.activities.HomeActivity;
import elvarix.com.ysfcgms.ui.activities.LoginActivity;
import elvarix.com.ysfcgms.ui.activities.PostLoginActivity;
import elvarix.com.ysfcgms.ui.activities.UserInfoActivity;
import elvarix.com.ysfcgms.wxapi.WXEntryActivity;

/**
 * WeChat sign-in and binding. The SDK's request reaches no WeChat app here, so the test plays that
 * app's part: it answers by starting WXEntryActivity with the auth response, as WeChat does.
 */
public class WechatTest extends AppTestBase {
  private static final String WECHAT = "com.tencent.mm";

  @Test
  public void wechatAuthLogsANewUserInAndFillsTheProfile() throws Exception {
    Activity login = start();
    click(login, R.id.login_weixin);
    // The code "c1" becomes openid_c1 on the server, checked below.
    answerAuth(BaseResp.ErrCode.ERR_OK, "c1");
    waitFor("the WeChat login to start the post-login sync", () -> shadowOf(login).peekNextStartedActivity() != null);
    final Activity postLogin = AppLauncher.follow(login);
    assertEquals(PostLoginActivity.class, postLogin.getClass());
    final String uid = AppConfigUtil.getUSERPROFILE().getUser_id();
    waitFor("WeChat's user info and head image to reach the server", () -> server.profile(uid).has("nickname")
        && server.profile(uid).has("photo") && shadowOf(postLogin).peekNextStartedActivity() != null);
    // Lets any late answers arrive, so that a second start of HomeActivity would show up in the
    // check below.
    settle();
    assertEquals(HomeActivity.class.getName(), shadowOf(postLogin).getNextStartedActivity().getComponent().getClassName());
    assertNull("HomeActivity started twice", shadowOf(postLogin).peekNextStartedActivity());

    JsonObject profile = server.profile(uid);
    assertEquals("openid_c1", profile.get("openId").getAsString());
    assertEquals("微信用户", profile.get("membername").getAsString());
    assertEquals("广东", profile.getAsJsonObject("location").get("province").getAsString());
    UserProfile stored = AppConfigUtil.getDatabaseHelper(postLogin).getUserProfileStringDao().queryForId(uid);
    assertEquals("微信用户", stored.getMembername());
    // The stored location joins WeChat's province and city.
    assertEquals("广东深圳", stored.getLocation().toString());
    assertTrue(new File(stored.getPhoto()).exists());
    assertTrue(AppConfigUtil.getIsLogedIn());
  }

  @Test
  public void bindingWechatToAnExistingAccount() throws Exception {
    Activity home = loginAsNewUser("13900000001");
    String uid = server.userIdOf("13900000001");
    click(home, R.id.home_bottom_bar_me);
    AppLauncher.runHost();
    click(home, R.id.icon_area);
    final Activity userInfo = AppLauncher.follow(home);
    assertEquals(UserInfoActivity.class, userInfo.getClass());
    // The bind uses the token of the logged-in account, so openid_b1 is attached to this existing
    // user rather than to a new one.
    click(userInfo, R.id.binding_weixin_area);
    answerAuth(BaseResp.ErrCode.ERR_OK, "b1");
    waitFor("the bound account's WeChat name on the screen",
        () -> "微信用户".equals(((TextView) userInfo.findViewById(R.id.binding_weixin)).getText().toString()));

    assertEquals("openid_b1", server.profile(uid).get("openId").getAsString());
    assertEquals("微信用户", server.profile(uid).get("membername").getAsString());
    // Once WeChat is bound, the row can no longer be used.
    assertFalse(userInfo.findViewById(R.id.binding_weixin_area).isEnabled());
    assertEquals("openid_b1", AppConfigUtil.getDatabaseHelper(userInfo).getUserProfileStringDao().queryForId(uid).getOpenId());
  }

  @Test
  public void aRefusedAuthCodeLeavesTheUserOnLogin() throws Exception {
    Activity login = start();
    click(login, R.id.login_weixin);
    // WeChat's API refuses the code (here an empty one): no access token, nothing to log in with.
    answerAuth(BaseResp.ErrCode.ERR_OK, "");
    // Waits until the app has cleared its WeChat callback, which marks that the refusal has been
    // handled.
    waitFor("the refusal to reach the login screen", () -> ZionHttpClient.mWxCallback == null);
    settle();
    assertEquals(LoginActivity.class, login.getClass());
    assertNull(shadowOf(login).peekNextStartedActivity());
    assertFalse(AppConfigUtil.getIsLogedIn());
    // No user id from an earlier login is stored either.
    assertNull(AppConfigUtil.getPreUserId());
  }

  /** The WeChat app's part: it answers an auth request by starting WXEntryActivity with the response. */
  private static void answerAuth( int errCode, String code ) {
    SendAuth.Resp resp = new SendAuth.Resp();
    resp.errCode = errCode;
    resp.code = code;
    resp.state = "wechat_sdk_demo_test";
    Bundle answer = new Bundle();
    resp.toBundle(answer);
    // The response is written into a Bundle, the form in which WXEntryActivity receives it, and
    // sent with the WeChat app's package and the SDK version.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(answer)
        .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
        .putExtra("_mmessage_appPackage", WECHAT)
        .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, Build.SDK_INT, WECHAT));
    Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
  }

  /** Runs the host one second more, so that answers still on their way arrive. */
  private static void settle() throws Exception {
    // Measured in wall-clock time: the host is run every 20 ms for one second, so network answers
    // arriving from other threads get processed.
    long end = System.currentTimeMillis() + 1000;
    while( System.currentTimeMillis() < end ){
      AppLauncher.runHost();
      Thread.sleep(20);
    }
  }
}
