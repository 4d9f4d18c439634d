package elvarix.com.ysfcgms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import elvarix.com.ysfcgms.ui.activities.LoginActivity;
import elvarix.com.ysfcgms.ui.activities.WelcomeActivity;

/** J1: the start, as AppLauncher runs it, and the launcher's refusal path. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Test
  public void everyPermissionGrantedReachesLoginWhenNobodyIsLoggedIn() {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppLauncher.PERMISSIONS);
    Activity last = AppLauncher.follow(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
    assertEquals(LoginActivity.class, last.getClass());
  }

  @Test
  public void refusingStorageEndsWelcomeWithItsToast() {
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
}
