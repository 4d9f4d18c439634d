/*
 * Covers the Libre reader screen and the OGM service screens, and also holds the navigation
 * helpers that other test classes import statically. The reader is a text file whose path is
 * passed through a system property; the property is set before login and cleared after each test.
 * Server-side state is seeded through form posts to the replacement server before a screen opens.
 * The report page's form post is captured by the PostRecordingWebView shadow, which @Config
 * registers for every test here.
 */
package elvarix.com.ysfcgms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.entities.device.AverageGlucose;
import elvarix.com.ysfcgms.ui.activities.BookOgmActivity;
import elvarix.com.ysfcgms.ui.activities.GetLibreDataActivity;
import elvarix.com.ysfcgms.ui.activities.LoginActivity;
import elvarix.com.ysfcgms.ui.activities.WebviewLandscopeActivity;

/** The Libre reader (J28, J29) and the OGM services: book, list, report page and mail (J30-J32). */
@Config(shadows = LibreOgmTest.PostRecordingWebView.class)
public class LibreOgmTest extends AppTestBase {
  /**
   * Each test gets its own folder for the reader file, deleted after the test.
   */
  @Rule
  public TemporaryFolder mTemp = new TemporaryFolder();

  @After
  public void unplugReader() {
    // Clearing the property after each test means a later test sees no reader unless it writes its
    // own file.
    System.clearProperty("ysfcgms.libre.file");
  }

  @Test
  public void readerRecordsAreUploaded() throws Exception {
    // An old reading (a gap of days before the newest run) and a zero reading are not uploaded.
    File reader = mTemp.newFile("libre.txt");
    Files.write(reader.toPath(), Arrays.asList("sn JGMA0001",
        "auto 1,0,3,12,24,20,0,0,0,0,0,0,0,108",
        "auto 2,0,3,15,24,8,0,0,0,0,0,0,0,126",
        "auto 3,0,3,15,24,8,15,0,0,0,0,0,0,0",
        "auto 4,0,3,15,24,8,30,0,0,0,0,0,0,144",
        "manual 5,0,3,15,24,8,20,0,0,0,0,0,162"), StandardCharsets.UTF_8);
    // The property is set before login so that the reader screen finds the file when it opens.
    System.setProperty("ysfcgms.libre.file", reader.getPath());
    Activity home = loginAsNewUser("13800001101");
    final String uid = server.userIdOf("13800001101");

    Activity libre = openFromMe(home, R.id.get_libre_area).get();
    // The screen reads the reader 2 s after opening it.
    waitFor("the reader to open", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    // Robolectric's main looper is paused, so idleFor moves its clock 2 s ahead and runs the
    // delayed read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    // The end time is filled only once the records have been parsed, so a non-empty end time is
    // the readiness test.
    waitFor("the reader's records", () -> !text(libre, R.id.end_time).isEmpty());
    // Reading times are the reader's minutes, without the seconds of the moment of reading (S10).
    assertEquals("2024-03-15 08:00:00", text(libre, R.id.start_time));
    assertEquals("2024-03-15 08:30:00", text(libre, R.id.end_time));
    click(libre, R.id.upload);
    confirm();
    // All three must hold: three readings, one OGM record and the success toast. showedToast looks
    // at every toast shown, not only the latest.
    waitFor("the readings on the server and the record's answer", () -> server.records(uid, "cgm").size() == 3
        && server.records(uid, "ogm").size() == 1 && ShadowToast.showedToast("上传成功"));

    JsonObject ogm = server.records(uid, "ogm").get(0);
    assertEquals("JGMA0001", ogm.get("deviceSN").getAsString());
    assertEquals("2024-03-15 08:00:00", ogm.get("startTime").getAsString());
    assertEquals("2024-03-15 08:30:00", ogm.get("latestDataTime").getAsString());
    List<String> sent = new ArrayList<>();
    for (JsonObject r : server.records(uid, "cgm")) {
      // Each reading is tied to the OGM record because its bind_duid equals the record's recordId.
      assertEquals(ogm.get("recordId").getAsString(), r.get("bind_duid").getAsString());
      sent.add(r.get("cgms_time").getAsString() + " " + r.get("cgms_value").getAsDouble());
    }
    // Sorted so the comparison does not depend on the order the server stored the readings in.
    Collections.sort(sent);
    assertEquals(Arrays.asList("2024-03-15 08:00:00 7.0", "2024-03-15 08:20:00 9.0", "2024-03-15 08:30:00 8.0"), sent);
    List<AverageGlucose> stored = AppConfigUtil.getDatabaseHelper(libre).getAverageGlucoseStringDao().queryForAll();
    assertEquals(3, stored.size());
    for (AverageGlucose ag : stored) {
      // Each stored collect time is a whole minute, so its millisecond value modulo 60,000 is 0.
      assertEquals(0, ag.getCollectTime().getTime() % 60000);
    }
    // After a successful upload the screen closes.
    assertTrue(libre.isFinishing());
  }

  @Test
  public void readerContinuesARecordWithNothingUploadedYet() throws Exception {
    // The ongoing record has a start but no latest data time: the window starts at its start.
    File reader = mTemp.newFile("libre.txt");
    Files.write(reader.toPath(), Arrays.asList("sn JGMA0001",
        "auto 1,0,3,15,24,8,0,0,0,0,0,0,0,126",
        "auto 2,0,3,15,24,8,30,0,0,0,0,0,0,144",
        "manual 3,0,3,15,24,8,20,0,0,0,0,0,162"), StandardCharsets.UTF_8);
    System.setProperty("ysfcgms.libre.file", reader.getPath());
    Activity home = loginAsNewUser("13800001105");
    final String uid = server.userIdOf("13800001105");
    // Seeds an ongoing record that has a start time but no latest data time, so the shown window
    // begins at that start.
    post("/liferay/uploadOgmRecord/mobile", "token=" + server.tokenOf(uid) + "&recordId=00000000-0000-0000-0000-000000000002&from=2024-03-15+08:10:00");

    Activity libre = openFromMe(home, R.id.get_libre_area).get();
    waitFor("the reader to open", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    waitFor("the reader's records", () -> !text(libre, R.id.end_time).isEmpty());
    assertEquals("2024-03-15 08:10:00", text(libre, R.id.start_time));
    assertEquals("2024-03-15 08:30:00", text(libre, R.id.end_time));
    click(libre, R.id.upload);
    confirm();
    waitFor("the readings on the server and the record's answer", () -> server.records(uid, "cgm").size() == 2
        && ShadowToast.showedToast("上传成功"));
    // The record's latest data time moves to the newest reading that was uploaded.
    assertEquals("2024-03-15 08:30:00", server.records(uid, "ogm").get(0).get("latestDataTime").getAsString());
  }

  @Test
  public void withoutReaderOngoingRecordCanBeStopped() throws Exception {
    Activity home = loginAsNewUser("13800001102");
    final String uid = server.userIdOf("13800001102");
    // The seeded record has a latest data time, and with no reader the screen shows it as the end
    // time.
    post("/liferay/uploadOgmRecord/mobile", "token=" + server.tokenOf(uid)
        + "&recordId=r-1&from=2024-03-15+08:00:00&latestDataTime=2024-03-15+12:00:00");
    Activity libre = openFromMe(home, R.id.get_libre_area).get();

    // The reader is tried once the ongoing record has been asked for.
    waitFor("the no-device toast", () -> "该手机不支持连接设备，或者没有连接设备".equals(ShadowToast.getTextOfLatestToast()));
    // With no reader there is nothing to upload, so the upload button is hidden.
    assertEquals(View.GONE, libre.findViewById(R.id.upload).getVisibility());
    assertEquals("2024-03-15 12:00:00", text(libre, R.id.end_time));
    click(libre, R.id.stop);
    confirm();
    // Stopping sets an end time on the server record and clears the OGM record kept in the app's
    // config.
    waitFor("the record to end", () -> server.records(uid, "ogm").get(0).has("endTime")
        && AppConfigUtil.getOGMRecord() == null);
    assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void ownEntryWithoutLoginGoesToLogin() {
    // The screen is opened as if a USB device had been attached, with no one signed in, so it
    // sends the user to login first.
    Activity libre = Robolectric.buildActivity(GetLibreDataActivity.class,
        new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)).setup().get();
    assertEquals(LoginActivity.class.getName(), shadowOf(libre).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void bookedServiceIsListedAndItsReportOpens() throws Exception {
    Activity home = loginAsNewUser("13800001103");
    final String uid = server.userIdOf("13800001103");
    ActivityController<Activity> list = openFromMe(home, R.id.ogm_area);
    click(list.get(), R.id.home_title_right_text);
    Activity book = next(list.get()).get();
    type(book, R.id.code, "AGP001");
    click(book, R.id.start_time);
    // The popup's first child is its button bar, and child 2 confirms the start time the popup
    // shows.
    ViewGroup bar = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
    bar.getChildAt(2).performClick();
    click(book, R.id.cgms_type);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
    click(book, R.id.book);
    waitFor("the booking", () -> book.isFinishing());
    assertEquals("购买服务成功", ShadowToast.getTextOfLatestToast());
    JsonObject booking = server.records(uid, "booking").get(0);
    assertEquals("Libre CGMS", booking.get("cgmsType").getAsString());
    // The booked start time is whatever the screen shows after the popup was confirmed.
    assertEquals(text(book, R.id.start_time), booking.get("startTime").getAsString());
    assertEquals("android", booking.get("device").getAsString());

    // Returning to the list reloads it, so the new service appears.
    list.pause().stop().restart().resume();
    final String id = booking.get("serviceId").getAsString();
    waitFor("the service in the list", () -> row((ViewGroup) list.get().findViewById(R.id.ogm_list), 0) != null);
    View row = row((ViewGroup) list.get().findViewById(R.id.ogm_list), 0);
    assertEquals("服务编号: " + id, ((TextView) row.findViewById(R.id.ogm_record_id)).getText().toString());
    row.performClick();
    WebviewLandscopeActivity report = (WebviewLandscopeActivity) next(list.get()).get();
    // Shadow.extract returns the custom shadow attached to this WebView, which holds the URL and
    // body it last posted.
    PostRecordingWebView web = Shadow.extract(report.findViewById(R.id.webview));
    assertEquals(server.baseUrl() + "/liferay/queryOgmRecordAGP", web.mPostedUrl);
    String form = new String(web.mPostData, StandardCharsets.UTF_8);
    // The form must carry the user's token and end with the service's ogmId. The form itself is
    // the assertion message, to show what was posted if the check fails.
    assertTrue(form, form.contains("&token=" + server.tokenOf(uid)) && form.endsWith("&ogmId=" + id));
    // Posting the same form to the server returns the report page, which names the service.
    assertTrue(post("/liferay/queryOgmRecordAGP", form).contains("编号：" + id));
  }

  @Test
  public void reportIsMailedAndARefusedRequestSaysSo() throws Exception {
    Activity home = loginAsNewUser("13800001104");
    final String uid = server.userIdOf("13800001104");
    // Books a service for the user straight through the server's form API, so the list has a row
    // without going through the booking screen.
    post("/api/agpService/book", "token=" + server.tokenOf(uid)
        + "&code=AGP002&serviceId=s-1&startTime=2024-03-15+08:00:00&serviceType=1&cgmsType=Libre+CGMS");
    ActivityController<Activity> list = openFromMe(home, R.id.ogm_area);
    waitFor("the service in the list", () -> row((ViewGroup) list.get().findViewById(R.id.ogm_list), 0) != null);
    View download = row((ViewGroup) list.get().findViewById(R.id.ogm_list), 0).findViewById(R.id.ogm_download_report);
    mailReport(download, "user@example.com");
    waitFor("the report sent", () -> "报告已发送到邮箱".equals(ShadowToast.getTextOfLatestToast()));
    JsonObject report = server.records(uid, "report").get(0);
    assertEquals("s-1", report.get("serviceId").getAsString());
    assertEquals("user@example.com", report.get("email").getAsString());

    // The user logs in on another phone: the server refuses the old token with success false.
    AccountsTest.loginElsewhere("13800001104");
    mailReport(download, "user@example.com");
    waitFor("the refusal", () -> "报告发送失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    // The refused request stores no second report.
    assertEquals(1, server.records(uid, "report").size());
  }

  /** Taps the row's report button and confirms the e-mail address. */
  private static void mailReport( View download, String email ) {
    // The tap opens a dialog whose content field takes the address, and confirm sends the request.
    download.performClick();
    ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.content)).setText(email);
    confirm();
  }

  @Test
  public void emptyCodeIsRefused() {
    Activity book = Robolectric.buildActivity(BookOgmActivity.class).setup().get();
    type(book, R.id.code, "  ");
    click(book, R.id.book);
    // An empty code is reported as an error on the field, not as a toast, and the screen stays
    // open.
    assertEquals("请输入有效验证码", ((EditText) book.findViewById(R.id.code)).getError().toString());
    assertFalse(book.isFinishing());
  }

  /** Records what the WebView posts; Robolectric's own shadow does not. */
  @Implements(WebView.class)
  public static class PostRecordingWebView extends ShadowWebView {
    /**
     * Holds the last posted URL and stays null until postUrl is called; a later post overwrites
     * it.
     */
    String mPostedUrl;
    byte[] mPostData;

    @Implementation
    protected void postUrl( String url, byte[] postData ) {
      mPostedUrl = url;
      mPostData = postData;
    }
  }

  /** On HomeActivity, opens the "me" tab and taps the row; returns the screen the row starts. */
  static ActivityController<Activity> openFromMe( Activity home, int row ) {
    // The host is run after switching tabs so the tab's rows exist before the row is tapped.
    click(home, R.id.home_bottom_bar_me);
    AppLauncher.runHost();
    click(home, row);
    return next(home);
  }

  /** Creates the activity the given one started, keeping its controller for the way back. */
  @SuppressWarnings("unchecked")
  static ActivityController<Activity> next( Activity from ) {
    // getNextStartedActivity takes the intent off the shadow's queue, so each started screen is
    // built only once. With no started activity the intent is null and getComponent throws.
    Intent intent = shadowOf(from).getNextStartedActivity();
    try {
      // The class is resolved from the intent's component name, so only an explicit intent works
      // here.
      ActivityController<Activity> c = Robolectric.buildActivity(
          (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
      AppLauncher.runHost();
      return c;
    } catch( ClassNotFoundException e ) {
      throw new IllegalStateException(e);
    }
  }

  /** The list's row at the position once laid out, or null. */
  static View row( ViewGroup list, int position ) {
    // A ListView makes its row views only during layout, so it is measured and laid out at
    // 720×1280 first. Rows that do not fit are never created, so positions past them give null.
    list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 720, 1280);
    return list.getChildAt(position);
  }

  /** Taps the positive button of the dialog shown last. */
  static void confirm() {
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Runs whatever the button's click posted to the main looper, such as the request it starts.
    shadowOf(Looper.getMainLooper()).idle();
  }

  static String text( Activity activity, int id ) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /** Posts a form to the replacement server as the setup or a WebView would; returns the answer. */
  static String post( String path, String form ) throws Exception {
    // Sends the form as application/x-www-form-urlencoded and returns the answer body as UTF-8
    // text. An error status makes getInputStream throw IOException.
    HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
    c.setDoOutput(true);
    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
    try( InputStream in = c.getInputStream() ){
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }
}
