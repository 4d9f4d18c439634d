/*
 * Binds a CGM transmitter to a new user through the scan screen, then syncs, calibrates, pulls
 * periodically, charts, exports, turns off and uploads readings, all against the Transmitter
 * class. The list of currents is shared with the Transmitter: a test adds currents before a sync,
 * and adding more later gives the next pull new readings. Each test logs in as a new phone number,
 * so records on the server never mix. Helpers stand in for the system. They destroy finished
 * screens, end a service that stopped itself, advance the main looper's clock and end the process
 * between starts. endProcess runs after each test, ahead of the base class's wait for open calls.
 */
package elvarix.com.ysfcgms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.sql.SQLException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.entities.device.AverageGlucose;
import elvarix.com.ysfcgms.entities.device.MoniteringRecord;
import elvarix.com.ysfcgms.service.BluetoothLeService;
import elvarix.com.ysfcgms.service.PeriodPullSMTCDataService;
import elvarix.com.ysfcgms.ui.activities.FullscreenActivity;
import elvarix.com.ysfcgms.ui.activities.HomeActivity;
import elvarix.com.ysfcgms.ui.activities.SynWithDeviceActivity;
import stubs.Transmitter;

/**
 * Issue 5: the CGM transmitter bound from the scan screen, synced, calibrated, pulled by the
 * periodic service, shown on the charts, exported, turned off, and its readings on the server,
 * against the transmitter stand-in.
 */
public class CgmTest extends AppTestBase {
  /**
   * The address the transmitter uses; it must come back as the record's transmitter id and the
   * server's transmitter_mac.
   */
  private static final String MAC = "C0:FF:EE:00:00:01";
  /**
   * Read in order, one reading per current; the tests add to it after the Transmitter is created
   * and rely on it seeing those additions.
   */
  private final List<Double> mCurrents = new ArrayList<>();
  private Transmitter mTransmitter;

  @Before
  public void switchOnTransmitter() {
    // A new transmitter for each test, created before login, with no currents until the test adds
    // them.
    mTransmitter = new Transmitter(MAC, mCurrents).attach();
  }

  @After
  public void endTheProcess() {
    // JUnit runs this before AppTestBase's @After, so screens and the Bluetooth service are gone
    // before the wait for open calls.
    endProcess();
  }

  @Test
  public void bindFromScanScreen() throws Exception {
    bind(loginAsNewUser("13900000001"));
    MoniteringRecord record = record();
    assertEquals(MAC, record.getEmmitId());
    assertEquals("S0001", record.getSensorId());
    assertEquals("B2017", record.getSensorBatchId());
    // The binding is expected to write this exact frame, after which the transmitter reports
    // monitor status 1.
    assertTrue(sent(0x61, 0x08, 0x01));
    assertEquals(1, mTransmitter.getMonitorStatus());
    String uid = server.userIdOf("13900000001");
    // The record is uploaded asynchronously, so the test polls until the server holds one
    // monitoring record.
    waitFor("the record on the server", () -> server.records(uid, "monitoring").size() == 1);
    JsonObject sent = server.records(uid, "monitoring").get(0);
    assertEquals(MAC, sent.get("transmitter_mac").getAsString());
    assertEquals("S0001", sent.get("sensor_number").getAsString());
    assertEquals("1", sent.get("status").getAsString());
  }

  @Test
  public void sensorNumbersMustBeComplete() throws Exception {
    chooseTransmitter(loginAsNewUser("13900000010"));
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.sensor_batch_number)).setText("B2017");
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppLauncher.runHost();
    assertEquals("请补全信息", ShadowToast.getTextOfLatestToast());
    // The dialog stays on screen after the refusal, so the user can finish typing the numbers.
    assertTrue(dialog.getWindow().getDecorView().isAttachedToWindow());
    assertNull(record());
  }

  @Test
  public void syncPullsReadingsAndComputesThem() throws Exception {
    // Three currents give three readings in one sync.
    mCurrents.addAll(Arrays.asList(100d, 110d, 120d));
    Activity home = loginAsNewUser("13900000002");
    bind(home);
    Activity syn = sync(home);
    assertEquals(View.VISIBLE, syn.findViewById(R.id.step_2_ok).getVisibility());
    List<AverageGlucose> readings = record().getAllCGlucose();
    assertEquals(3, readings.size());
    long start = record().getMorniterStartTime().getTime();
    for( int i = 0; i < 3; i++ ){
      assertEquals(mCurrents.get(i), readings.get(i).getElectricValue());
      // Readings are three minutes apart, starting three minutes after the monitoring start: index
      // 0 is start + 180000 ms, index 2 is start + 540000 ms.
      assertEquals(start + (i + 1) * 180000L, readings.get(i).getCollectTime().getTime());
      // Algorithm20 gives 0 until a reference has calibrated it.
      assertEquals(0d, readings.get(i).getGlucoseValue(), 0);
    }
    // The last index stored equals the count of readings, so indexes are counted from 1.
    assertEquals(3, record().getLastIValue().getDataIndex().intValue());
  }

  @Test
  public void leavingTheSyncScreenBeforeItConnectsLeavesTheServiceAlone() throws Exception {
    Activity home = loginAsNewUser("13900000011");
    bind(home);
    click(home, R.id.title_left_1);
    Intent intent = shadowOf(home).getNextStartedActivity();
    // The user goes back at once, before the transmitter has answered; the connection's timeout
    // is 10 s.
    ActivityController<SynWithDeviceActivity> syn = Robolectric.buildActivity(SynWithDeviceActivity.class, intent).create().start().resume();
    // The user presses back before the transmitter answers, and the screen is then destroyed.
    syn.get().onBackPressed();
    syn.pause().stop().destroy();
    // 11 s is past the 10 s connection timeout, so a timer still tied to the closed screen would
    // have fired by now.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
    assertFalse(ShadowToast.showedToast("暂时无法连接设备，请稍后重试"));
    // The shared Bluetooth service must keep running; only the screen went away.
    assertFalse(shadowOf(AppConfigUtil.getBlueToothService()).isStoppedBySelf());
  }

  @Test
  public void fingerstickReferenceCalibratesTheReadings() throws Exception {
    // Eight currents, two of them at the limits: 30 and 680 must always give 0.
    mCurrents.addAll(Arrays.asList(100d, 110d, 120d, 130d, 30d, 680d, 140d, 150d));
    Activity home = loginAsNewUser("13900000003");
    bind(home);
    sync(home);
    click(home, R.id.home_bottom_bar_add);
    ShadowDialog.getLatestDialog().findViewById(R.id.add_glucose).performClick();
    Activity glucose = AppLauncher.follow(home);
    type(glucose, R.id.glucose_value, "6.0");
    // Marking the value as a reference is what makes it usable for calibration.
    click(glucose, R.id.Glucose_is_ref);
    click(glucose, R.id.title_save);
    // Saving closes the entry screen; close then destroys it as the system would.
    assertTrue(glucose.isFinishing());
    close(glucose);
    sync(home);
    // The reading 1 to 3 minutes after the reference starts the calibration; from there on only
    // the currents at or below 30 or at or above 680 give 0.
    int calibratedAt = -1;
    List<AverageGlucose> readings = record().getAllCGlucose();
    for( int i = 0; i < readings.size(); i++ ){
      double current = readings.get(i).getElectricValue();
      double value = readings.get(i).getGlucoseValue();
      if( current <= 30 || current >= 680 ) assertEquals(0d, value, 0);
      else if( calibratedAt < 0 && value == 6.0 ) calibratedAt = i;
      else if( calibratedAt >= 0 ) assertTrue("reading " + i + " = " + value, value > 0);
    }
    assertTrue(calibratedAt >= 0);
    // The last reading, current 150, is the highest among the non-limit currents, so it must come
    // out above the reference of 6.0.
    assertTrue(readings.get(7).getGlucoseValue() > 6.0);
  }

  @Test
  public void periodicPullAsksForTheMissingRange() throws Exception {
    mCurrents.addAll(Arrays.asList(100d, 110d, 120d));
    Activity home = loginAsNewUser("13900000004");
    bind(home);
    sync(home);
    // Two more currents after the first sync are what the periodic pull has to fetch.
    mCurrents.addAll(Arrays.asList(130d, 140d));
    ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
    // The first sync leaves an alarm whose intent starts PeriodPullSMTCDataService; firing it by
    // hand runs a pull without waiting.
    ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
    assertEquals(PeriodPullSMTCDataService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    alarms.fireAlarm(alarm);
    waitFor("the two new readings", () -> record().getAllCGlucose().size() == 5);
    // NDFI: the number of readings, then the index they follow.
    assertTrue(sent(0x62, 0x04, 2, 0, 3, 0));
    // The fifth reading carries the last current added, so the new readings follow the old ones in
    // order.
    assertEquals(140d, record().getAllCGlucose().get(4).getElectricValue(), 0);
  }

  @Test
  public void chartsReceiveTheValues() throws Exception {
    mCurrents.addAll(Arrays.asList(100d, 110d));
    Activity home = loginAsNewUser("13900000005");
    WebView chart = (WebView) home.findViewById(R.id.device_content_view);
    // open throws if the asset is missing, so both chart pages are checked for presence.
    home.getAssets().open("html/cgmsdata_histock.html").close();
    home.getAssets().open("html/cgmsdata_histock_landscope.html").close();
    // The home screen loads the portrait chart page as soon as it appears.
    assertEquals("file:///android_asset/html/cgmsdata_histock.html", shadowOf(chart).getLastLoadedUrl());
    bind(home);
    sync(home);
    List<AverageGlucose> readings = record().getAllCGlucose();
    // The readings reach the home screen as JSON, whose times have whole seconds.
    long first = readings.get(0).getCollectTime().getTime() / 1000 * 1000;
    long last = readings.get(1).getCollectTime().getTime() / 1000 * 1000;
    // After a sync, the newest reading is pushed as one point; %f prints the glucose 0 as
    // 0.000000.
    assertEquals(String.format("javascript:addData(%s, %f)", last, 0d), shadowOf(chart).getLastLoadedUrl());
    assertEquals(readings.get(1).getCollectTimeDisplay(), ((TextView) home.findViewById(R.id.latest_glucose_time)).getText().toString());
    // The page has loaded (the host's part): the fragment hands it all it holds.
    shadowOf(chart).getWebViewClient().onPageFinished(chart, "file:///android_asset/html/cgmsdata_histock.html");
    // Once the page has loaded, the chart gets every reading it holds as one JSON array, oldest
    // first.
    assertTrue(shadowOf(chart).getLastLoadedUrl().startsWith("javascript:show('[{\"x\":" + first + ",\"y\":0.0},{\"x\":" + last + ",\"y\":0.0}]'"));

    click(home, R.id.latest_glucose_label);
    Activity full = AppLauncher.follow(home);
    assertEquals(FullscreenActivity.class, full.getClass());
    WebView fullChart = (WebView) full.findViewById(R.id.full_web);
    // The full-screen chart reads its readings off the main thread, so the test waits until it has
    // reloaded.
    waitFor("the readings read for the full-screen chart", () -> shadowOf(fullChart).getReloadInvocations() > 0);
    assertEquals("file:///android_asset/html/cgmsdata_histock_landscope.html", shadowOf(fullChart).getLastLoadedUrl());
    shadowOf(fullChart).getWebViewClient().onPageFinished(fullChart, "file:///android_asset/html/cgmsdata_histock_landscope.html");
    // Unlike home, the full-screen series keeps each reading's time with its milliseconds.
    assertTrue(shadowOf(fullChart).getLastLoadedUrl().startsWith("javascript:show('[{\"x\":" + readings.get(0).getCollectTime().getTime() + ",\"y\":0.0},"));
    // The show call ends with these four values passed as strings.
    assertTrue(shadowOf(fullChart).getLastLoadedUrl().endsWith("'4.4','5.6','7.8','10.0')"));
  }

  @Test
  public void latestTimeExportsCsv() throws Exception {
    mCurrents.addAll(Arrays.asList(100d, 110d));
    Activity home = loginAsNewUser("13900000006");
    bind(home);
    sync(home);
    click(home, R.id.latest_glucose_time);
    // Clicking the time writes the file under external storage, named after the user's phone
    // number.
    List<String> lines = Files.readAllLines(new File(Environment.getExternalStorageDirectory(), "ElvaRixCGMS/cgms/13900000006_.csv").toPath());
    assertEquals("bindDuid,duid,index,glucoseTime,glucoseValue,currentValue", lines.get(0));
    AverageGlucose reading = record().getAllCGlucose().get(1);
    // The third line is the second reading: record duid, reading duid and index 2.
    assertTrue(lines.get(2), lines.get(2).startsWith(record().getDuid() + "," + reading.getDuid() + ",2,"));
    // Glucose 0.0, because nothing calibrated it, then the current 110.0.
    assertTrue(lines.get(2), lines.get(2).endsWith(",0.0,110.0"));
  }

  @Test
  public void overdueRecordIsTurnedOffAndUnbound() throws Exception {
    mCurrents.addAll(Arrays.asList(100d, 110d));
    bind(loginAsNewUser("13900000007"));
    String duid = record().getDuid();
    // The restart with an overdue record goes through the turn-off and ends on HomeActivity.
    assertEquals(HomeActivity.class, turnOffOverdueRecord().getClass());
    assertTrue(sent(0x61, 0x08, 0x03));
    assertEquals(3, mTransmitter.getMonitorStatus());
    // No current record is left, but the ended one can still be looked up by its duid.
    assertNull(record());
    MoniteringRecord ended = MoniteringRecord.getMRbyId(duid);
    assertEquals(MoniteringRecord.STATUS_POSTMONITERING, ended.getStatus().intValue());
    // The ended record keeps both of its readings.
    assertEquals(2, ended.getAllCGlucose().size());
    String uid = server.userIdOf("13900000007");
    // The unbinding is uploaded asynchronously; the server's record changes from status "1" to "2"
    // and gains an unbind time.
    waitFor("the unbinding on the server", () -> "2".equals(server.records(uid, "monitoring").get(0).get("status").getAsString()));
    assertNotNull(server.records(uid, "monitoring").get(0).get("unbind_time"));
  }

  @Test
  public void readingsUploadAndComeBackOnANewPhone() throws Exception {
    mCurrents.addAll(Arrays.asList(100d, 110d, 120d));
    bind(loginAsNewUser("13900000008"));
    turnOffOverdueRecord();
    // Taken before the restart, from the local database, for comparison after the pull on the new
    // phone.
    List<AverageGlucose> readings = readings().queryForAll();
    // The next start uploads them.
    awaitHome(restartApp());
    String uid = server.userIdOf("13900000008");
    // The upload happens during the restart that follows the turn-off; all three readings must
    // arrive.
    waitFor("the readings on the server", () -> server.records(uid, "cgm").size() == 3);
    // Another phone: an empty database and no settings.
    endProcess();
    loginOnNewPhone("13900000008");
    waitFor("the readings pulled", () -> readings().countOf() == 3);
    for( AverageGlucose reading : readings ){
      AverageGlucose pulled = AverageGlucose.getFromDuid(reading.getDuid());
      assertEquals(reading.getElectricValue(), pulled.getElectricValue());
      // Compared in whole seconds, because times returned by the server have no milliseconds.
      assertEquals(reading.getCollectTime().getTime() / 1000, pulled.getCollectTime().getTime() / 1000);
      // Readings pulled from the server count as already sent, so they are not uploaded again.
      assertTrue(pulled.getIsSend());
    }
  }

  @Test
  public void loggingInAgainWhileTheServiceRunsGoesHomeOnce() throws Exception {
    Activity home = loginAsNewUser("13900000009");
    click(home, R.id.home_bottom_bar_me);
    AppLauncher.runHost();
    click(home, R.id.logout);
    Activity login = AppLauncher.follow(home);
    // The home screen left running would otherwise count as a second resumed HomeActivity.
    closeAllBut(login);
    type(login, R.id.username, "13900000009");
    type(login, R.id.password, "123456");
    click(login, R.id.login);
    // PostLoginActivity restarts the running service and goes on once it is set up.
    Activity[] last = {login};
    // At least 3 s of host steps, so that a delayed second start of home would have time to
    // appear.
    long settled = System.currentTimeMillis() + 3000;
    waitFor("the post-login sync to settle", () -> (last[0] = hostStep(last[0])) != null && System.currentTimeMillis() > settled);
    int homes = 0;
    for( Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED) ){
      if( activity instanceof HomeActivity ) homes++;
    }
    // Only resumed screens are counted, so a home screen that was opened and then closed again
    // does not count.
    assertEquals(1, homes);
  }

  /**
   * Ten days and more after the sensor was put on, the app is started again: the post-login sync
   * leads through the sync screen in turn-off mode, which ends monitoring and returns home.
   */
  private static Activity turnOffOverdueRecord() throws Exception {
    // The binding must reach the server first; otherwise the post-login sync could upload a record
    // whose start is already overdue.
    waitFor("the binding to be sent", () -> record().getIsSend());
    MoniteringRecord record = record();
    // 11 days = 11 × 24 × 3600 × 1000 = 950,400,000 ms before now, which is past the ten-day
    // limit.
    record.setMorniterStartTime(System.currentTimeMillis() - 11 * 24 * 3600 * 1000L);
    record.saveToDb();
    return awaitHome(restartApp());
  }

  /** Home -> scan screen: the transmitter advertises, the user picks it and types the sensor numbers. */
  private void bind( Activity home ) throws Exception {
    Activity scan = chooseTransmitter(home);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.sensor_batch_number)).setText("B2017");
    ((EditText) dialog.findViewById(R.id.sensor_number)).setText("S0001");
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The scan screen finishes once monitoring has started; close then destroys it.
    waitFor("the scan screen to start monitoring", scan::isFinishing);
    close(scan);
  }

  /** Home -> scan screen, where the transmitter shows up; choosing it asks for the sensor numbers. */
  private Activity chooseTransmitter( Activity home ) {
    click(home, R.id.device_connect);
    Activity scan = AppLauncher.follow(home);
    // The transmitter advertises only after the scan screen is open, so that screen's scan finds
    // it.
    mTransmitter.advertise();
    AppLauncher.runHost();
    ListView list = (ListView) scan.findViewById(R.id.device_list);
    // The first row of the list must be the transmitter, shown under the name it advertises.
    assertEquals("ZION-CGM", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.device_name)).getText().toString());
    // Clicks the row's own view, as a touch would, which opens the dialog for the sensor numbers.
    list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    return scan;
  }

  /** Home's Bluetooth icon -> the sync screen, until it closes. */
  private static Activity sync( Activity home ) throws Exception {
    click(home, R.id.title_left_1);
    Activity syn = AppLauncher.follow(home);
    // The sync screen finishes itself once the transfer is done; the test then destroys it as the
    // system would.
    waitFor("the sync screen to finish", syn::isFinishing);
    close(syn);
    return syn;
  }

  /** The user starts the app again after its process has ended. */
  private static Activity restartApp() {
    endProcess();
    return start();
  }

  /** The app's process ends: its screens, its Bluetooth service and what it held in memory are gone. */
  private static void endProcess() {
    // With null kept, every resumed screen is closed.
    closeAllBut(null);
    // The service is not destroyed by any host code, so onDestroy is called directly, as the
    // ending process would.
    if( AppConfigUtil.getBlueToothService() != null ) AppConfigUtil.getBlueToothService().onDestroy();
    // The app's state is loaded again from what it stored, as a new process would load it.
    AppConfigUtil.init(RuntimeEnvironment.getApplication());
  }

  /** Ends the screens that run, but this one (what a start with FLAG_ACTIVITY_CLEAR_TASK does). */
  private static void closeAllBut( Activity kept ) {
    // Only resumed screens are found; paused or stopped ones stay as they are.
    for( Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED) ){
      if( activity != kept ) close(activity);
    }
  }

  /** The system's part once a screen has finished (or its task is cleared): it is destroyed. */
  private static void close( Activity activity ) {
    // Robolectric keeps each activity's controller in a private field of its shadow; driving it to
    // destroy runs the real lifecycle callbacks.
    ReflectionHelpers.<ActivityController<?>>getField(shadowOf(activity), "controller").pause().stop().destroy();
  }

  private static Activity awaitHome( Activity from ) throws Exception {
    Activity[] last = {from};
    // Steps until a step lands on HomeActivity, and returns that screen.
    waitFor("home", () -> (last[0] = hostStep(last[0])) instanceof HomeActivity);
    return last[0];
  }

  /**
   * The host's part, going on in time: the main looper's clock moves on (delayed posts run), a
   * service that stopped itself ends, and the screens started open.
   */
  private static Activity hostStep( Activity activity ) {
    // 20 ms per step lets delayed posts run in the order their times come due.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    BluetoothLeService service = AppConfigUtil.getBlueToothService();
    // In the shadow, stopSelf only sets a flag, so the system's destroy is called here.
    if( service != null && shadowOf(service).isStoppedBySelf() ) service.onDestroy();
    return AppLauncher.follow(activity);
  }

  private static Dao<AverageGlucose, String> readings() throws SQLException {
    return AppConfigUtil.getDatabaseHelper(RuntimeEnvironment.getApplication()).getAverageGlucoseStringDao();
  }

  private static MoniteringRecord record() {
    // Null when the user has no current monitoring record, as before binding or after turn-off.
    return AppConfigUtil.getUSERPROFILE().getCurrentMorteringRecord();
  }

  /** Whether the app wrote this frame to the transmitter. */
  private boolean sent( int... frame ) {
    byte[] bytes = new byte[frame.length];
    // Values above 0x7F wrap to negative bytes, matching what was written.
    for( int i = 0; i < frame.length; i++ ) bytes[i] = (byte) frame[i];
    // A frame counts only when it is exactly equal in length and content to a frame that was
    // written.
    for( byte[] written : mTransmitter.getWrittenFrames() ) if( Arrays.equals(bytes, written) ) return true;
    return false;
  }
}
