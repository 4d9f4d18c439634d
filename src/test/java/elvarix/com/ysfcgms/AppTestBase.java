package elvarix.com.ysfcgms;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.Utils.FileUtil;

import elvarix.com.ysfcgms.ui.activities.WelcomeActivity;
import stubs.ReplacementServer;

/**
 * What the job tests share: the replacement server for the class, the setting pointed at it, the
 * runtime permissions granted, a fresh database helper, and waiting for the app's own callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
  /** How long the server stays quiet before a process counts its calls as all answered. */
  private static final long QUIET_MILLIS = 500;
  /**
   * One server serves the whole test class, and users that one test adds stay for the next, so
   * each test uses its own phone number.
   */
  protected static ReplacementServer server;

  @BeforeClass
  public static void startServer() {
    server = ReplacementServer.start(0);
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  @Before
  public void pointAppAtServer() {
    // The setting is in place before any screen starts, so the app talks to this class's server.
    System.setProperty("ysfcgms.server", server.baseUrl());
    // Only the first call in the JVM has an effect; it is repeated here so that each test class
    // can also run on its own.
    AppLauncher.deliverHttpCallbacksOnMainThread();
    // ORMLite keeps one helper per JVM; each test has a new application and database.
    OpenHelperManager.setHelper(null);
    // Each test has a new application, so the permissions are granted again every time.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppLauncher.PERMISSIONS);
    newProcess();
  }

  /**
   * What a new process would not have: the Bluetooth service and EventBus subscribers (screens
   * the launcher left running) of the test before, FileProvider's roots of its storage and
   * Picasso's threads.
   */
  protected static void newProcess() {
    AppConfigUtil.setBlueToothService(null);
    // With the field null, EventBus.getDefault builds a new instance that has no subscribers.
    ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    // The cache is emptied in place; the map itself stays.
    ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
  }

  /**
   * The end of the test's process: the calls that it started are answered and their callbacks run
   * while its user is still loaded, as a real process would see them, so that none reaches the
   * process after it (Retrofit posts them to the one main looper that the tests share).
   */
  @After
  public void finishOpenCalls() throws Exception {
    // Quiet time is counted from the later of the test's end and the server's last call, so even a
    // test that ended quiet waits 500 ms for late calls.
    final long end = System.currentTimeMillis();
    waitFor("the calls to the server to be answered", new Callable<Boolean>() {
      @Override
      public Boolean call() {
        long quiet = Math.max(end, server.quietSince());
        // The main looper must be idle as well, so that the callbacks of answered calls have run.
        return System.currentTimeMillis() - quiet >= QUIET_MILLIS && shadowOf(Looper.getMainLooper()).isIdle();
      }
    });
  }

  /**
   * Runs the host's part (main looper, started services) until the condition holds, 10 s at most.
   * A condition that throws (what it looks at isn't there yet) is asked again; at the end, the
   * last exception is thrown.
   */
  protected static void waitFor( String what, Callable<Boolean> condition ) throws Exception {
    // 10 s from now.
    long end = System.currentTimeMillis() + 10000;
    while( true ){
      AppLauncher.runHost();
      try {
        if( condition.call() ) return;
      } catch( Exception e ) {
        // Before the deadline an exception only means "not yet", and the condition is asked again.
        if( System.currentTimeMillis() > end ) throw e;
      }
      if( System.currentTimeMillis() > end ) fail("timed out waiting for " + what);
      // The short sleep gives HTTP threads time to answer; runHost only idles and does not move
      // the looper's clock.
      Thread.sleep(20);
    }
  }

  /** Starts the app from its launcher and follows it to the screen it shows. */
  protected static Activity start() {
    return AppLauncher.follow(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
  }

  protected static void type( Activity activity, int id, String text ) {
    ((EditText) activity.findViewById(id)).setText(text);
  }

  protected static void click( Activity activity, int id ) {
    View view = activity.findViewById(id);
    view.performClick();
  }

  /**
   * Logs in through LoginActivity as an account the server already has, and follows the
   * post-login sync to the screen it ends on (HomeActivity for a user with no overdue sensor).
   */
  protected static Activity login( String phone, String password ) throws Exception {
    final Activity login = start();
    type(login, R.id.username, phone);
    type(login, R.id.password, password);
    click(login, R.id.login);
    // The click sends the request; PostLoginActivity starts only once the server has answered.
    waitFor("the login to start PostLoginActivity", new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return shadowOf(login).peekNextStartedActivity() != null;
      }
    });
    final Activity postLogin = AppLauncher.follow(login);
    final Activity[] last = {postLogin};
    waitFor("the post-login sync to leave PostLoginActivity", new Callable<Boolean>() {
      @Override
      public Boolean call() {
        // follow runs on every pass, because the sync may start its next screen only later.
        last[0] = AppLauncher.follow(last[0]);
        return last[0] != postLogin;
      }
    });
    return last[0];
  }

  /**
   * The same user logs in on another phone: a new process with no database, no saved settings
   * and no picture files, so what the screens show comes from the post-login pulls.
   */
  protected Activity loginOnNewPhone( String phone ) throws Exception {
    // The old phone's calls finish while its user is still loaded.
    finishOpenCalls();
    Application app = RuntimeEnvironment.getApplication();
    // The helper is closed before its file is deleted, and then cleared, so getDatabaseHelper
    // opens a new database.
    AppConfigUtil.getDatabaseHelper(app).close();
    OpenHelperManager.setHelper(null);
    app.deleteDatabase("ZionYSFCgms.txt");
    app.getSharedPreferences("ysfcgms_config", 0).edit().clear().commit();
    // listFiles gives null for a missing folder, so this needs FileUtil's picture folder to exist.
    for( File f : FileUtil.getMyPicDir().listFiles() ) f.delete();
    // init runs after the preferences are cleared, so it reads the empty settings.
    AppConfigUtil.init(app);
    newProcess();
    return login(phone, "123456");
  }

  protected static Activity loginAsNewUser( String phone ) throws Exception {
    // The password 123456 is the one loginElsewhere and loginOnNewPhone use.
    server.addUser(phone, "123456");
    return login(phone, "123456");
  }
}
