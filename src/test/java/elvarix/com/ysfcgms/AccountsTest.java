/*
 * Drives the account screens from end to end against the replacement server: logging in, input
 * refused before any call, registering with an SMS code, logging out and restarting, a token made
 * old by a login elsewhere, and the rows of the Me tab. Each test uses its own phone number, so no
 * two tests touch the same account on the server that the class shares. The helpers type and click
 * as the user, run the host's part between steps and call the server directly as the user's other
 * phone. The app is then expected to pull whatever that phone pushed once the login has finished.
 */
package elvarix.com.ysfcgms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.entities.Glucose;
import elvarix.com.ysfcgms.entities.UserProfile;
import elvarix.com.ysfcgms.ui.activities.AboutUsActivity;
import elvarix.com.ysfcgms.ui.activities.ExamineListActivity;
import elvarix.com.ysfcgms.ui.activities.GetLibreDataActivity;
import elvarix.com.ysfcgms.ui.activities.HomeActivity;
import elvarix.com.ysfcgms.ui.activities.LoginActivity;
import elvarix.com.ysfcgms.ui.activities.MedicinePlanActivity;
import elvarix.com.ysfcgms.ui.activities.MyEquipmentActivity;
import elvarix.com.ysfcgms.ui.activities.OgmListActivity;
import elvarix.com.ysfcgms.ui.activities.PostLoginActivity;
import elvarix.com.ysfcgms.ui.activities.RegisterActivity;
import elvarix.com.ysfcgms.ui.activities.UserInfoActivity;
import elvarix.com.ysfcgms.ui.activities.WelcomeActivity;
import elvarix.com.ysfcgms.ui.activities.ZionDeviceScanActivity;
import elvarix.com.ysfcgms.ui.activities.glucoseCriteria.GlucoseCriteriaActivity;

public class AccountsTest extends AppTestBase {

  @Test
  public void loginPullsTheUsersDataAndReachesHome() throws Exception {
    // The returned user id is the key for the server's token lookups and for the rows in the app's
    // database.
    String uid = server.addUser("13800000001", "123456");
    // The user's other phone has left a name and a fingerstick glucose on the server.
    String token = loginElsewhere("13800000001");
    JsonObject name = new JsonObject();
    name.addProperty("user_id", uid);
    name.addProperty("membername", "张三");
    otherPhone("/users/info/push/", token, name);
    JsonObject glucose = new JsonObject();
    glucose.addProperty("duid", "g-1");
    glucose.addProperty("reference_value", 6.2);
    glucose.addProperty("reference_time", "2024-05-01 07:30:00");
    // The type "1" is what the app is expected to show as the time-point label checked further
    // down.
    glucose.addProperty("referenceGlucoseType", "1");
    glucose.addProperty("status", true);
    otherPhone("/reference/data/push/", token, glucose);

    Activity home = login("13800000001", "123456");

    assertEquals(HomeActivity.class, home.getClass());
    assertTrue(AppConfigUtil.getIsLogedIn());
    UserProfile stored = AppConfigUtil.getDatabaseHelper(home).getUserProfileStringDao().queryForId(uid);
    // The stored token must be the one issued by this login, not the one issued to the other phone
    // before it.
    assertEquals(server.tokenOf(uid), stored.getToken());
    assertEquals("张三", stored.getMembername());
    Glucose pulled = AppConfigUtil.getDatabaseHelper(home).getGlucoseStringDao().queryForId("g-1");
    assertEquals(6.2, pulled.getGlucoseValue(), 0.001);
    assertEquals("空腹", pulled.getTimePointDisplay());
    click(home, R.id.home_bottom_bar_me);
    // The Me tab fills its views on the main looper, so the host runs before the name is read.
    AppLauncher.runHost();
    assertEquals("张三", ((TextView) home.findViewById(R.id.name)).getText().toString());
  }

  @Test
  public void wrongPasswordShowsTheServersMessage() throws Exception {
    server.addUser("13800000002", "123456");
    // No one is logged in yet, so the app follows Welcome to the login screen.
    Activity login = start();
    type(login, R.id.username, "13800000002");
    type(login, R.id.password, "654321");
    click(login, R.id.login);
    // The message appears only after the server has answered, so the test polls for it.
    waitForMessage(login, "密码错误");
    // Peeking leaves the queue as it is: nothing was started, so the user stays on the login
    // screen.
    assertNull(shadowOf(login).peekNextStartedActivity());
    assertFalse(AppConfigUtil.getIsLogedIn());
  }

  @Test
  public void loginChecksPhoneAndPasswordBeforeAsking() throws Exception {
    String uid = server.addUser("13800000003", "123456");
    Activity login = start();
    // This number is expected to be refused on the phone, with the username message.
    type(login, R.id.username, "2380000000");
    type(login, R.id.password, "123456");
    click(login, R.id.login);
    assertEquals("请输入有效用户名/电话！", message(login));
    type(login, R.id.username, "13800000003");
    // A five-character password gets the other message, also without asking the server.
    type(login, R.id.password, "12345");
    click(login, R.id.login);
    assertEquals("账号或密码错误", message(login));
    // Any call posted by mistake would run here, so a null token proves that neither attempt
    // logged in at the server.
    AppLauncher.runHost();
    assertNull(server.tokenOf(uid));
  }

  @Test
  public void registerWithTheSmsCodeLandsLoggedIn() throws Exception {
    // clickOn hands back the login screen, so follow can open the screen the click started.
    final Activity register = AppLauncher.follow(clickOn(start(), R.id.register));
    assertEquals(RegisterActivity.class, register.getClass());
    type(register, R.id.username, "13800000004");
    click(register, R.id.require_vcode);
    waitForMessage(register, "请求验证码成功！");
    // The code that the server generated for this number is typed in, as the user would read it
    // from the SMS.
    type(register, R.id.vcode, server.codeFor("13800000004"));
    type(register, R.id.password, "abcdef");
    click(register, R.id.register);
    waitForMessage(register, "请接受用户协议！");
    // Refused for the missing agreement before the call, so the server has no account yet.
    assertNull(server.userIdOf("13800000004"));

    ((CheckBox) register.findViewById(R.id.user_agreement)).setChecked(true);
    click(register, R.id.register);
    waitFor("the new user to be logged in", () -> shadowOf(register).peekNextStartedActivity() != null);
    Activity home = followToHome(register);

    String uid = server.userIdOf("13800000004");
    assertEquals(HomeActivity.class, home.getClass());
    assertTrue(AppConfigUtil.getIsLogedIn());
    // The id saved for the next start is the new account's id.
    assertEquals(uid, AppConfigUtil.getPreUserId());
    assertEquals(server.tokenOf(uid), AppConfigUtil.getDatabaseHelper(home).getUserProfileStringDao().queryForId(uid).getToken());
  }

  @Test
  public void logoutReturnsToLoginAndARestartShowsLogin() throws Exception {
    Activity home = loginAsNewUser("13800000005");
    final String uid = server.userIdOf("13800000005");
    click(home, R.id.home_bottom_bar_me);
    AppLauncher.runHost();
    click(home, R.id.logout);
    assertEquals(LoginActivity.class, AppLauncher.follow(home).getClass());
    assertFalse(AppConfigUtil.getIsLogedIn());
    // The logout call is asynchronous, so the server's token is cleared only some time after the
    // screen changes.
    waitFor("the logout to reach the server", () -> server.tokenOf(uid) == null);

    Activity restarted = start();
    assertEquals(LoginActivity.class, restarted.getClass());
    // A restart shows the login screen with the last phone number already filled in.
    assertEquals("13800000005", ((TextView) restarted.findViewById(R.id.username)).getText().toString());
  }

  @Test
  public void secondStartGoesFromWelcomeStraightToPostLogin() throws Exception {
    loginAsNewUser("13800000006");
    // Built directly, not through start, so the test sees Welcome's first start before anything
    // follows it.
    Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    assertEquals(PostLoginActivity.class.getName(), shadowOf(welcome).peekNextStartedActivity().getComponent().getClassName());
    assertEquals(HomeActivity.class, followToHome(welcome).getClass());
  }

  @Test
  public void aCallWithAnOldTokenEndsAtWelcome() throws Exception {
    loginAsNewUser("13800000007");
    // The user logs in on another phone: the app's token is now an old one.
    loginElsewhere("13800000007");
    Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    // Taking the intent empties the queue; building PostLoginActivity by hand lets the test
    // inspect what that screen itself starts.
    Intent next = shadowOf(welcome).getNextStartedActivity();
    final Activity postLogin = Robolectric.buildActivity(PostLoginActivity.class, next).setup().get();
    waitFor("the old token's answer", () -> shadowOf(postLogin).peekNextStartedActivity() != null);
    assertEquals(WelcomeActivity.class.getName(), shadowOf(postLogin).peekNextStartedActivity().getComponent().getClassName());
    assertEquals("您已经在别处登录，退出！", ShadowToast.getTextOfLatestToast());
    assertTrue(postLogin.isFinishing());
    assertFalse(AppConfigUtil.getIsLogedIn());
    // Following the start of Welcome leads on to the login screen, because the user is now logged
    // out.
    assertEquals(LoginActivity.class, AppLauncher.follow(postLogin).getClass());
  }

  @Test
  public void meRowsOpenTheirScreens() throws Exception {
    Activity home = loginAsNewUser("13800000008");
    click(home, R.id.home_bottom_bar_me);
    AppLauncher.runHost();
    List<String> opened = new ArrayList<>();
    for( int row : new int[]{R.id.icon_area, R.id.device_brief_area, R.id.get_libre_area, R.id.ogm_area,
        R.id.diabete_goal_area, R.id.medicine_plan_area, R.id.examine_area, R.id.other_equipment_area, R.id.about_us_area} ){
      click(home, row);
      // Taking the intent consumes it, so each pass sees only the start caused by its own row.
      Intent intent = shadowOf(home).getNextStartedActivity();
      opened.add(intent.getComponent().getClassName());
      // Only the row that opens GetLibreDataActivity is checked for the flag that says it came
      // from home.
      if( row == R.id.get_libre_area ) assertTrue(intent.getBooleanExtra(GetLibreDataActivity.IS_COME_FROM_HOME, false));
    }
    assertEquals(Arrays.asList(UserInfoActivity.class.getName(), ZionDeviceScanActivity.class.getName(),
        GetLibreDataActivity.class.getName(), OgmListActivity.class.getName(), GlucoseCriteriaActivity.class.getName(),
        MedicinePlanActivity.class.getName(), ExamineListActivity.class.getName(), MyEquipmentActivity.class.getName(),
        AboutUsActivity.class.getName()), opened);
  }

  /**
   * Returns the same screen, so a click can be nested inside a follow.
   */
  private static Activity clickOn( Activity activity, int id ) {
    click(activity, id);
    return activity;
  }

  private static String message( Activity activity ) {
    // The login and register screens both show their errors in a view with this id.
    return ((TextView) activity.findViewById(R.id.error_message)).getText().toString();
  }

  private static void waitForMessage( final Activity activity, final String text ) throws Exception {
    waitFor("the message " + text, () -> text.equals(message(activity)));
  }

  /**
   * Follows the screens the given one starts, through the post-login sync, to the one after it.
   * The clock moves on too: a running Bluetooth service is restarted with delays.
   */
  static Activity followToHome( final Activity from ) throws Exception {
    // A one-element array, because the lambda cannot assign to a local variable.
    final Activity[] last = {from};
    waitFor("the post-login sync to end", () -> {
      // Each poll moves the main looper's clock on by 100 ms, so delayed posts run as time passes.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      last[0] = AppLauncher.follow(last[0]);
      // Polling continues while the screen reached is still the starting one or PostLoginActivity.
      return last[0] != from && !(last[0] instanceof PostLoginActivity);
    });
    return last[0];
  }

  /** Logs the user in on another phone: the server issues a new token, the app's is now old. */
  static String loginElsewhere( String phone ) throws Exception {
    JsonObject content = new JsonObject();
    content.addProperty("username", phone);
    // Every account the tests create uses this password, so the login always succeeds.
    content.addProperty("password", "123456");
    return otherPhone("/users/login/", null, content).get("token").getAsString();
  }

  /** A call to the main API from the user's other phone. */
  static JsonObject otherPhone( String path, String token, JsonObject content ) throws Exception {
    JsonObject body = new JsonObject();
    body.addProperty("device", "android");
    body.addProperty("token", token);
    body.add("content", content);
    HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
    // Writing a request body makes HttpURLConnection send a POST.
    connection.setDoOutput(true);
    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
    try( OutputStream out = connection.getOutputStream() ){
      out.write(body.toString().getBytes(StandardCharsets.UTF_8));
    }
    // For an error status, getInputStream throws an IOException, which ends the test.
    try( Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8) ){
      return new JsonParser().parse(in).getAsJsonObject();
    }
  }
}
