/*
 * Checks three screens reached from the "me" tab: binding and unbinding other equipment, the About
 * screen's log upload, and saving its QR image. Each test signs in with its own phone number,
 * drives the screens under Robolectric and reads the results back from the replacement server's
 * records for that user's id. Screen navigation uses the helpers imported from LibreOgmTest:
 * openFromMe and next build the started screen, row lays a list out, and confirm accepts the last
 * dialog.
 */
package elvarix.com.ysfcgms;

import static elvarix.com.ysfcgms.LibreOgmTest.confirm;
import static elvarix.com.ysfcgms.LibreOgmTest.next;
import static elvarix.com.ysfcgms.LibreOgmTest.openFromMe;
import static elvarix.com.ysfcgms.LibreOgmTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import elvarix.com.ysfcgms.Utils.FileUtil;
import elvarix.com.ysfcgms.ui.activities.AboutUsActivity;
import elvarix.com.ysfcgms.ui.activities.BindEquipmentActivity;
import stubs.ReplacementServer;

/** Other equipment (J34), About us (J35) and the log upload (J36). */
public class EquipmentTest extends AppTestBase {

  @Test
  public void equipmentIsBoundBySerialNumberAndUnbound() throws Exception {
    Activity home = loginAsNewUser("13800001201");
    final String uid = server.userIdOf("13800001201");
    // The controller is kept, not just the activity, so the list can later be paused and resumed
    // as if the user came back to it.
    ActivityController<Activity> mine = openFromMe(home, R.id.other_equipment_area);
    final ListView list = (ListView) mine.get().findViewById(R.id.equipment_type_list);
    // Types "1" and "4" of the five are not offered.
    waitFor("the equipment types", () -> list.getAdapter().getCount() == 3);
    // Row 0 is the first offered type, and the record checked below shows it carries type id "2".
    row(list, 0).performClick();
    Activity bind = next(mine.get()).get();
    assertEquals("请输入血糖仪背面的产品序列号", ((EditText) bind.findViewById(R.id.binding_sn_position)).getHint().toString());
    // A serial made only of spaces counts as none, so the toast below appears and no equipment
    // record is created.
    type(bind, R.id.binding_sn_position, "  ");
    click(bind, R.id.binding_bind_button);
    assertEquals("请输入产品序列号", ShadowToast.getTextOfLatestToast());
    type(bind, R.id.binding_sn_position, "BG-0001");
    click(bind, R.id.binding_bind_button);
    // A successful bind closes the screen, so isFinishing is the sign that the server has
    // answered.
    waitFor("the binding", bind::isFinishing);
    assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
    assertEquals(1, server.records(uid, "equipment").size());
    JsonObject bound = server.records(uid, "equipment").get(0);
    assertEquals("2", bound.get("device_type_id").getAsString());
    assertEquals("BG-0001", bound.get("serial_no").getAsString());

    // Running the list through pause, stop, restart and resume stands in for returning from the
    // bind screen, which makes the list load the bound equipment.
    mine.pause().stop().restart().resume();
    // The serial-number view exists only in a row for bound equipment, so its presence shows the
    // bound list has arrived.
    waitFor("the bound equipment in the list", () -> row(list, 0).findViewById(R.id.binded_serial_no) != null);
    View row = row(list, 0);
    assertEquals("设备编号: BG-0001", ((TextView) row.findViewById(R.id.binded_serial_no)).getText().toString());
    // Tapping a bound row opens the unbind screen instead of the bind screen, and its title's
    // right text unbinds.
    row.performClick();
    Activity unbind = next(mine.get()).get();
    click(unbind, R.id.home_title_right_text);
    waitFor("the unbinding", unbind::isFinishing);
    assertEquals("解除绑定成功", ShadowToast.getTextOfLatestToast());
    // The same record is read back with status 2, so unbinding marks the record and does not
    // remove it.
    assertEquals(2, server.records(uid, "equipment").get(0).get("status").getAsInt());
  }

  @Test
  public void returningToTheListTwiceListsEachTypeOnce() throws Exception {
    ActivityController<Activity> mine = openFromMe(loginAsNewUser("13800001204"), R.id.other_equipment_area);
    final ListView list = (ListView) mine.get().findViewById(R.id.equipment_type_list);
    // Waiting for row 2 means all three types are laid out before the double return.
    waitFor("the equipment types", () -> row(list, 2) != null);
    // Back twice before the lists arrive: each type is still listed once.
    mine.pause().stop().restart().resume();
    mine.pause().stop().restart().resume();
    // No condition shows when the second answer has landed, so the test waits one full second of
    // wall time before counting; a duplicated list would give more than 3 rows.
    final long settled = System.currentTimeMillis() + 1000;
    waitFor("both answers", () -> System.currentTimeMillis() > settled);
    assertEquals(3, list.getAdapter().getCount());
  }

  @Test
  public void callToBuyDialsOnlyWhenPermitted() {
    // The extra is the chosen equipment type as JSON, as the list would pass it. Only the type id
    // and the service phone are filled in.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindEquipmentActivity.class)
        .putExtra(BindEquipmentActivity.EQUIPMENTTYPEPASSEDIN, "{\"device_type_id\":\"2\",\"service_phone\":\"400-000-0000\"}");
    Activity bind = Robolectric.buildActivity(BindEquipmentActivity.class, intent).setup().get();
    click(bind, R.id.binding_get_equipment_button);
    confirm();
    // On this first pass CALL_PHONE has not been denied, so the confirmed tap starts a direct call
    // to the number from the extra.
    Intent call = shadowOf(bind).getNextStartedActivity();
    assertEquals(Intent.ACTION_CALL, call.getAction());
    assertEquals("tel:400-000-0000", call.getDataString());

    // Denying the permission on the application's shadow makes the same tap take the
    // request-permission branch.
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
    click(bind, R.id.binding_get_equipment_button);
    confirm();
    // No call: the user is asked for the permission instead.
    assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(bind).getNextStartedActivity().getAction());
    assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, shadowOf(bind).getLastRequestedPermission().requestedPermissions);
    // The permission request was the only activity started, so no call intent follows it.
    assertNull(shadowOf(bind).getNextStartedActivity());
  }

  @Test
  public void titleTapUploadsTheLogFile() throws Exception {
    Activity home = loginAsNewUser("13800001203");
    String uid = server.userIdOf("13800001203");
    // The text goes through a log thread, so the file is polled for until it holds the line
    // instead of being read at once.
    FileUtil.writeDeviceLog("上传动态数据: 测试");
    final File log = FileUtil.getErrorLogFileName();
    waitFor("the log thread to write the file", () -> log.exists() && read(log).contains("上传动态数据: 测试"));
    // The whole file is kept so the uploaded text can be compared with it exactly.
    String written = read(log);
    Activity about = openFromMe(home, R.id.about_us_area).get();
    assertEquals("3.8", ((TextView) about.findViewById(R.id.version)).getText().toString());

    // Tapping the title starts the log upload.
    click(about, R.id.home_title);
    waitFor("the log on the server", () -> server.logUploads().size() == 1);
    ReplacementServer.LogUpload upload = server.logUploads().get(0);
    assertEquals(uid, upload.userId);
    // The server sees the file as "log_" plus the user id plus ".txt".
    assertEquals("log_" + uid + ".txt", upload.fileName);
    assertEquals(written, upload.text());
    // Once the upload has succeeded, the local log file is deleted.
    waitFor("the uploaded log to be deleted", () -> !log.exists());
  }

  @Test
  public void longPressSavesTheQrImage() throws Exception {
    Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
    about.findViewById(R.id.service_zbar).performLongClick();
    confirm();
    byte[] saved = Files.readAllBytes(new File(FileUtil.getMyPicDir(), "wx_service_bar.jpg").toPath());
    // Bytes 1 to 3 of a PNG file are the ASCII letters "PNG", after a first byte that is not
    // ASCII. The check shows PNG data is written even though the file name ends in .jpg.
    assertArrayEquals("PNG".getBytes(StandardCharsets.US_ASCII), Arrays.copyOfRange(saved, 1, 4));
  }

  /**
   * Read as UTF-8 so that the Chinese log text compares correctly.
   */
  private static String read( File file ) throws Exception {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }
}
