/*
 * Drives the lab examination screens end to end: the list reached from the "me" tab, and the edit
 * screen where groups are picked in a multi-choice dialog, item values are typed and report photos
 * are attached. After each save the test checks both the replacement server's "examine" records
 * and the local Examine rows, which are linked through the record's duid. The private helpers at
 * the bottom play the user's part: tapping, choosing, going back and picking a day. They also play
 * the camera and gallery apps, which answer the edit screen's picture requests with real JPEG
 * bytes. One test seeds the server over its HTTP JSON API first, as a second phone of the same
 * user would, then logs in and expects the record and its photo to be synced down.
 */
package elvarix.com.ysfcgms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.Utils.DateTimeUtil;
import elvarix.com.ysfcgms.Utils.FileUtil;
import elvarix.com.ysfcgms.entities.Examine;
import elvarix.com.ysfcgms.ui.activities.ExamineActivity;
import elvarix.com.ysfcgms.ui.activities.ExamineListActivity;
import elvarix.com.ysfcgms.ui.widgets.TimePopupWindow;

/** J21: lab examinations from the "我" tab, with report photos and the server's copy. */
public class ExamineTest extends AppTestBase {

  @Test
  public void addEditAndDeleteFromTheMeTab() throws Exception {
    // openList goes from the screen the login ends on to the examination list.
    ExamineListActivity list = openList(loginAsNewUser("13800002101"));
    final String uid = server.userIdOf("13800002101");
    // The title's right text opens an empty examination screen for a new entry.
    ExamineActivity exam = (ExamineActivity) open(list, R.id.home_title_right_text);

    // Two groups: 糖化血红蛋白 (one item) and 血脂 (four items); a value for the first item, a photo.
    chooseGroups(exam, 0, 1);
    assertEquals("糖化血红蛋白, 血脂", text(exam, R.id.examine_type).trim());
    ViewGroup rows = (ViewGroup) exam.findViewById(R.id.examine_item_list);
    // One item from the first group plus four from the second gives five rows. The first row is
    // the single item of the first group.
    assertEquals(5, rows.getChildCount());
    ((EditText) rows.getChildAt(0).findViewById(R.id.value)).setText("6.5");
    takePhoto(exam, 0);
    click(exam, R.id.title_save);
    // Saving closes the screen at once, but the upload runs later, so the server copy is polled
    // for below.
    assertTrue(exam.isFinishing());
    // A one-element array lets the anonymous Callable hand the found record out, since the locals
    // it captures must be effectively final.
    final JsonObject[] kept = {null};
    waitFor("the examination on the server", new Callable<Boolean>() {
      @Override
      public Boolean call() {
        List<JsonObject> records = server.records(uid, "examine");
        kept[0] = records.isEmpty() ? null : records.get(0);
        return kept[0] != null;
      }
    });
    // The group ids are sent in the order the groups were ticked.
    assertEquals("[\"g-1\",\"g-2\"]", kept[0].get("groups").toString());
    assertEquals("6.5", kept[0].getAsJsonArray("items").get(0).getAsJsonObject().get("value").getAsString());
    JsonArray images = kept[0].getAsJsonArray("images");
    assertEquals(1, images.size());
    // The local examination is found by the server record's duid. Its first picture file must
    // match, byte for byte, what the server keeps under the first image id.
    Examine stored = Examine.getExamineFromId(kept[0].get("duid").getAsString());
    assertArrayEquals(Files.readAllBytes(new File(stored.getPicFileList().get(0)).toPath()),
        server.file(images.get(0).getAsString()));
    backTo(list);
    // The list's adapter also counts footer views, so they are subtracted to get the number of
    // examinations.
    assertEquals(1, listView(list).getAdapter().getCount() - listView(list).getFooterViewsCount());
    assertEquals("糖化血红蛋白, 血脂", text(row(list), R.id.examine_type));
    // A new examination is dated the day it was entered, formatted as the list formats it.
    assertEquals(DateTimeUtil.getyyyyMMdd(System.currentTimeMillis()), text(row(list), R.id.examine_time));

    // Edit: another value, and a second photo from the gallery.
    row(list).performClick();
    // follow returns the edit screen that the tapped row started, here filled from the saved
    // record.
    exam = (ExamineActivity) AppLauncher.follow(list);
    rows = (ViewGroup) exam.findViewById(R.id.examine_item_list);
    assertEquals("6.5", text(rows.getChildAt(0), R.id.value));
    ((EditText) rows.getChildAt(0).findViewById(R.id.value)).setText("7.1");
    // The second photo goes into slot 1, so the record now has two images.
    pickFromGallery(exam, 1);
    click(exam, R.id.title_save);
    waitFor("the edit on the server", new Callable<Boolean>() {
      @Override
      public Boolean call() {
        JsonObject r = server.records(uid, "examine").get(0);
        // only an examination marked sent is deleted on the server too
        return r.getAsJsonArray("images").size() == 2
            && "7.1".equals(r.getAsJsonArray("items").get(0).getAsJsonObject().get("value").getAsString())
            && Examine.getExamineFromId(kept[0].get("duid").getAsString()).getIsSend();
      }
    });
    // The edit updated the existing server record instead of adding a second one.
    assertEquals(1, server.records(uid, "examine").size());
    backTo(list);

    // Delete, confirmed in the dialog.
    row(list).performClick();
    exam = (ExamineActivity) AppLauncher.follow(list);
    click(exam, R.id.title_delete);
    // The positive button of the confirmation dialog is what actually deletes.
    dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitFor("the deletion on the server and in the database", new Callable<Boolean>() {
      @Override
      public Boolean call() {
        // Both copies must be gone: the server record and the local row looked up by the same
        // duid.
        return server.records(uid, "examine").isEmpty() && Examine.getExamineFromId(kept[0].get("duid").getAsString()) == null;
      }
    });
    backTo(list);
    assertEquals(0, listView(list).getAdapter().getCount() - listView(list).getFooterViewsCount());
  }

  @Test
  public void afterAFreshLoginTheServersExaminationComesBackWithItsPhoto() throws Exception {
    String phone = "13800002102";
    // The user exists only on the server, so the app has no local data for them yet.
    server.addUser(phone, "123456");
    // Another phone of the same user sends an examination with a photo, as the app does.
    JsonObject credentials = new JsonObject();
    credentials.addProperty("username", phone);
    credentials.addProperty("password", "123456");
    // The login goes through the same JSON envelope with a null token, which Gson writes as JSON
    // null, and the answer carries the token.
    String token = post("/users/login/", null, credentials).get("token").getAsString();
    final byte[] photo = jpeg();
    // The record has one group and one item, with its own duid so the local copy can be looked up
    // below.
    JsonObject record = new JsonParser().parse("{\"duid\":\"e-1\",\"done_date\":\"2024-03-05 00:00:00\","
        + "\"groups\":[\"g-4\"],\"items\":[{\"duid\":\"x\",\"item_id\":\"i-401\",\"unit\":\"\",\"value\":\"阴性\"}]}")
        .getAsJsonObject();
    JsonArray images = new JsonArray();
    // The photo travels as Base64 text inside the record's images array.
    images.add(Base64.getEncoder().encodeToString(photo));
    record.add("images", images);
    assertTrue(post("/examine/api/upload_or_update/", token, record).get("success").getAsBoolean());

    // login, not loginAsNewUser, because this user is already on the server.
    ExamineListActivity list = openList(login(phone, "123456"));
    assertEquals("尿常规", text(row(list), R.id.examine_type));
    assertEquals("2024-03-05", text(row(list), R.id.examine_time));
    // The local record already lists a picture path before the file is complete, so the wait
    // compares the file's length with the photo's.
    final File local = new File(Examine.getExamineFromId("e-1").getPicFileList().get(0));
    waitFor("the photo fetched into a local file", new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return local.length() == photo.length;
      }
    });
    assertArrayEquals(photo, Files.readAllBytes(local.toPath()));
  }

  @Test
  public void aFutureDayIsRefusedAndAPastOneTaken() throws Exception {
    ExamineActivity exam = (ExamineActivity) open(openList(loginAsNewUser("13800002103")), R.id.home_title_right_text);
    // A new examination starts dated today, and that value is kept to check the refusal.
    String today = text(exam, R.id.examine_time);

    // 24 × 3600 × 1000 = 86,400,000 ms is one day ahead of now.
    pickDay(exam, System.currentTimeMillis() + 24 * 3600 * 1000L);
    assertEquals("请不要选择将来的时间", ShadowToast.getTextOfLatestToast());
    // A refused pick leaves the shown date as it was.
    assertEquals(today, text(exam, R.id.examine_time));

    // One day back is accepted and shown in the list's date format.
    long yesterday = System.currentTimeMillis() - 24 * 3600 * 1000L;
    pickDay(exam, yesterday);
    assertEquals(DateTimeUtil.getyyyyMMdd(yesterday), text(exam, R.id.examine_time));
  }

  @Test
  public void recreatingTheScreenKeepsWhatWasTyped() throws Exception {
    ExamineListActivity list = openList(loginAsNewUser("13800002104"));
    click(list, R.id.home_title_right_text);
    // The screen is built here instead of through AppLauncher.follow so that its controller is at
    // hand for recreate.
    ActivityController<ExamineActivity> controller =
        Robolectric.buildActivity(ExamineActivity.class, shadowOf(list).getNextStartedActivity()).setup();
    // Group 1 alone gives its four item rows, which are filled with 1.0 to 1.3.
    chooseGroups(controller.get(), 1);
    ViewGroup rows = (ViewGroup) controller.get().findViewById(R.id.examine_item_list);
    for (int i = 0; i < 4; i++) {
      ((EditText) rows.getChildAt(i).findViewById(R.id.value)).setText("1." + i);
    }

    // recreate tears the activity down and rebuilds it from saved state, so the chosen group and
    // the typed values must come back from that state.
    controller.recreate();
    AppLauncher.runHost();
    ExamineActivity exam = controller.get();
    assertEquals("血脂", text(exam, R.id.examine_type).trim());
    rows = (ViewGroup) exam.findViewById(R.id.examine_item_list);
    assertEquals(4, rows.getChildCount());
    for (int i = 0; i < 4; i++) {
      assertEquals("1." + i, text(rows.getChildAt(i), R.id.value));
    }
  }

  @Test
  public void aKeptPhotoSurvivesARefusedSave() throws Exception {
    ExamineListActivity list = openList(loginAsNewUser("13800002106"));
    ExamineActivity exam = (ExamineActivity) open(list, R.id.home_title_right_text);
    // Only group 0 is chosen, and both photo slots are filled: slot 0 by camera and slot 1 by
    // gallery.
    chooseGroups(exam, 0);
    takePhoto(exam, 0);
    pickFromGallery(exam, 1);
    click(exam, R.id.title_save);
    // The stored second picture path is read straight from the DAO, so it can be compared after
    // the later edit.
    String second = AppConfigUtil.getDatabaseHelper(exam).getExamineStringDao().queryForAll().get(0).getPicFileList().get(1);
    backTo(list);

    // The first photo is deleted, a save without groups is refused, then the groups come back.
    row(list).performClick();
    exam = (ExamineActivity) AppLauncher.follow(list);
    // A long press on photo slot 0 asks whether to delete that photo, and the positive button
    // confirms it.
    exam.findViewById(R.id.i0).performLongClick();
    dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Choosing group 0 again unticks it, which leaves no group, so the save is refused with the
    // toast below and the screen stays open.
    chooseGroups(exam, 0);
    click(exam, R.id.title_save);
    assertEquals("请选择检查项目", ShadowToast.getTextOfLatestToast());
    // Group 0 is ticked again, so this save goes through.
    chooseGroups(exam, 0);
    click(exam, R.id.title_save);
    assertTrue(exam.isFinishing());
    // Only the gallery photo's path is left, so deleting the first photo still held after the
    // refused save.
    assertEquals(Arrays.asList(second),
        AppConfigUtil.getDatabaseHelper(exam).getExamineStringDao().queryForAll().get(0).getPicFileList());
  }

  // ------------------------------------------------------------------ the user's and the host's part

  /** The "我" tab's examination row, from the screen the login ends on. */
  private static ExamineListActivity openList( Activity home ) {
    // The bottom bar's "me" button switches tabs, and the host is run so the tab's rows exist
    // before one is tapped.
    click(home, R.id.home_bottom_bar_me);
    AppLauncher.runHost();
    click(home, R.id.examine_area);
    return (ExamineListActivity) AppLauncher.follow(home);
  }

  private static Activity open( Activity from, int id ) {
    click(from, id);
    return AppLauncher.follow(from);
  }

  /** The list screen comes to the front again once the examination screen has closed. */
  private static void backTo( Activity list ) {
    // The instrumentation replays restart and start on the list after the edit screen has closed.
    // The test then expects the list to show the latest data.
    InstrumentationRegistry.getInstrumentation().callActivityOnRestart(list);
    InstrumentationRegistry.getInstrumentation().callActivityOnStart(list);
    AppLauncher.runHost();
  }

  private static ListView listView( Activity list ) {
    return (ListView) list.findViewById(R.id.examine_list);
  }

  private static View row( Activity list ) {
    ListView view = listView(list);
    // Row 0 is built straight from the adapter, with no layout, so it reads the first examination
    // even when the list has not been measured.
    return view.getAdapter().getView(0, null, view);
  }

  private static String text( Activity activity, int id ) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static String text( View view, int id ) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  private static AlertDialog dialog() {
    // The host is run first so that a dialog requested by the last tap is showing before the
    // latest one is taken.
    AppLauncher.runHost();
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  private static void chooseGroups( Activity exam, int... positions ) {
    click(exam, R.id.examine_type_area);
    AlertDialog dialog = dialog();
    ListView options = dialog.getListView();
    for (int p : positions) {
      // An item click with the item's own view ticks or unticks that choice, as a tap would. The
      // position is also passed as the id.
      options.performItemClick(options.getAdapter().getView(p, null, options), p, p);
    }
    // The positive button applies the ticked groups to the screen.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppLauncher.runHost();
  }

  private static void chooseOption( Activity exam, int slot, int option ) {
    // Slots 0 to 3 map to the four picture views; any other slot throws
    // ArrayIndexOutOfBoundsException.
    exam.findViewById(new int[]{R.id.i0, R.id.i1, R.id.i2, R.id.i3}[slot]).performClick();
    ListView options = dialog().getListView();
    // In the option list, position 0 is the camera and position 1 is the gallery, as takePhoto and
    // pickFromGallery use them.
    options.performItemClick(options.getAdapter().getView(option, null, options), option, option);
  }

  /**
   * The camera app's part: writes a JPEG to the file behind the uri the app gave (the content
   * resolver's write side needs JVM flags under Robolectric) and answers OK.
   */
  private static void takePhoto( Activity exam, int slot ) throws Exception {
    chooseOption(exam, slot, 0);
    Intent camera = shadowOf(exam).getNextStartedActivity();
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    // The JPEG is written into the app's picture directory under the uri's last path segment, the
    // file the edit screen expects the camera to fill.
    try (OutputStream os = new FileOutputStream(new File(FileUtil.getMyPicDir(), out.getLastPathSegment()))) {
      os.write(jpeg());
    }
    // The result carries no data intent, because the camera's output is the file named in
    // EXTRA_OUTPUT.
    shadowOf(exam).receiveResult(camera, Activity.RESULT_OK, null);
    AppLauncher.runHost();
  }

  /** The gallery app's part: answers with the picked image's uri. */
  private static void pickFromGallery( Activity exam, int slot ) throws Exception {
    chooseOption(exam, slot, 1);
    Intent gallery = shadowOf(exam).getNextStartedActivity();
    assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
    // The picked image is a real file in the cache directory, handed back as a file uri in the
    // result's data.
    File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
    try (FileOutputStream os = new FileOutputStream(picked)) {
      os.write(jpeg());
    }
    shadowOf(exam).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    AppLauncher.runHost();
  }

  /** Turns the date wheels to the given day and presses 确定. */
  private static void pickDay( Activity exam, long day ) {
    click(exam, R.id.examine_time_area);
    TimePopupWindow popup = (TimePopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    popup.setTime(day);
    // The popup's first child is its button bar, and child 2 of that bar is pressed as the confirm
    // button.
    ViewGroup bar = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
    bar.getChildAt(2).performClick();
    AppLauncher.runHost();
  }

  private static byte[] jpeg() {
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      // A 16×16 RGB image, all black as new pixels are zero, encoded by ImageIO gives a small but
      // real JPEG.
      ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", bos);
      return bos.toByteArray();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Wraps the content in the JSON envelope of token plus content. An error status makes
   * getInputStream throw IOException instead of returning an answer.
   */
  private static JsonObject post( String path, String token, JsonObject content ) throws Exception {
    JsonObject body = new JsonObject();
    body.addProperty("token", token);
    body.add("content", content);
    HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
    connection.setDoOutput(true);
    connection.setRequestProperty("Content-Type", "application/json");
    connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
    return new JsonParser().parse(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
  }
}
