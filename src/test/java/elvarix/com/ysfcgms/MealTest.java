/*
 * Records meals end to end under Robolectric against the test server from AppTestBase. A meal
 * screen is opened from the home add dialog or built directly, foods are chosen on
 * ChooseFoodActivity by type tab or by search, each weight is typed into the add dialog, and the
 * meal is saved. Nothing launches child activities here, so the helpers pass them across by hand:
 * openChooseFood builds ChooseFoodActivity from the intent the meal screen started, and done feeds
 * its result back through receiveResult. Uploads and downloads finish later, so every server-side
 * check polls with waitFor instead of asserting right after a click.
 */
package elvarix.com.ysfcgms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import elvarix.com.ysfcgms.entities.Meal;
import elvarix.com.ysfcgms.entities.MealItem;
import elvarix.com.ysfcgms.ui.activities.ChooseFoodActivity;
import elvarix.com.ysfcgms.ui.activities.MealActivity;

/** J15: a meal from the home add dialog, its foods chosen in ChooseFoodActivity, with a photo. */
public class MealTest extends AppTestBase {
  @Test
  public void mealWithTwoFoodsAndPhotoReachesServerAndComesBack() throws Exception {
    // Each test logs in its own phone number and reads that user's server records through the
    // returned id.
    Activity home = loginAsNewUser("13800000701");
    String uid = server.userIdOf("13800000701");
    click(home, R.id.home_bottom_bar_add);
    // The add dialog's meal entry starts MealActivity, and AppLauncher.follow hands back the
    // activity home started.
    ShadowDialog.getLatestDialog().findViewById(R.id.add_meal).performClick();
    Activity meal = AppLauncher.follow(home);
    assertEquals(MealActivity.class, meal.getClass());
    click(meal, R.id.meal_type_lunch);

    Activity choose = openChooseFood(meal);
    // a type page: the second tab (蔬菜类), its first food 菠菜 (24 kcal/100 g)
    RadioGroup tabs = (RadioGroup) choose.findViewById(R.id.food_type_area);
    tabs.check(tabs.getChildAt(1).getId());
    ListView list = (ListView) choose.findViewById(R.id.food_list);
    assertEquals("菠菜", text(list.getAdapter().getView(0, null, list), R.id.food_name));
    // A row on a type page opens the weight dialog when tapped, while a search result at 63 is
    // picked through its choose button.
    list.performItemClick(null, 0, 0);
    // 250 g at 24 kcal per 100 g gives 250 × 24 / 100 = 60 kcal, the figure checked at 70.
    addWeight("250");
    // a search: the exact match 牛奶 (54 kcal/100 g) comes first
    search(choose, "牛奶");
    list.getAdapter().getView(0, null, list).findViewById(R.id.choose).performClick();
    // 200 g of 牛奶 at 54 kcal per 100 g gives 108 kcal.
    addWeight("200");
    done(meal, choose);

    ViewGroup items = (ViewGroup) meal.findViewById(R.id.meal_item_list);
    // Items are listed in the order they were chosen: the type-page pick first, then the searched
    // one.
    assertEquals(2, items.getChildCount());
    assertEquals("菠菜/250克", text(items.getChildAt(0), R.id.meal_item_food_description));
    assertEquals("60大卡", text(items.getChildAt(0), R.id.meal_item_energy));
    assertEquals("108大卡", text(items.getChildAt(1), R.id.meal_item_energy));
    // Only the food picked from a search leaves a food_query record, so two foods yield one; the
    // tests that pick only from type pages or add an unknown name expect none.
    waitFor("the search's choice on the server", () -> server.records(uid, "food_query").size() == 1);

    // The photo is attached before saving so that the upload carries it in meal_pics.
    pickPhoto(meal);
    click(meal, R.id.title_save);
    // Saving finishes the screen at once, while the upload is answered later, hence the wait that
    // follows.
    assertTrue(meal.isFinishing());
    // The local send flag is checked together with the server record, so the later reads see the
    // meal as both stored and acknowledged.
    waitFor("the meal on the server and marked sent", () -> server.records(uid, "meal").size() == 1
        && Meal.getAllMeals().get(0).getIsSend());
    JsonObject sent = server.records(uid, "meal").get(0);
    // The lunch button is sent as meal_type 2.
    assertEquals(2, sent.get("meal_type").getAsInt());
    assertEquals(2, sent.getAsJsonArray("meal_items").size());
    // The meal's energy is the sum of its items: 60 + 108 = 168.
    assertEquals(168.0, sent.get("energy").getAsDouble(), 1e-9);
    String url = sent.getAsJsonArray("meal_pics").get(0).getAsString();
    Meal saved = Meal.getAllMeals().get(0);
    assertEquals(168.0, saved.getEnergy(), 1e-9);
    File photo = new File(saved.getPicFileList().get(0));
    // The file kept on the device and the one the server stores under the returned URL hold the
    // same bytes.
    assertArrayEquals(Files.readAllBytes(photo.toPath()), server.file(url));

    // a fresh install (new process, no database, settings or photos): the login pulls it back
    assertTrue(photo.delete());
    loginOnNewPhone("13800000701");
    List<Meal> meals = Meal.getAllMeals();
    assertEquals(1, meals.size());
    assertEquals(168.0, meals.get(0).getEnergy(), 1e-9);
    final File pulled = new File(meals.get(0).getPicFileList().get(0));
    final byte[] expected = server.file(url);
    // Waiting for the full length keeps the byte comparison from reading a partly written file.
    waitFor("Ion to fetch the photo", () -> pulled.exists() && pulled.length() == expected.length);
    assertArrayEquals(expected, Files.readAllBytes(pulled.toPath()));
  }

  @Test
  public void mealSavedThisSessionIsDeletedFromTheDataList() throws Exception {
    Activity home = loginAsNewUser("13800000704");
    String uid = server.userIdOf("13800000704");
    click(home, R.id.home_bottom_bar_add);
    ShadowDialog.getLatestDialog().findViewById(R.id.add_meal).performClick();
    Activity meal = AppLauncher.follow(home);
    // This meal is a supper with a single 200 g 牛奶 item.
    click(meal, R.id.meal_type_supper);
    Activity choose = openChooseFood(meal);
    search(choose, "牛奶");
    ListView foods = (ListView) choose.findViewById(R.id.food_list);
    foods.getAdapter().getView(0, null, foods).findViewById(R.id.choose).performClick();
    addWeight("200");
    done(meal, choose);
    click(meal, R.id.title_save);
    // only a meal marked sent is deleted on the server too
    waitFor("the meal on the server and marked sent", () -> server.records(uid, "meal").size() == 1
        && Meal.getAllMeals().get(0).getIsSend());
    // The meal_duid names the meal on the server and locally, where getMealFromId looks it up at
    // 133.
    String duid = server.records(uid, "meal").get(0).get("meal_duid").getAsString();

    // 饮食 in the data list; the meal opened from there is deleted
    click(home, R.id.home_title_right);
    Activity dataList = AppLauncher.follow(home);
    // The meal_value filter lists only meals, and the single saved meal gives one row.
    click(dataList, R.id.meal_value);
    ListView rows = (ListView) dataList.findViewById(R.id.glucose_data_list);
    assertEquals(1, rows.getAdapter().getCount());
    rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
    Activity edit = AppLauncher.follow(dataList);
    click(edit, R.id.title_delete);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppLauncher.runHost();
    assertTrue(edit.isFinishing());
    // Deletion must reach both sides: no meal record on the server and no local meal with that
    // duid.
    waitFor("the deletion on the server", () -> server.records(uid, "meal").isEmpty() && Meal.getMealFromId(duid) == null);
  }

  @Test
  public void unknownFoodIsAddedWithNoEnergy() throws Exception {
    loginAsNewUser("13800000702");
    String uid = server.userIdOf("13800000702");
    // The meal screen is built directly, bypassing the home dialog; the login still supplies the
    // user whose records are read.
    Activity meal = Robolectric.buildActivity(MealActivity.class).setup().get();
    click(meal, R.id.meal_type_snack);
    Activity choose = openChooseFood(meal);
    search(choose, "螺蛳粉");
    ListView list = (ListView) choose.findViewById(R.id.food_list);
    // For a name with no match, the list's first view offers that name itself as a new food.
    View header = list.getAdapter().getView(0, null, list);
    assertEquals("螺蛳粉", text(header, R.id.food_name));
    header.findViewById(R.id.choose).performClick();
    TextView perEnergy = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.food_per_energy);
    // The add dialog shows this text in place of an energy per 100 g for a food outside the
    // library.
    assertEquals("尚未收录在食物库", perEnergy.getText().toString());
    addWeight("300");
    done(meal, choose);
    click(meal, R.id.title_save);
    waitFor("the meal on the server", () -> server.records(uid, "meal").size() == 1);
    MealItem item = Meal.getAllMeals().get(0).getMeal_items().get(0);
    assertEquals("螺蛳粉", item.getFood_name());
    // An added unknown food has an empty food_duid and contributes no energy, and it leaves no
    // food_query record on the server.
    assertEquals("", item.getFood_duid());
    assertEquals(0.0, Meal.getAllMeals().get(0).getEnergy(), 0);
    assertEquals(0, server.records(uid, "food_query").size());
  }

  @Test
  public void searchAfterANoResultSearchAndAPointAsWeight() throws Exception {
    loginAsNewUser("13800000705");
    Activity meal = Robolectric.buildActivity(MealActivity.class).setup().get();
    Activity choose = openChooseFood(meal);
    search(choose, "螺蛳粉");
    // the header offering to add 螺蛳粉 goes with its search
    search(choose, "牛奶");
    ListView list = (ListView) choose.findViewById(R.id.food_list);
    // After the second search the header from the first is gone, and position 0 is the 牛奶 match.
    assertEquals(0, list.getHeaderViewsCount());
    list.getAdapter().getView(0, null, list).findViewById(R.id.choose).performClick();
    // a weight begun with its decimal point
    addWeight(".");
    // A lone "." counts as no weight: the dialog stays open, its nutrition table still at the 100
    // g default, and a toast asks for a weight.
    TextView table = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.nutrition_table_title);
    assertEquals("营养表(100克)", table.getText().toString());
    assertEquals("请输入食物重量", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void emptySearchKeepsTheTypeListAndAnEditedFoodKeepsItsType() throws Exception {
    loginAsNewUser("13800000706");
    String uid = server.userIdOf("13800000706");
    Activity meal = Robolectric.buildActivity(MealActivity.class).setup().get();
    click(meal, R.id.meal_type_lunch);
    Activity choose = openChooseFood(meal);
    RadioGroup tabs = (RadioGroup) choose.findViewById(R.id.food_type_area);
    tabs.check(tabs.getChildAt(1).getId());
    // 搜索 with no name leaves the type page and its 更多 row
    click(choose, R.id.search);
    assertEquals("请输入待搜索的食物名称", ShadowToast.getTextOfLatestToast());
    ListView list = (ListView) choose.findViewById(R.id.food_list);
    // The 更多 row is the list's single footer, so the type page is still showing.
    assertEquals(1, list.getFooterViewsCount());
    // Position 0 on the second tab is 菠菜, as the first test checks.
    list.performItemClick(null, 0, 0);
    addWeight("250");
    // 菠菜 (蔬菜类) edited while 谷薯类 is shown
    tabs.check(tabs.getChildAt(0).getId());
    ((ViewGroup) choose.findViewById(R.id.chosen_food_area)).getChildAt(0).performClick();
    // The new weight replaces the old one instead of adding to it, so the server sees 300 rather
    // than 550.
    addWeight("300");
    done(meal, choose);
    click(meal, R.id.title_save);
    waitFor("the meal on the server", () -> server.records(uid, "meal").size() == 1);
    JsonObject item = server.records(uid, "meal").get(0).getAsJsonArray("meal_items").get(0).getAsJsonObject();
    assertEquals(300.0, item.get("food_weight").getAsDouble(), 0);
    // The item keeps type id 2 from the tab it was picked on, not the type of the first tab being
    // shown when it was edited.
    assertEquals(2, item.get("food_type_id").getAsInt());
    assertEquals(0, server.records(uid, "food_query").size());
  }

  @Test
  public void emptyMealIsRefused() throws Exception {
    loginAsNewUser("13800000703");
    Activity meal = Robolectric.buildActivity(MealActivity.class).setup().get();
    click(meal, R.id.meal_type_breakfast);
    // A meal with no items is refused with a toast; the screen stays open and nothing is stored.
    click(meal, R.id.title_save);
    assertEquals("请添加就餐内容", ShadowToast.getTextOfLatestToast());
    assertFalse(meal.isFinishing());
    assertEquals(0, Meal.getAllMeals().size());
  }

  /**
   * Taps food_add_more and builds ChooseFoodActivity from the intent the meal screen started. It
   * then waits until a type tab is checked, which happens once the food types have loaded; -1
   * means none is checked yet.
   */
  private static Activity openChooseFood( Activity meal ) throws Exception {
    click(meal, R.id.food_add_more);
    Intent started = shadowOf(meal).getNextStartedActivity();
    final Activity choose = Robolectric.buildActivity(ChooseFoodActivity.class, started).setup().get();
    waitFor("the food types", () -> ((RadioGroup) choose.findViewById(R.id.food_type_area)).getCheckedRadioButtonId() != -1);
    return choose;
  }

  /** Types the text, taps 搜索 and waits for the answer. */
  private static void search( Activity choose, String name ) throws Exception {
    final ListView list = (ListView) choose.findViewById(R.id.food_list);
    type(choose, R.id.search_key, name);
    click(choose, R.id.search);
    // The list is polled until its first row names the searched food, which holds both for an
    // exact match and for the header offered for an unknown name.
    waitFor("the search answer", () -> list.getAdapter().getCount() > 0
        && name.equals(text(list.getAdapter().getView(0, null, list), R.id.food_name)));
  }

  /** Types a weight into the add dialog and taps 添加. */
  private static void addWeight( String grams ) {
    // The latest dialog is taken to be the weight dialog opened by the pick just before.
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((TextView) dialog.findViewById(R.id.food_weight)).setText(grams);
    dialog.findViewById(R.id.add).performClick();
  }

  /** Taps 完成 and hands ChooseFoodActivity's result to the meal screen. */
  private static void done( Activity meal, Activity choose ) {
    click(choose, R.id.done);
    // ChooseFoodActivity's own intent stands in for the request when its result code and data are
    // delivered to the meal screen.
    shadowOf(meal).receiveResult(choose.getIntent(), shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
  }

  /** Taps the first photo slot, picks 从相册中选择 and plays the gallery: a JPEG file's URI. */
  private static void pickPhoto( Activity meal ) throws Exception {
    click(meal, R.id.i0);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
    Intent gallery = shadowOf(meal).getNextStartedActivity();
    assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
    File picture = new File(meal.getCacheDir(), "gallery.jpg");
    // A real 64×48 JPEG is written to the cache directory, and its file URI becomes the gallery's
    // RESULT_OK answer.
    ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picture);
    shadowOf(meal).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
  }

  private static String text( View view, int id ) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }
}
