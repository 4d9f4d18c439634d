/*
 * Tests medication records and medication plans against the test server. A record's medicines come
 * from the common-medicines grid, from a search in SearchMedicineActivity, or from a medicine the
 * user defines; the record is then uploaded, listed in the data list and deleted. Plans are set on
 * wheel popups and later pre-fill new records. Child activities come from AppLauncher.follow or
 * are built from the started intent, and results go back through returnResult, which first asserts
 * that the child has finished. Popup wheels and buttons are found by walking the latest popup's
 * view tree, so the wheel indices depend on the order the WheelViews appear in that tree.
 */
package elvarix.com.ysfcgms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import elvarix.com.ysfcgms.entities.MediRecord;
import elvarix.com.ysfcgms.ui.activities.SearchMedicineActivity;
import elvarix.com.ysfcgms.ui.widgets.WheelView;

public class MedicineTest extends AppTestBase {

  @Test
  public void recordsTwoMedicinesListsAndDeletesThem() throws Exception {
    Activity home = loginAsNewUser("13800000801");
    final String uid = server.userIdOf("13800000801");
    final Activity medicine = openFromAddDialog(home, R.id.add_medicine);
    // tapCommon first waits for the grid to fill from the server, then taps the named medicine.
    tapCommon(medicine, "二甲双胍片");
    Activity search = search(medicine, "西格列汀");
    // The first match is picked, and returnResult hands it to the record screen as a second dose
    // row.
    pick(search, R.id.medicine_list, 0);
    returnResult(search, medicine);
    assertEquals(list("二甲双胍片", "西格列汀片"), doseRows(medicine));
    // Tapping + on the second row raises its dose from the starting 1.0 to 2.0, as the upload
    // check at 324 shows.
    click(doseRow(medicine, 1), R.id.add);
    type(medicine, R.id.remark, "饭后");
    click(medicine, R.id.title_save);
    assertTrue(medicine.isFinishing());
    // The local uploaded flag is waited for along with the server record, so both sides agree
    // before the record is read.
    waitFor("the record on the server and marked uploaded", new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return server.records(uid, "medication").size() == 1 && MediRecord.getAllMediRecords().get(0).isUploaded();
      }
    });
    JsonObject sent = server.records(uid, "medication").get(0);
    // Each uploaded item reads as name:amount; the first dose was left at its starting 1.0.
    assertEquals(list("二甲双胍片:1.0", "西格列汀片:2.0"), items(sent));
    assertEquals("饭后", sent.get("remark").getAsString());

    // listed under 用药 in the data list; opening it offers 删除
    click(home, R.id.home_title_right);
    Activity dataList = AppLauncher.follow(home);
    click(dataList, R.id.medicine_value);
    ListView rows = (ListView) dataList.findViewById(R.id.glucose_data_list);
    assertEquals(1, rows.getAdapter().getCount());
    View row = rows.getAdapter().getView(0, null, rows);
    assertEquals("降糖药", text(row, R.id.medicine_brief));
    pick(dataList, R.id.glucose_data_list, 0);
    // Opening the listed record leads to an edit screen that has a delete button.
    Activity edit = AppLauncher.follow(dataList);
    // 否 keeps the record open
    click(edit, R.id.title_delete);
    // The negative answer cancels the deletion, so the screen stays open and the record stays
    // stored.
    answer(DialogInterface.BUTTON_NEGATIVE);
    assertFalse(edit.isFinishing());
    click(edit, R.id.title_delete);
    answer(DialogInterface.BUTTON_POSITIVE);
    waitFor("the deletion on the server", new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return server.records(uid, "medication").isEmpty() && MediRecord.getAllMediRecords().isEmpty();
      }
    });
  }

  @Test
  public void planAtATimePrefillsANewRecordNearItAndIsDeleted() throws Exception {
    Activity home = loginAsNewUser("13800000802");
    final String uid = server.userIdOf("13800000802");
    click(home, R.id.home_bottom_bar_me);
    AppLauncher.runHost();
    click(home, R.id.medicine_plan_area);
    Activity plans = AppLauncher.follow(home);
    // The arguments are the hour, the index on the classification wheel and the index on the
    // medicine wheel; the trailing notes name what those indices select.
    addPlan(plans, 8, 0, 0);  // 双胍类 / 二甲双胍片
    addPlan(plans, 12, 1, 1); // 磺脲类 / 格列齐特缓释片
    waitFor("both plans on the server", new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return server.records(uid, "medical_plan").size() == 2;
      }
    });
    ListView list = (ListView) plans.findViewById(R.id.medicine_plan_list);
    View first = list.getAdapter().getView(0, null, list);
    // Plan rows show the time as HH:mm and the medicine name followed by its pack size in
    // parentheses.
    assertEquals("08:00", text(first, R.id.medicine_time));
    assertEquals("二甲双胍片(0.5g×20片)", text(first, R.id.medicine_name));

    // a record taken at 10:00, after the 08:00 window and before the 12:00 one
    Activity record = openFromAddDialog(home, R.id.add_medicine);
    // A record at 10:00 is saved with a different medicine from the plans.
    setTime(record, 10, 0);
    tapCommon(record, "阿卡波糖片");
    click(record, R.id.title_save);
    // a new record moved to 07:50 is pre-filled with the 08:00 plan
    record = openFromAddDialog(home, R.id.add_medicine);
    setTime(record, 7, 50);
    // At 07:50, ten minutes before the 08:00 plan, the new record already lists that plan's
    // medicine.
    assertTrue(doseRows(record).contains("二甲双胍片"));

    // Tapping the first plan row opens that plan for editing.
    list.getAdapter().getView(0, null, list).performClick();
    Activity plan = AppLauncher.follow(plans);
    click(plan, R.id.title_delete);
    answer(DialogInterface.BUTTON_NEGATIVE);
    assertFalse(plan.isFinishing());
    click(plan, R.id.title_delete);
    answer(DialogInterface.BUTTON_POSITIVE);
    // Only the 12:00 plan is left on the server once the 08:00 one is confirmed deleted.
    waitFor("the 08:00 plan deleted on the server", new Callable<Boolean>() {
      @Override
      public Boolean call() {
        List<JsonObject> left = server.records(uid, "medical_plan");
        return left.size() == 1 && left.get(0).get("taking_time").getAsString().equals("12:00");
      }
    });
    // The plan list refreshes, so its first row is now the 12:00 plan.
    assertEquals("12:00", text(list.getAdapter().getView(0, null, list), R.id.medicine_time));
  }

  @Test
  public void definesAMedicineAndRecordsIt() throws Exception {
    Activity home = loginAsNewUser("13800000803");
    final String uid = server.userIdOf("13800000803");
    Activity medicine = openFromAddDialog(home, R.id.add_insulin);
    Activity search = search(medicine, "胰岛素");
    // -1 selects the last row, the entry for defining a medicine of one's own.
    pick(search, R.id.medicine_list, -1); // 找不到？自定义药物
    Activity define = AppLauncher.follow(search);
    type(define, R.id.medicine_name, "自配胰岛素");
    click(define, R.id.add);
    // Adding without a medicine type is refused with this toast.
    assertEquals("请选择药品种类", ShadowToast.getTextOfLatestToast());
    click(define, R.id.medicine_type_area);
    choose("胰岛素");
    click(define, R.id.dose_meter_area);
    choose("单位");
    click(define, R.id.add);
    // The defined medicine travels back in two steps: from the definition screen to the search,
    // then from the search to the record.
    returnResult(define, search);
    returnResult(search, medicine);
    assertEquals(list("自配胰岛素"), doseRows(medicine));
    click(medicine, R.id.title_save);
    waitFor("the medicine and the record on the server", new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return server.records(uid, "medicine").size() == 1 && server.records(uid, "medication").size() == 1;
      }
    });
    JsonObject defined = server.records(uid, "medicine").get(0);
    assertEquals("自配胰岛素", defined.get("medicant_name").getAsString());
    // Choosing the type 胰岛素 uploads medicant_type 2, with the unit chosen as taking_unit.
    assertEquals(2, defined.get("medicant_type").getAsInt());
    assertEquals("单位", defined.get("taking_unit").getAsString());
    // The defined medicine keeps the starting dose of 1.0.
    assertEquals(list("自配胰岛素:1.0"), items(server.records(uid, "medication").get(0)));
  }

  @Test
  public void aDoseOfOnlyAPointIsNoDose() throws Exception {
    Activity medicine = openFromAddDialog(loginAsNewUser("13800000804"), R.id.add_medicine);
    tapCommon(medicine, "二甲双胍片");
    // a dose begun with its decimal point, then +
    ((EditText) doseRow(medicine, 0).findViewById(R.id.dose)).setText(".");
    // Tapping + after a lone "." leaves no usable dose, so saving at 439 is refused.
    click(doseRow(medicine, 0), R.id.add);
    click(medicine, R.id.title_save);
    assertEquals("请服用至少一种药物", ShadowToast.getTextOfLatestToast());
    assertFalse(medicine.isFinishing());
  }

  @Test
  public void recordDeletedBeforeItsUploadIsAnsweredStaysDeleted() throws Exception {
    Activity home = loginAsNewUser("13800000806");
    final String uid = server.userIdOf("13800000806");
    Activity medicine = openFromAddDialog(home, R.id.add_medicine);
    tapCommon(medicine, "二甲双胍片");
    // the server answers the upload only after the user has deleted the record
    synchronized( server ){
      click(medicine, R.id.title_save);
      click(home, R.id.home_title_right);
      Activity dataList = AppLauncher.follow(home);
      click(dataList, R.id.medicine_value);
      pick(dataList, R.id.glucose_data_list, 0);
      click(AppLauncher.follow(dataList), R.id.title_delete);
      // The delete is confirmed before the first upload has been answered.
      answer(DialogInterface.BUTTON_POSITIVE);
    }
    // a later record, answered after the first
    medicine = openFromAddDialog(home, R.id.add_medicine);
    tapCommon(medicine, "阿卡波糖片");
    click(medicine, R.id.title_save);
    // The second record being marked uploaded means the first upload's late answer has been
    // handled too.
    waitFor("both uploads answered", new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return server.records(uid, "medication").size() == 2 && MediRecord.getAllMediRecords().get(0).isUploaded();
      }
    });
    // Only the later record remains: the late answer for the deleted record does not bring it
    // back.
    assertEquals(1, MediRecord.getAllMediRecords().size());
  }

  /** Adds a plan from MedicinePlanActivity: time on the wheels, one medicine from the catalogue wheel. */
  private static void addPlan( Activity plans, int hour, int classification, int item ) throws Exception {
    // The title's right-hand text opens a new plan screen.
    click(plans, R.id.home_title_right_text);
    final Activity plan = AppLauncher.follow(plans);
    setTime(plan, hour, 0);
    // The time popup is remembered so that a later, different popup can be recognised as the
    // catalogue.
    final PopupWindow time = popup();
    waitFor("the medicine catalogue", new Callable<Boolean>() {
      @Override
      public Boolean call() {
        // The tap is repeated on each poll until a popup other than the time popup appears, which
        // is when the catalogue is ready.
        click(plan, R.id.add_medicine);
        return popup() != time;
      }
    });
    // Wheels 0 and 1 of the catalogue popup pick the classification and then the medicine within
    // it.
    wheels().get(0).setCurrentItem(classification);
    wheels().get(1).setCurrentItem(item);
    popupButton("确定").performClick();
    click(plan, R.id.title_save);
    assertTrue(plan.isFinishing());
  }

  /** Picks hour and minute on the time wheels the time row opens. */
  private static void setTime( Activity activity, int hour, int minute ) {
    click(activity, R.id.medicine_time_area);
    // In the time popup's view tree, the hour and minute wheels are the fourth and fifth
    // WheelViews, indices 3 and 4.
    wheels().get(3).setCurrentItem(hour);
    wheels().get(4).setCurrentItem(minute);
    popupButton("确定").performClick();
  }

  private static PopupWindow popup() {
    return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
  }

  /**
   * Wheels are collected depth-first, parent before children, so their indices follow the layout
   * order.
   */
  private static List<WheelView> wheels() {
    List<WheelView> wheels = new ArrayList<>();
    collect(popup().getContentView(), WheelView.class, wheels);
    return wheels;
  }

  /**
   * Returns the first TextView in the popup whose text equals the label, and fails with an
   * AssertionError naming the label if there is none.
   */
  private static View popupButton( String label ) {
    List<TextView> texts = new ArrayList<>();
    collect(popup().getContentView(), TextView.class, texts);
    for( TextView t : texts ){
      if( label.equals(t.getText().toString()) ) return t;
    }
    throw new AssertionError("no " + label);
  }

  @SuppressWarnings("unchecked")
  private static <T> void collect( View view, Class<T> type, List<T> into ) {
    if( type.isInstance(view) ) into.add((T) view);
    if( view instanceof ViewGroup ){
      for( int i = 0; i < ((ViewGroup) view).getChildCount(); i++ ) collect(((ViewGroup) view).getChildAt(i), type, into);
    }
  }

  /** Taps an entry of the latest list dialog. */
  private static void choose( String label ) {
    ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    for( int i = 0; i < list.getAdapter().getCount(); i++ ){
      // The loop does not stop at the first hit, so every entry with this label is tapped; the
      // position doubles as the item id.
      if( label.equals(list.getAdapter().getItem(i).toString()) ) list.performItemClick(null, i, i);
    }
  }

  private static Activity openFromAddDialog( Activity home, int id ) {
    click(home, R.id.home_bottom_bar_add);
    // The id selects an entry of the home add dialog, such as add_medicine or add_insulin, and
    // follow returns the activity it starts.
    ShadowDialog.getLatestDialog().findViewById(id).performClick();
    return AppLauncher.follow(home);
  }

  /** Taps the medicine in the common-medicines grid once the server's list has arrived. */
  private static void tapCommon( final Activity medicine, final String name ) throws Exception {
    final ViewGroup grid = (ViewGroup) medicine.findViewById(R.id.usual_medicine);
    waitFor("the common medicines", new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return grid.getChildCount() > 0;
      }
    });
    // Each child whose text matches is tapped; every child is cast to TextView, so any other kind
    // of child would throw.
    for( int i = 0; i < grid.getChildCount(); i++ ){
      if( name.equals(((TextView) grid.getChildAt(i)).getText().toString()) ) grid.getChildAt(i).performClick();
    }
  }

  /** Searches from MedicineActivity; returns SearchMedicineActivity once the server's matches are listed. */
  private static Activity search( Activity medicine, String key ) throws Exception {
    type(medicine, R.id.search_key, key);
    ((EditText) medicine.findViewById(R.id.search_key)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    Intent request = shadowOf(medicine).getNextStartedActivity();
    final Activity search = Robolectric.buildActivity(SearchMedicineActivity.class, request).setup().get();
    final ListView list = (ListView) search.findViewById(R.id.medicine_list);
    waitFor("the search results", new Callable<Boolean>() {
      @Override
      public Boolean call() {
        // The list always ends with the define-your-own row, so more than one row means at least
        // one match has arrived.
        return list.getAdapter().getCount() > 1;
      }
    });
    return search;
  }

  /** Taps a row of a list (negative: counted from the end). */
  private static void pick( Activity activity, int id, int position ) {
    ListView list = (ListView) activity.findViewById(id);
    // A negative position counts back from the end: -1 with five rows becomes 4.
    if( position < 0 ) position += list.getAdapter().getCount();
    list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
  }

  /** The host's part for a finished activity that was started for a result. */
  private static void returnResult( Activity from, Activity to ) {
    // Only a child that has finished may hand back its result code and data.
    assertTrue(from.isFinishing());
    shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
  }

  private static View doseRow( Activity medicine, int index ) {
    // each row is followed by a divider
    return ((ViewGroup) medicine.findViewById(R.id.medicne_dose_list)).getChildAt(index * 2);
  }

  /**
   * Dose rows sit at even child indices, and the trailing parenthesised part is stripped, so
   * "二甲双胍片(0.5g×20片)" becomes "二甲双胍片".
   */
  private static List<String> doseRows( Activity medicine ) {
    List<String> names = new ArrayList<>();
    ViewGroup rows = (ViewGroup) medicine.findViewById(R.id.medicne_dose_list);
    for( int i = 0; i < rows.getChildCount(); i += 2 ){
      names.add(text(rows.getChildAt(i), R.id.medicine_name).replaceAll("\\(.*\\)$", ""));
    }
    return names;
  }

  /**
   * Amounts are read as doubles, so a dose of one becomes the text "二甲双胍片:1.0".
   */
  private static List<String> items( JsonObject record ) {
    List<String> items = new ArrayList<>();
    for( JsonElement item : record.getAsJsonArray("items") ){
      JsonObject m = item.getAsJsonObject();
      items.add(m.get("medicant_name").getAsString() + ":" + m.get("taking_amount").getAsDouble());
    }
    return items;
  }

  private static void answer( int which ) {
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    // AppLauncher.runHost is called after every answer, before the tests look at the screens
    // again.
    AppLauncher.runHost();
  }

  private static void click( View parent, int id ) {
    parent.findViewById(id).performClick();
  }

  private static String text( View parent, int id ) {
    return ((TextView) parent.findViewById(id)).getText().toString();
  }

  /**
   * Builds a mutable list to compare against the list helpers' results with assertEquals.
   */
  private static List<String> list( String... values ) {
    List<String> list = new ArrayList<>();
    for( String v : values ) list.add(v);
    return list;
  }
}
