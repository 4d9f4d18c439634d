/*
 * Drives the app's screens under Robolectric through full round trips for fingerstick glucose,
 * sport and blood pressure records. Each round trip adds two records from the home add dialog,
 * edits one and deletes the other from the data list, then logs in again on a new phone and
 * expects only the surviving row in the list. At every stage it checks the server's records
 * through awaitServer, and the local ORMLite tables through the DAOs or rowsLeft. Private helpers
 * find views by id, type or text, drive the latest dialog or popup window, and build the polling
 * conditions passed to waitFor. The other tests cover refused input, the list header, Back without
 * sport types, unsaved blood pressure edits and a decimal input dialog.
 */
package elvarix.com.ysfcgms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.entities.BloodPressure;
import elvarix.com.ysfcgms.entities.Glucose;
import elvarix.com.ysfcgms.entities.Sport;
import elvarix.com.ysfcgms.entities.SportType;
import elvarix.com.ysfcgms.ui.widgets.WheelView;

/**
 * J13 fingerstick glucose, J16 sport, J20 blood pressure and J14 the data lists: each record is
 * entered from the home add dialog, edited and deleted from the data list, reaches the server and
 * comes back on an empty phone.
 */
public class DailyRecordsTest extends AppTestBase {

  @Test
  public void fingerstickGlucose() throws Exception {
    // Each test logs in with its own phone, and awaitServer looks records up by that phone's user
    // id, so one test's records never count towards another's.
    String phone = "13800000601";
    Activity home = loginAsNewUser(phone);
    // Two records are added so that one can be edited and the other deleted below.
    for( String value : new String[]{"5.6", "7.8"} ){
      Activity screen = add(home, R.id.add_glucose);
      type(screen, R.id.glucose_value, value);
      click(screen, R.id.glucose_time_point_area);
      // Picks the first entry of the time-point list dialog; the assertion then checks that its
      // label reached the field.
      chooseListItem(0);
      assertEquals("空腹", text(screen, R.id.glucose_time_point));
      click(screen, R.id.title_save);
      // A finishing screen shows the save was accepted, since refused saves leave it open.
      assertTrue(screen.isFinishing());
    }
    // Values are compared in the server's order, after records with status false are dropped and a
    // trailing ".0" is cut off.
    awaitServer(phone, "glucose", "reference_value", "5.6", "7.8");
    assertEquals(2, AppConfigUtil.getDatabaseHelper(home).getGlucoseStringDao().queryForAll().size());

    // openRow opens a fresh data list, switches to the tab and taps the first row whose text
    // contains the value.
    Activity edit = openRow(home, R.id.non_cgm_value, "7.8");
    type(edit, R.id.glucose_value, "8.2");
    // Turning the year wheel back one year is why reference_time must start with lastYear() below.
    pickYear(edit, R.id.glucose_time, -1);
    click(edit, R.id.title_save);
    awaitServer(phone, "glucose", "reference_value", "5.6", "8.2");
    // Index 1 is the second record in the server's list; no record has been deleted yet, so that
    // list is the same 5.6, 8.2 that awaitServer just confirmed.
    JsonObject edited = server.records(server.userIdOf(phone), "glucose").get(1);
    assertEquals("1", edited.get("referenceGlucoseType").getAsString());
    assertTrue(edited.get("reference_time").getAsString().startsWith(lastYear()));

    Activity delete = openRow(home, R.id.non_cgm_value, "5.6");
    click(delete, R.id.title_delete);
    confirm();
    // The deleted glucose record stays on the server with status false, so awaitServer skips it,
    // and the local row's removal is polled separately.
    awaitServer(phone, "glucose", "reference_value", "8.2");
    waitFor("the deleted row to leave the database", rowsLeft(Glucose.class, 1));

    // The list after a new login can only show what came back from the server.
    Activity again = loginOnNewPhone(phone);
    List<String> rows = rows(again, R.id.non_cgm_value);
    assertEquals(1, rows.size());
    // The row text is the failure message, so a mismatch shows what the list held.
    assertTrue(rows.get(0), rows.get(0).contains("8.2"));
  }

  @Test
  public void sport() throws Exception {
    String phone = "13800000602";
    Activity home = loginAsNewUser(phone);
    for( int intensity : new int[]{R.id.sport_light, R.id.sport_heavy} ){
      Activity screen = add(home, R.id.add_sport);
      // The save button must be shown and clickable before an intensity is tapped; visible checks
      // both.
      waitFor("the sport types", visible(screen, R.id.title_save));
      click(screen, intensity);
      click(screen, R.id.sport_length_area);
      // Accepts the length picker with the value it opens on.
      confirmPopup();
      click(screen, R.id.title_save);
      assertTrue(screen.isFinishing());
    }
    awaitServer(phone, "sport", "sport_intensity", "1", "3");
    assertEquals(2, AppConfigUtil.getDatabaseHelper(home).getSportStringDao().queryForAll().size());

    // The row is matched by its intensity label together with its length.
    Activity edit = openRow(home, R.id.sport_value, "高强度运动/30分钟");
    click(edit, R.id.sport_medium);
    // Removing ".0" lets a calorie value shown as "150.0" pass as well as "150".
    assertEquals("150", text(edit, R.id.sport_calary).replace(".0", ""));
    click(edit, R.id.title_save);
    awaitServer(phone, "sport", "sport_intensity", "1", "2");

    // Deletes the other record, the one not edited above.
    Activity delete = openRow(home, R.id.sport_value, "低强度运动");
    click(delete, R.id.title_delete);
    confirm();
    awaitServer(phone, "sport", "sport_intensity", "2");
    waitFor("the deleted row to leave the database", rowsLeft(Sport.class, 1));

    Activity again = loginOnNewPhone(phone);
    List<String> rows = rows(again, R.id.sport_value);
    assertEquals(1, rows.size());
    assertTrue(rows.get(0), rows.get(0).contains("中强度运动/30分钟"));
  }

  @Test
  public void bloodPressure() throws Exception {
    String phone = "13800000603";
    Activity home = loginAsNewUser(phone);
    // The systolic values differ, so each row has its own text, "120/80 (70)" or "135/80 (70)".
    for( String systolic : new String[]{"120", "135"} ){
      Activity screen = add(home, R.id.add_blood_pressure);
      type(screen, R.id.sys_pressure, systolic);
      type(screen, R.id.dia_pressure, "80");
      type(screen, R.id.heart_rate, "70");
      click(screen, R.id.bp_type_get_up);
      click(screen, R.id.title_save);
      assertTrue(screen.isFinishing());
    }
    awaitServer(phone, "blood_pressure", "systolicPressure", "120", "135");
    assertEquals(2, AppConfigUtil.getDatabaseHelper(home).getBloodPressureStringDao().queryForAll().size());

    Activity edit = openRow(home, R.id.bloodpressure_value, "135/80 (70)");
    type(edit, R.id.sys_pressure, "140");
    click(edit, R.id.bp_type_before_sleep);
    pickYear(edit, R.id.bloodpressure_time, -1);
    click(edit, R.id.title_save);
    awaitServer(phone, "blood_pressure", "systolicPressure", "120", "140");
    // As in the glucose test, index 1 is the edited record because nothing has been deleted yet.
    JsonObject edited = server.records(server.userIdOf(phone), "blood_pressure").get(1);
    assertEquals(4, edited.get("bloodPressuretype").getAsInt());
    assertTrue(edited.get("doneTime").getAsString().startsWith(lastYear()));

    Activity delete = openRow(home, R.id.bloodpressure_value, "120/80 (70)");
    click(delete, R.id.title_delete);
    confirm();
    awaitServer(phone, "blood_pressure", "systolicPressure", "140");
    waitFor("the deleted row to leave the database", rowsLeft(BloodPressure.class, 1));

    Activity again = loginOnNewPhone(phone);
    List<String> rows = rows(again, R.id.bloodpressure_value);
    assertEquals(1, rows.size());
    assertTrue(rows.get(0), rows.get(0).contains("140/80 (70)"));
  }

  /** Each screen refuses an empty field and a future time, and stays open with nothing saved. */
  @Test
  public void badEntriesAreRefused() throws Exception {
    // No records are saved here, so all three tables must still be empty at the end.
    Activity home = loginAsNewUser("13800000604");

    Activity glucose = add(home, R.id.add_glucose);
    click(glucose, R.id.title_save);
    // refused checks the latest toast and that the screen did not finish.
    refused(glucose, "请输入血糖值");
    // The time text is kept so the refused future pick can be shown to leave it unchanged.
    String time = text(glucose, R.id.glucose_time);
    // Moving the year forward by one gives a future date.
    pickYear(glucose, R.id.glucose_time, 1);
    refused(glucose, "请不要选择将来的时间");
    assertEquals(time, text(glucose, R.id.glucose_time));

    Activity sport = add(home, R.id.add_sport);
    waitFor("the sport types", visible(sport, R.id.title_save));
    click(sport, R.id.title_save);
    refused(sport, "请选择运动强度");
    time = text(sport, R.id.sport_time);
    // The sport picker opens from its area view, not from the time field itself.
    pickYear(sport, R.id.sport_time_area, 1);
    refused(sport, "请不要选择未来的时间！");
    assertEquals(time, text(sport, R.id.sport_time));

    Activity bp = add(home, R.id.add_blood_pressure);
    // Systolic is left empty so that it is the field refused.
    type(bp, R.id.dia_pressure, "80");
    type(bp, R.id.heart_rate, "70");
    click(bp, R.id.title_save);
    refused(bp, "请填写收缩压（高压）");
    time = text(bp, R.id.bloodpressure_time);
    pickYear(bp, R.id.bloodpressure_time, 1);
    refused(bp, "请不要选择将来的时间");
    assertEquals(time, text(bp, R.id.bloodpressure_time));

    assertEquals(0, AppConfigUtil.getDatabaseHelper(home).getGlucoseStringDao().countOf());
    assertEquals(0, AppConfigUtil.getDatabaseHelper(home).getSportStringDao().countOf());
    assertEquals(0, AppConfigUtil.getDatabaseHelper(home).getBloodPressureStringDao().countOf());
  }

  /** S9: the glucose tabs show their column header again after a tab that hides it. */
  @Test
  public void glucoseTabsShowTheirHeaderAgain() throws Exception {
    // head is the same view object all through, so each assertion sees the header's current state.
    Activity list = dataList(loginAsNewUser("13800000605"));
    View head = list.findViewById(R.id.list_head);
    assertEquals(View.VISIBLE, head.getVisibility());
    click(list, R.id.sport_value);
    assertEquals(View.GONE, head.getVisibility());
    click(list, R.id.non_cgm_value);
    assertEquals(View.VISIBLE, head.getVisibility());
    // Two tabs are switched in a row before the CGM tab's header is checked.
    click(list, R.id.bloodpressure_value);
    click(list, R.id.cgm_value);
    assertEquals(View.VISIBLE, head.getVisibility());
  }

  /** With no sport types stored and the server out of reach, Back still closes the sport screen. */
  @Test
  public void sportScreenWithoutTypesClosesOnBack() throws Exception {
    Activity home = loginAsNewUser("13800000606");
    Dao<SportType, Integer> types = AppConfigUtil.getDatabaseHelper(home).getSportTypeIntegerDao();
    // With no sport types stored, the sport screen has to fetch them.
    types.delete(types.queryForAll());
    // Points the server address at port 1 on the local host, so the request fails and the failure
    // toast below appears.
    System.setProperty("ysfcgms.server", "http://127.0.0.1:1");
    Activity sport = add(home, R.id.add_sport);
    waitFor("the sport types request to fail", new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return ShadowToast.showedToast("无法获取运动相关信息，请稍后重试");
      }
    });
    // Back must close the screen even though the types never arrived.
    sport.onBackPressed();
    assertTrue(sport.isFinishing());
  }

  /** A saved blood pressure whose reading or remark alone was changed asks before closing. */
  @Test
  public void bloodPressureAsksBeforeDroppingTypedChanges() throws Exception {
    Activity home = loginAsNewUser("13800000607");
    Activity screen = add(home, R.id.add_blood_pressure);
    type(screen, R.id.sys_pressure, "120");
    type(screen, R.id.dia_pressure, "80");
    type(screen, R.id.heart_rate, "70");
    click(screen, R.id.bp_type_get_up);
    // The record is saved first so the screen opened below edits a stored record.
    click(screen, R.id.title_save);

    Activity edit = openRow(home, R.id.bloodpressure_value, "120/80 (70)");
    // Only the reading differs from the saved record, and Cancel must not close the screen.
    type(edit, R.id.sys_pressure, "125");
    click(edit, R.id.title_cancel);
    assertFalse(edit.isFinishing());
    // The reading is back to its saved value, so now the remark alone differs.
    type(edit, R.id.sys_pressure, "120");
    type(edit, R.id.remark, "饭后");
    click(edit, R.id.title_cancel);
    assertFalse(edit.isFinishing());
    // With every field back to its saved value, Cancel closes at once.
    type(edit, R.id.remark, "");
    click(edit, R.id.title_cancel);
    assertTrue(edit.isFinishing());
  }

  /** A decimal input dialog with bounds takes a lone decimal point while the user pauses. */
  @Test
  public void decimalDialogTakesALoneDecimalPoint() throws Exception {
    Activity info = ProfileTest.openFromMe(loginAsNewUser("13800000608"), R.id.icon_area);
    click(info, R.id.height_area);
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.content)).setText(".");
    // Advancing the main looper by three seconds runs any delayed tasks; the dialog must still be
    // showing after them.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertTrue(dialog.isShowing());
    // confirmed as it is, the point is refused like an empty field
    ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("超出身高范围", ShadowToast.getTextOfLatestToast());
  }

  /** Picks an entry of the home add dialog and returns the screen it opens. */
  private static Activity add( Activity home, int entry ) {
    click(home, R.id.home_bottom_bar_add);
    // The latest dialog is the add dialog that the bottom bar button just opened.
    ShadowDialog.getLatestDialog().findViewById(entry).performClick();
    return AppLauncher.follow(home);
  }

  /** The data list, opened from the home title bar. */
  private static Activity dataList( Activity home ) {
    click(home, R.id.home_title_right);
    return AppLauncher.follow(home);
  }

  /** The texts of each row of one tab of a newly opened data list. */
  private static List<String> rows( Activity home, int tab ) {
    return rows(tab(home, tab));
  }

  private static Activity tab( Activity home, int tab ) {
    Activity list = dataList(home);
    click(list, tab);
    return list;
  }

  private static List<String> rows( Activity list ) {
    // Every tab fills the same ListView, so one id serves all of them.
    ListView view = (ListView) list.findViewById(R.id.glucose_data_list);
    List<String> rows = new ArrayList<>();
    for( int i = 0; i < view.getAdapter().getCount(); i++ ){
      // A null convertView makes the adapter build a fresh row view, which texts flattens into one
      // string.
      rows.add(texts(view.getAdapter().getView(i, null, view)));
    }
    return rows;
  }

  /** Taps the row of the tab that shows the text and returns the editor it opens. */
  private static Activity openRow( Activity home, int tab, String shown ) {
    Activity list = tab(home, tab);
    List<String> rows = rows(list);
    for( int i = 0; i < rows.size(); i++ ){
      if( rows.get(i).contains(shown) ){
        ((ListView) list.findViewById(R.id.glucose_data_list)).performItemClick(null, i, i);
        return AppLauncher.follow(list);
      }
    }
    // The failure lists every row seen, so a wrong label is easy to spot.
    throw new AssertionError(shown + " not in " + rows);
  }

  private static String texts( View view ) {
    // A trailing space keeps the texts of neighbouring fields apart, e.g. "120/80 (70) " followed
    // by the next field.
    if( view instanceof TextView ) return ((TextView) view).getText() + " ";
    StringBuilder texts = new StringBuilder();
    if( view instanceof ViewGroup ){
      // Children are visited depth-first in layout order, so the row string follows the layout.
      for( int i = 0; i < ((ViewGroup) view).getChildCount(); i++ ) texts.append(texts(((ViewGroup) view).getChildAt(i)));
    }
    return texts.toString();
  }

  private static String lastYear() {
    // Worked out at call time from the default calendar, e.g. 2023 gives "2022".
    return String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1);
  }

  private static String text( Activity activity, int id ) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static void chooseListItem( int position ) {
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // No row view is passed; position and id are both the given position.
    dialog.getListView().performItemClick(null, position, position);
  }

  private static void confirm() {
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
  }

  /** Opens the date-time picker, turns its year wheel by the given years and confirms. */
  private static void pickYear( Activity activity, int id, int years ) {
    click(activity, id);
    // The first WheelView found depth-first in the popup is taken as the year wheel.
    WheelView year = find(popup(), WheelView.class, null);
    // A negative count moves back in time and a positive one moves forward.
    year.setCurrentItem(year.getCurrentItem() + years);
    confirmPopup();
  }

  private static void confirmPopup() {
    // The confirm control is found by its exact text, not by an id.
    find(popup(), TextView.class, "确定").performClick();
  }

  private static View popup() {
    // The latest popup is asserted to be showing, so one that was already closed fails here.
    PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    assertTrue(popup.isShowing());
    return popup.getContentView();
  }

  private static <T extends View> T find( View view, Class<T> type, String text ) {
    // A null text matches any view of the type; a non-null text is compared with the view's text,
    // so it is only given with TextView.
    if( type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString())) ){
      return type.cast(view);
    }
    if( view instanceof ViewGroup ){
      for( int i = 0; i < ((ViewGroup) view).getChildCount(); i++ ){
        T found = find(((ViewGroup) view).getChildAt(i), type, text);
        if( found != null ) return found;
      }
    }
    // Returns the first match depth-first, or null when nothing in the tree matches.
    return null;
  }

  private static void refused( Activity screen, String message ) {
    // Only the latest toast is checked, so an earlier message cannot satisfy it.
    assertEquals(message, ShadowToast.getTextOfLatestToast());
    assertFalse(screen.isFinishing());
  }

  private static Callable<Boolean> visible( final Activity activity, final int id ) {
    return new Callable<Boolean>() {
      @Override
      public Boolean call() {
        // Both conditions are needed: the view is shown, and its click listener has been set.
        return activity.findViewById(id).isShown() && activity.findViewById(id).hasOnClickListeners();
      }
    };
  }

  private static Callable<Boolean> rowsLeft( final Class<?> table, final long count ) {
    return new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        // The database is reached through the application context, so the check does not depend on
        // any one activity.
        return AppConfigUtil.getDatabaseHelper(RuntimeEnvironment.getApplication()).getDao(table).countOf() == count;
      }
    };
  }

  /**
   * Waits until the server holds exactly these values among the user's records of the kind; a
   * glucose deletion keeps the record there with status false.
   */
  private static void awaitServer( final String phone, final String kind, final String key, final String... values )
      throws Exception {
    // held sits outside the callable so the catch below can report the values from the last poll.
    final List<String> held = new ArrayList<>();
    try {
      waitFor(kind + " on the server", new Callable<Boolean>() {
        @Override
        public Boolean call() {
          // Cleared on each poll, so held only reflects the latest server state.
          held.clear();
          for( JsonObject record : server.records(server.userIdOf(phone), kind) ){
            // Records without a status field count as live; only an explicit false is skipped.
            if( record.has("status") && !record.get("status").getAsBoolean() ) continue;
            // Cuts off a trailing ".0", so "120.0" becomes "120" and "5.6" stays as it is.
            held.add(record.get(key).getAsString().replaceAll("\\.0$", ""));
          }
          return held.equals(Arrays.asList(values));
        }
      });
    } catch( AssertionError e ) {
      // Adds the last values seen to the timeout message, e.g. ": [5.6, 7.8]".
      throw new AssertionError(e.getMessage() + ": " + held);
    }
  }

}
