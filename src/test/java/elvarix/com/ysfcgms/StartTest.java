/*
 * Starts WelcomeActivity directly under RobolectricTestRunner and follows the activities it starts
 * with AppLauncher.follow. The first test grants every permission AppLauncher lists and expects
 * LoginActivity when nobody is logged in. The second grants all but storage and answers the
 * storage request with a denial. The third sets the database back to schema 12 and reuses the
 * first test as the start that must upgrade it.
 */
package elvarix.com.ysfcgms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.ui.activities.LoginActivity;
import elvarix.com.ysfcgms.ui.activities.WelcomeActivity;

/** J1: the start, as AppLauncher runs it, the launcher's refusal path and a start over an older database. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Test
  public void everyPermissionGrantedReachesLoginWhenNobodyIsLoggedIn() {
    // With every permission granted, Welcome has nothing to ask, so the chain runs straight on.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppLauncher.PERMISSIONS);
    Activity last = AppLauncher.follow(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
    assertEquals(LoginActivity.class, last.getClass());
  }

  @Test
  public void refusingStorageEndsWelcomeWithItsToast() {
    // Storage is the one permission left out, so it must be the first one Welcome asks for.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
        Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    String[] asked = shadowOf(welcome).getLastRequestedPermission().requestedPermissions;
    assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
    welcome.onRequestPermissionsResult(shadowOf(welcome).getLastRequestedPermission().requestCode, asked,
        new int[]{PackageManager.PERMISSION_DENIED});
    assertTrue(welcome.isFinishing());
    assertEquals(welcome.getString(R.string.permission_not_granted), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void startOverSchema12GivesTheRecordTablesTheirRemark() {
    Application app = RuntimeEnvironment.getApplication();
    // Drops the cached helper, so getDatabaseHelper opens the database afresh.
    OpenHelperManager.setHelper(null);
    SQLiteDatabase db = AppConfigUtil.getDatabaseHelper(app).getWritableDatabase();
    // the tables as schema 12 had them: no examination table yet, no remark on the records
    String[] records = {"Glucose_table", "Meal_Table", "MediRecord_Table", "BloodPressure_table"};
    db.execSQL("DROP TABLE Examine_Table");
    for( String table : records ) db.execSQL("ALTER TABLE " + table + " DROP COLUMN remark");
    // The next open then sees version 12 and has to upgrade from there.
    db.setVersion(12);
    AppConfigUtil.getDatabaseHelper(app).close();
    // Closing and forgetting the helper makes the start below open the database again and run the
    // upgrade.
    OpenHelperManager.setHelper(null);
    everyPermissionGrantedReachesLoginWhenNobodyIsLoggedIn();
    db = AppConfigUtil.getDatabaseHelper(app).getReadableDatabase();
    // The query throws if the remark column is missing; the cursor is closed only to release it.
    for( String table : records ) db.rawQuery("SELECT remark FROM " + table, null).close();
  }
}
