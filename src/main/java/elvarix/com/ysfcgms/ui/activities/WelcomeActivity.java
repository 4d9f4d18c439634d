/*
 * Startup screen that asks for runtime permissions in a fixed chain, phone, then camera, then
 * coarse and fine location, then storage, and afterwards routes the user on. Each check method
 * either requests its permission and stops, or calls the next check when the permission is already
 * held. onRequestPermissionsResult resumes the chain at the following step. Phone, camera and
 * location denials only show a toast. A storage denial closes the screen. Once storage is held, it
 * starts the log thread, records the app version, and opens PostLoginActivity for a stored
 * logged-in user or LoginActivity otherwise.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.sql.SQLException;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elvarix.com.ysfcgms.R;
import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.Utils.FileUtil;
import elvarix.com.ysfcgms.ZionActivity;
import elvarix.com.ysfcgms.entities.UserProfile;
import elvarix.com.ysfcgms.entities.httpEntities.GlucoseListExchangeEntity;
import elvarix.com.ysfcgms.entities.httpEntities.StartTimeEndTimeContent;
import elvarix.com.ysfcgms.entities.httpEntities.StartTimeEndTimeExchangeEntity;
import elvarix.com.ysfcgms.service.ZionHttpClient;

public class WelcomeActivity extends ZionActivity {
    /**
     * Distinct request codes let onRequestPermissionsResult tell which step of the chain a result
     * belongs to; a result with any other code is ignored.
     */
    private static final int STORAGE_CODE = 111;
    private static final int LOCATION_CODE = 222;
    private static final int CAMERA_CODE = 333;
    private static final int PHONE_CODE = 444;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_login);
        AppConfigUtil.log_d("_wy", "welcome ");
        // Starts the chain; the screen stays on this layout until the storage step finishes.
        initPermissions();
    }

    private void initUser() {
        // Going to PostLoginActivity needs both the logged-in flag and a stored profile row; if
        // either is missing, the user goes to LoginActivity.
        if (AppConfigUtil.getIsLogedIn()) {
            try {
                // queryForId returns null when no row matches the saved user id, which falls
                // through to the login screen.
                UserProfile user = AppConfigUtil.getDatabaseHelper(WelcomeActivity.this).getUserProfileStringDao().queryForId(AppConfigUtil.getPreUserId());
                if (user != null) {
                    // The profile is stored globally before the next screen starts, so later
                    // screens such as the report WebView can read it through getUSERPROFILE.
                    AppConfigUtil.setUSERPROFILE(user);
                    Intent intent = new Intent(this, PostLoginActivity.class);
                    // CLEAR_TASK only takes effect together with NEW_TASK; combined, they empty
                    // the back stack so Back does not return to this screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void initPermissions() {
        checkPhonePermission();
    }

    private void checkPhonePermission() {
        if( ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED ){

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},PHONE_CODE);
        }else {
            checkCameraPermission();
        }
    }

    private void checkCameraPermission() {
        if( ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ){

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},CAMERA_CODE);
        }
        else {
            checkLocationPermission();
        }
    }

    private void checkLocationPermission() {
        // The test is inverted compared with the other checks: it moves on only when both location
        // permissions are held, otherwise it requests both in one call, so the result carries two
        // entries.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            checkStoragePermission();
        }
        else{
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},LOCATION_CODE);
        }
    }

    /**
     * Last step of the chain; its granted branch runs the same startup sequence as the storage
     * result handler.
     */
    private void checkStoragePermission() {
        if( ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ){

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},STORAGE_CODE);
        }
        else{
            // The version is set before initUser navigates, so later screens that read
            // AppConfigUtil.getVersion, such as the report request, already have it.
            FileUtil.startLogThread();
            initVersionUpdateDB();
            initUser();
        }
    }

    public void initVersionUpdateDB(){
        String pkName = this.getPackageName();
        try {
            PackageInfo info = this.getPackageManager().getPackageInfo(
                    pkName, PackageManager.GET_CONFIGURATIONS);
            // On NameNotFoundException the stored version values are left unchanged.
            AppConfigUtil.setVersion(info.versionName);
            AppConfigUtil.setVersionCode(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void test() {
        try {
            StartTimeEndTimeContent stc = new StartTimeEndTimeContent("2016-08-17 00:00:00","2016-08-19 00:00:00");
            StartTimeEndTimeExchangeEntity s_e = new StartTimeEndTimeExchangeEntity(UUID.randomUUID().toString(),0,AppConfigUtil.getVersion(),AppConfigUtil.getUSERPROFILE().getToken(),stc);
            AppConfigUtil.log_d("_wy", "test()" + AppConfigUtil.getGson().toJson(s_e));
            ZionHttpClient service = new ZionHttpClient();
            service.getCGMService().downloadGlucose(s_e).enqueue(new Callback<GlucoseListExchangeEntity>() {
                @Override
                public void onResponse(Call<GlucoseListExchangeEntity> call, Response<GlucoseListExchangeEntity> response) {
                    AppConfigUtil.log_d("_wy", "welcomeActivity download glucose = " + AppConfigUtil.getGson().toJson(response.body()));
                }

                @Override
                public void onFailure(Call<GlucoseListExchangeEntity> call, Throwable t) {
                    AppConfigUtil.log_d("_wy", "welcomeActivity download glucose = onFailure()");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Apart from storage, every branch continues the chain whether or not the permission was
        // granted, so a denial only costs that feature.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PHONE_CODE) {

            // grantResults can be empty if the user dismissed the request; the length check counts
            // that as a denial.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                AppConfigUtil.log_d("wy", "Phone permission has now been granted. Showing preview.");
            } else {

                AppConfigUtil.log_d("wy", "Phone permission was NOT granted.");
                Toast.makeText(this, R.string.permission_not_granted,Toast.LENGTH_SHORT).show();
            }

            checkCameraPermission();
        }
        else if (requestCode == CAMERA_CODE) {

            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                AppConfigUtil.log_d("wy", "CAMERA permission has now been granted. Showing preview.");
            } else {

                AppConfigUtil.log_d("wy", "CAMERA permission was NOT granted.");
                Toast.makeText(this, R.string.permission_not_granted,Toast.LENGTH_SHORT).show();
            }

            checkLocationPermission();
        }
        else if (requestCode == LOCATION_CODE) {

            // Both entries must be granted, matching the two permissions requested together in
            // checkLocationPermission.
            if (grantResults.length == 2
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED)
            {
                AppConfigUtil.log_d("wy", "Location permission has now been granted. Showing preview.");
            }
            else {

                AppConfigUtil.log_d("wy", "Location permission was NOT granted.");
                Toast.makeText(this, R.string.permission_not_granted_location,Toast.LENGTH_SHORT).show();
            }

            checkStoragePermission();
        }
        else if (requestCode == STORAGE_CODE) {

            // Storage is the only required permission: granting it runs startup, and denying it
            // closes the activity without navigating anywhere.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                AppConfigUtil.log_d("wy", "Storage permission has now been granted. Showing preview.");
                FileUtil.startLogThread();
                initVersionUpdateDB();
                initUser();
            } else {

                AppConfigUtil.log_d("wy", "Storage permission was NOT granted.");
                Toast.makeText(this, R.string.permission_not_granted,Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
