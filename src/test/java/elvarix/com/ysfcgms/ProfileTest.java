package elvarix.com.ysfcgms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.Utils.FileUtil;
import elvarix.com.ysfcgms.entities.Goal;
import elvarix.com.ysfcgms.entities.UserProfile;
import elvarix.com.ysfcgms.ui.activities.HomeActivity;
import elvarix.com.ysfcgms.ui.activities.InputActivity;
import elvarix.com.ysfcgms.ui.activities.UserInfoActivity;
import elvarix.com.ysfcgms.ui.activities.glucoseCriteria.GlucoseCriteriaActivity;

/** J7, J8, J10, J22: the profile screen's dialogs, the avatar, the password from the account row and the glucose targets. */
public class ProfileTest extends AppTestBase {
  /**
   * The goal item the two target tests edit; they look it up by itemId both in the server's goal
   * records and in the local Goal table.
   */
  private static final String FASTING = Goal.ITEMID_FastingLimit;

  /**
   * Edits height, weight, sex, birthday and name one by one, checks the BMR the server computes
   * and the screen shows, then confirms the values on the server and after a second login.
   */
  @Test
  public void changedFieldsReachServerAndComeBackAfterFreshLogin() throws Exception {
    Activity home = loginAsNewUser("13800000901");
    final String uid = server.userIdOf("13800000901");
    Activity info = openFromMe(home, R.id.icon_area);
    assertEquals(UserInfoActivity.class, info.getClass());

    // height, weight, sex and birthday pull the profile back; each pull ends before the next edit
    UserProfile before = AppConfigUtil.getUSERPROFILE();
    // Each edit starts from a fresh `before`, because waitForPull compares references: without the
    // reassignment the next wait would end at once on the object the previous pull already
    // replaced.
    click(info, R.id.height_area);
    typeAndConfirm("165");
    waitForPull(before);
    before = AppConfigUtil.getUSERPROFILE();
    click(info, R.id.weight_area);
    typeAndConfirm("60");
    waitForPull(before);
    // BMR is still empty here: the server adds it to the profile only once sex is 1 or 2 and
    // birthday, height and weight are all present.
    assertEquals("", text(info, R.id.bmr));
    before = AppConfigUtil.getUSERPROFILE();
    click(info, R.id.gender_area);
    // The second row of the sex list is shown as 女 and reaches the server as sex "2" (checked
    // below).
    chooseItem(1);
    assertEquals("女", text(info, R.id.gender));
    waitForPull(before);
    before = AppConfigUtil.getUSERPROFILE();
    click(info, R.id.birthday_area);
    // The month argument is 0-based, as DatePickerDialog takes it, so (1985, 2, 9) is 9 March,
    // which the server holds as "1985-03-09".
    pickDate(1985, 2, 9);
    waitForPull(before);
    // the server's BMR (Mifflin-St Jeor) for a woman of 60 kg and 165 cm
    int age = Period.between(LocalDate.of(1985, 3, 9), LocalDate.now()).getYears();
    // The same formula the server uses for a woman: 10 × 60 = 600 and 6.25 × 165 = 1031.25, minus
    // 5 per year of age, minus 161. At age 39 this gives 1631.25 − 195 − 161 = 1275.25, so the
    // text must read "1275.25". The age is worked out from the current date exactly as the server
    // does.
    assertEquals(String.valueOf(600 + 1031.25f - 5 * age - 161), text(info, R.id.bmr));
    click(info, R.id.name_area);
    typeAndConfirm("张三");
    // The name edit has no pull to wait for, so the test waits until the stored profile carries
    // the new name before it reads the server.
    waitFor("the name saved", () -> "张三".equals(AppConfigUtil.getUSERPROFILE().getMembername()));
    JsonObject p = server.profile(uid);
    assertEquals("张三", p.get("membername").getAsString());
    assertEquals("2", p.get("sex").getAsString());
    assertEquals("1985-03-09", p.get("birthday").getAsString());

    // A second login for the same number. Its screen can only show these values if they were
    // pulled back from the server.
    info = openFromMe(loginOnNewPhone("13800000901"), R.id.icon_area);
    assertEquals("张三", text(info, R.id.name));
    assertEquals("女", text(info, R.id.gender));
    assertEquals("1985-03-09", text(info, R.id.birthday));
  }

  /**
   * Values the screen refuses show its toast, stay off the screen and are never sent.
   */
  @Test
  public void rejectedEntriesShowTheScreensMessageAndSendNothing() throws Exception {
    Activity info = openFromMe(loginAsNewUser("13800000902"), R.id.icon_area);
    String uid = server.userIdOf("13800000902");

    click(info, R.id.height_area);
    // 400 cm is outside the accepted height range; the toast text must match exactly.
    typeAndConfirm("400");
    assertEquals("超出身高范围", ShadowToast.getTextOfLatestToast());
    assertEquals("", text(info, R.id.height));

    UserProfile before = AppConfigUtil.getUSERPROFILE();
    click(info, R.id.birthday_area);
    pickDate(1985, 2, 9);
    // The birthday must be set and pulled first, because the diagnosis date is checked against it.
    waitForPull(before);
    click(info, R.id.diabete_start_time_area);
    // 1 January 1980, five years before the birthday.
    pickDate(1980, 0, 1);
    assertEquals("确诊日期必须在生日之后", ShadowToast.getTextOfLatestToast());
    assertEquals("", text(info, R.id.diabete_start_time));
    // Runs any queued work once more before asserting, so a push that was queued would have
    // reached the server by now.
    AppLauncher.runHost();
    assertFalse(server.profile(uid).has("height"));
    assertFalse(server.profile(uid).has("firstDiagnosedDate"));
  }

  /**
   * The address picker asks in three single-choice dialogs, in turn for province, city and
   * district. Each chooseItem picks one by its index in the asset's order.
   */
  @Test
  public void locationIsPickedThroughThePicker() throws Exception {
    Activity info = openFromMe(loginAsNewUser("13800000903"), R.id.icon_area);
    final String uid = server.userIdOf("13800000903");

    // The picker builds android.app.AlertDialog rather than the support one, which is why
    // chooseItem handles both kinds.
    click(info, R.id.location_area);
    chooseItem(2);
    chooseItem(1);
    chooseItem(1);
    assertEquals("广东省深圳市南山区", text(info, R.id.location));
    // The location is pushed without blocking the screen, so the test waits for the key to appear
    // on the server before reading its three names.
    waitFor("the location on the server", () -> server.profile(uid).has("location"));
    JsonObject location = server.profile(uid).getAsJsonObject("location");
    assertEquals("广东省", location.get("province").getAsString());
    assertEquals("深圳市", location.get("city").getAsString());
    assertEquals("南山区", location.get("district").getAsString());
  }

  /**
   * Sets the avatar first from the camera and then from the gallery through a crop step. Both
   * photos are checked on the server and locally, and a second login must show the pulled one.
   */
  @Test
  public void avatarFromCameraAndCroppedGalleryIsUploadedAndShowsAfterThePull() throws Exception {
    Activity home = loginAsNewUser("13800000904");
    final String uid = server.userIdOf("13800000904");
    Activity info = openFromMe(home, R.id.icon_area);

    click(info, R.id.icon);
    chooseItem(0);
    // The camera's answer carries only a bitmap in the "data" extra. The screen turns it into a
    // local file (checked below) and uploads it.
    answer(info, asked(info, MediaStore.ACTION_IMAGE_CAPTURE), new Intent().putExtra("data", Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888)));
    waitFor("the camera photo on the server", () -> server.profile(uid).has("photo"));
    // Kept so that the wait after the crop can tell the new upload from this one.
    String cameraPhoto = server.profile(uid).get("photo").getAsString();
    assertTrue(new File(AppConfigUtil.getUSERPROFILE().getPhoto()).isFile());

    click(info, R.id.icon);
    chooseItem(1);
    // The gallery answer must point at a real file, because the crop request asked next carries
    // that same URI.
    File picked = FileUtil.saveFullQualtyImageFile(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
    answer(info, asked(info, Intent.ACTION_GET_CONTENT), new Intent().setData(Uri.fromFile(picked)));
    Intent crop = asked(info, "com.android.camera.action.CROP");
    assertEquals(Uri.fromFile(picked), crop.getData());
    assertEquals(200, crop.getIntExtra("outputX", 0));
    // The crop request names the file the crop app must write. The screen takes the result from
    // that file: the answer below is an empty Intent, and the stored photo path must equal this
    // path.
    Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    try( FileOutputStream fos = new FileOutputStream(out.getPath()) ){
      Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, fos);
    }
    answer(info, crop, new Intent());
    // Waits until the server's photo value differs from the camera's, which shows the cropped
    // picture was uploaded.
    waitFor("the cropped photo on the server", () -> !cameraPhoto.equals(server.profile(uid).get("photo").getAsString()));
    assertEquals(out.getPath(), AppConfigUtil.getUSERPROFILE().getPhoto());

    home = loginOnNewPhone("13800000904");
    // After the second login the profile's photo must again name a file on this phone.
    assertTrue(new File(AppConfigUtil.getUSERPROFILE().getPhoto()).isFile());
    click(home, R.id.home_bottom_bar_me);
    AppLauncher.runHost();
    final ImageView icon = (ImageView) home.findViewById(R.id.icon);
    // The lambda also advances the main looper, so each check of the condition lets more time
    // pass.
    waitFor("Picasso to show the pulled photo", () -> {
      // Picasso waits for the view's layout and batches its results: time must pass
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      // A drawable of class PicassoDrawable shows that Picasso has put the loaded photo in the
      // view.
      return icon.getDrawable() != null && "PicassoDrawable".equals(icon.getDrawable().getClass().getSimpleName());
    });
  }

  /**
   * A camera or gallery that comes back with RESULT_CANCELED and no data must leave the screen
   * working and leave an earlier photo file in place.
   */
  @Test
  public void cancelledCameraOrGalleryKeepsThePhoto() throws Exception {
    Activity info = openFromMe(loginAsNewUser("13800000908"), R.id.icon_area);
    click(info, R.id.icon);
    chooseItem(0);
    // The cancel comes before any photo exists, so the screen must cope with null data and no
    // profile photo.
    shadowOf(info).receiveResult(asked(info, MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_CANCELED, null);

    click(info, R.id.icon);
    chooseItem(0);
    answer(info, asked(info, MediaStore.ACTION_IMAGE_CAPTURE), new Intent().putExtra("data", Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888)));
    // The file from the successful camera answer, which the cancelled gallery pick below must not
    // remove.
    File photo = new File(AppConfigUtil.getUSERPROFILE().getPhoto());
    click(info, R.id.icon);
    chooseItem(1);
    shadowOf(info).receiveResult(asked(info, Intent.ACTION_GET_CONTENT), Activity.RESULT_CANCELED, null);
    assertTrue(photo.isFile());
  }

  /**
   * Changes the fasting target on the server and checks the local row is marked uploaded. It also
   * checks that a value outside the range shown on the screen warns while it is being typed.
   */
  @Test
  public void targetIsSetOnTheServerAndOutOfOrderValueWarns() throws Exception {
    Activity home = loginAsNewUser("13800000905");
    final String uid = server.userIdOf("13800000905");
    Activity criteria = openFromMe(home, R.id.diabete_goal_area);
    assertEquals(GlucoseCriteriaActivity.class, criteria.getClass());
    // The screen shows the target pulled from the server, whose goals are copied from the seed on
    // the first query.
    waitFor("the pulled targets", () -> "5.6".equals(text(criteria, R.id.fasting)));

    click(criteria, R.id.fasting_area);
    EditText value = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.content);
    // The text is only typed, not confirmed. After three seconds of looper time the warning must
    // already be showing, so the check runs on the typed text, not on confirm.
    value.setText("9.0");
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertEquals("输入值 9.0 超出范围(4.2, 7.8)", ShadowToast.getTextOfLatestToast());
    // The same dialog is still the latest one, so this replaces 9.0 with an in-range value and
    // confirms it.
    typeAndConfirm("6.1");
    assertEquals("6.1", text(criteria, R.id.fasting));
    waitFor("the target on the server", () -> {
      for( JsonObject g : server.records(uid, "goal") ){
        // An exact float comparison holds, because the server stores Float.parseFloat of the sent
        // text and 6.1 parses to the same float as 6.1f.
        if( FASTING.equals(g.get("itemId").getAsString()) ) return g.get("topValue").getAsFloat() == 6.1f;
      }
      return false;
    });
    waitFor("the stored target marked uploaded", () -> {
      // The local row must be both uploaded and changed. get(0) throws if no row with this itemId
      // exists.
      Goal stored = AppConfigUtil.getDatabaseHelper(criteria).getGoalStringDao().queryForEq("itemId", FASTING).get(0);
      return stored.isUploaded() && stored.getTopValue() == 6.1f;
    });
  }

  /**
   * With no targets pulled, an edited target still shows on the screen and is stored locally,
   * marked not uploaded.
   */
  @Test
  public void targetIsKeptWhenNoneCouldBePulled() throws Exception {
    // The account is made the way the app registers one, so this login is the first one on this
    // phone.
    server.addUser("13800000909", "123456");
    final Activity login = start();
    type(login, R.id.username, "13800000909");
    type(login, R.id.password, "123456");
    click(login, R.id.login);
    // the network drops once the login is sent: no target is pulled
    System.setProperty("ysfcgms.server", "http://127.0.0.1:1");
    waitFor("the login to start PostLoginActivity", () -> shadowOf(login).peekNextStartedActivity() != null);
    // Held in an array so the lambda can update it. Each call of follow steps to the activity the
    // last one started, until HomeActivity comes up.
    final Activity[] last = {AppLauncher.follow(login)};
    waitFor("the home screen", () -> (last[0] = AppLauncher.follow(last[0])) instanceof HomeActivity);
    Activity criteria = openFromMe(last[0], R.id.diabete_goal_area);

    click(criteria, R.id.fasting_area);
    typeAndConfirm("6.1");
    assertEquals("6.1", text(criteria, R.id.fasting));
    // A local row for the fasting target must exist even though none was pulled; get(0) throws
    // otherwise. It stays not uploaded because no request gets through.
    assertFalse(AppConfigUtil.getDatabaseHelper(criteria).getGoalStringDao().queryForEq("itemId", FASTING).get(0).isUploaded());
  }

  /**
   * The account row opens InputActivity for a result. The surrounding spaces of the typed password
   * are trimmed, and the test hands the result to home itself before the new password must work on
   * the server.
   */
  @Test
  public void accountRowChangesThePassword() throws Exception {
    Activity home = loginAsNewUser("13800000906");
    Activity input = openFromMe(home, R.id.username_password_area);
    assertEquals(InputActivity.class, input.getClass());
    // The request home started, needed so receiveResult matches its request code.
    ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
    assertEquals(UserProfile.password_tag, text(input, R.id.home_title));
    type(input, R.id.content, " 654321 ");
    input.onBackPressed();
    assertTrue(input.isFinishing());
    assertEquals("654321", shadowOf(input).getResultIntent().getStringExtra(InputActivity.VALUE_TAG));
    shadowOf(home).receiveResult(asked.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
    waitFor("the new password on the server", () -> logsIn("13800000906", "654321"));
    // The old password must stop working once the new one is saved.
    assertFalse(logsIn("13800000906", "123456"));
  }

  /**
   * A 5-character password is refused (the server takes 6 or more), and so is any password once
   * the network is cut. Both must end in the same toast, with the old password still in force.
   */
  @Test
  public void accountRowSaysWhenThePasswordIsNotSaved() throws Exception {
    Activity home = loginAsNewUser("13800000907");
    Activity input = openFromMe(home, R.id.username_password_area);
    type(input, R.id.content, "12345");
    input.onBackPressed();
    waitFor("the refusal", () -> "上传失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
    // The refusal left the password as it was.
    assertTrue(logsIn("13800000907", "123456"));

    // no network: the update reaches no server
    ShadowToast.reset();
    System.setProperty("ysfcgms.server", "http://127.0.0.1:1");
    input = openFromMe(home, R.id.username_password_area);
    type(input, R.id.content, "654321");
    input.onBackPressed();
    waitFor("the failure", () -> "上传失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
  }

  /** A login from the user's other phone; true when the server takes the password. */
  private static boolean logsIn( String phone, String password ) throws Exception {
    JsonObject content = new JsonObject();
    content.addProperty("username", phone);
    content.addProperty("password", password);
    // The server answers success false both for an unknown number and for a wrong password.
    return AccountsTest.otherPhone("/users/login/", null, content).get("success").getAsBoolean();
  }

  /** Opens the MeFragment tab of HomeActivity and clicks the row, returning the screen it starts. */
  static Activity openFromMe( Activity home, int row ) {
    click(home, R.id.home_bottom_bar_me);
    // Lets the Me tab's views come up before the row is clicked.
    AppLauncher.runHost();
    click(home, row);
    // Returns the activity that home started from that row.
    return AppLauncher.follow(home);
  }


  /** Waits for UserInfoActivity's pull after an edit: it replaces the shared profile object. */
  private static void waitForPull( UserProfile before ) throws Exception {
    // The check is on identity, so a pull that brings back identical values still ends the wait.
    waitFor("the profile pulled back", () -> AppConfigUtil.getUSERPROFILE() != before);
  }

  /** The intent the screen started for another app (camera, gallery, crop). */
  private static Intent asked( Activity activity, String action ) {
    // Takes the started intent off the queue and fails the test if its action is not the expected
    // one.
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(action, intent.getAction());
    return intent;
  }

  /** Plays the other app's part: it returns RESULT_OK with the data. */
  private static void answer( Activity activity, Intent asked, Intent data ) {
    shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, data);
    // Runs the screen's handling of the result, such as saving and uploading the photo.
    AppLauncher.runHost();
  }

  private static String text( Activity activity, int id ) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static void typeAndConfirm( String text ) {
    // Expects the latest dialog to be a support AlertDialog with an EditText under R.id.content;
    // any other dialog fails with a ClassCastException or a null view.
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.content)).setText(text);
    ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppLauncher.runHost();
  }

  /** Clicks a row of the latest list dialog (the app's own or the address picker's). */
  private static void chooseItem( int index ) {
    Dialog dialog = ShadowDialog.getLatestDialog();
    ListView list = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getListView()
        : ((android.support.v7.app.AlertDialog) dialog).getListView();
    // A row view is built from the adapter because performItemClick needs one, and the position is
    // also passed as the id.
    list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
    AppLauncher.runHost();
  }

  private static void pickDate( int year, int month, int day ) {
    DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
    // The month is 0-based, as DatePickerDialog takes it.
    dialog.updateDate(year, month, day);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppLauncher.runHost();
  }
}
