/*
 * Keeps process-wide app state in static fields and provides a few small helpers. The login flag,
 * previous user id, server choice and in-progress OGM record go through the SharedPreferences
 * opened by init, so init must run before any of those accessors. The OGM record is also cached in
 * memory and stored as JSON written by mGson. The profile, Bluetooth service, link flag, chosen
 * date and versions live only in fields. The list helpers work on IEntity lists that are kept
 * newest-first by time and matched by duid, ignoring case.
 */
package elvarix.com.ysfcgms.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.Calendar;
import java.util.List;

import elvarix.com.ysfcgms.entities.DatabaseOpenHelperZion;
import elvarix.com.ysfcgms.entities.MedicineBase;
import elvarix.com.ysfcgms.entities.UserProfile;
import elvarix.com.ysfcgms.entities.interfaces.IEntity;
import elvarix.com.ysfcgms.entities.libre.LibreRecord;
import elvarix.com.ysfcgms.service.BluetoothLeService;

/**
 * 应用全局状态及常用工具。登录状态、上次登录的用户、服务器选择和进行中的OGM记录保存在
 * SharedPreferences 中，重启后仍在；其余状态只在内存中。
 */
public class AppConfigUtil {
    private static final String PREFS_NAME = "ysfcgms_config";
    private static final String KEY_IS_LOGED_IN = "is_loged_in";
    private static final String KEY_PRE_USER_ID = "pre_user_id";
    private static final String KEY_IS_RELEASE_SERVER = "is_release_server";
    private static final String KEY_OGM_RECORD = "ogm_record";

    private static Context mContext;
    private static SharedPreferences mPreferences;
    /**
     * Dates in the stored OGM record JSON are written and read back with this one pattern, so
     * records saved under a different pattern would no longer parse.
     */
    private static Gson mGson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();

    private static UserProfile mUserProfile;
    private static LibreRecord mOGMRecord;
    private static BluetoothLeService mBlueToothService;
    private static boolean mIsDeviceLinked = false;
    private static Calendar mChosenDate = Calendar.getInstance();
    private static String mVersion;
    /**
     * Also the SQLite schema version; the manifest's versionCode until WelcomeActivity sets it.
     */
    private static int mVersionCode = 38;

    /**
     * 由 ZionApplication.onCreate 调用：保存应用上下文并打开配置。内存中的状态回到进程启动时的值。
     *
     * @param context
     */
    public static void init(Context context) {
        // The application context is kept rather than the caller's, so this static field does not
        // hold on to an activity.
        mContext = context.getApplicationContext();
        mPreferences = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mUserProfile = null;
        // Clearing the cache makes the next getOGMRecord read the record from the preferences
        // again.
        mOGMRecord = null;
        mIsDeviceLinked = false;
        mChosenDate = Calendar.getInstance();
    }

    public static Context getApplicationContext() {
        return mContext;
    }

    public static void log_d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static Gson getGson() {
        return mGson;
    }

    public static DatabaseOpenHelperZion getDatabaseHelper(Context context) {
        return OpenHelperManager.getHelper(context, DatabaseOpenHelperZion.class);
    }

    public static void releaseDatabaseHelper() {
        OpenHelperManager.releaseHelper();
    }

    public static UserProfile getUSERPROFILE() {
        return mUserProfile;
    }

    public static void setUSERPROFILE(UserProfile userProfile) {
        mUserProfile = userProfile;
    }

    public static boolean getIsLogedIn() {
        // Returns false when the key was never written, so a fresh install starts logged out.
        return mPreferences.getBoolean(KEY_IS_LOGED_IN, false);
    }

    /**
     * 登录成功时调用
     */
    public static void setIsLogedIn() {
        mPreferences.edit().putBoolean(KEY_IS_LOGED_IN, true).apply();
    }

    /**
     * 退出登录（如令牌失效）
     */
    public static void setLogOutStatus() {
        mPreferences.edit().putBoolean(KEY_IS_LOGED_IN, false).apply();
    }

    public static String getPreUserId() {
        // Returns null until some user has logged in and been stored here.
        return mPreferences.getString(KEY_PRE_USER_ID, null);
    }

    public static void setmPreUserId(String preUserId) {
        mPreferences.edit().putString(KEY_PRE_USER_ID, preUserId).apply();
    }

    /**
     * 默认使用正式服务器；登录页连点7次切换
     */
    public static boolean getIsReleaseServer() {
        return mPreferences.getBoolean(KEY_IS_RELEASE_SERVER, true);
    }

    public static void setIsReleaseServer(boolean isReleaseServer) {
        mPreferences.edit().putBoolean(KEY_IS_RELEASE_SERVER, isReleaseServer).apply();
    }

    /**
     * 进行中的OGM记录，没有时为null
     */
    public static LibreRecord getOGMRecord() {
        // The first call after init parses the stored JSON and caches it. Later calls return the
        // cached object. When nothing is stored, the cache stays null and every call checks the
        // preferences again.
        if (mOGMRecord == null) {
            String json = mPreferences.getString(KEY_OGM_RECORD, null);
            if (json != null) {
                mOGMRecord = mGson.fromJson(json, LibreRecord.class);
            }
        }
        return mOGMRecord;
    }

    public static void setOGMRecord(LibreRecord record) {
        // The memory cache and the preferences are updated together. apply() writes
        // asynchronously, but reads in this process see the new value at once through the cache.
        mOGMRecord = record;
        if (record == null) {
            // The key is removed rather than stored as null, so after a restart getOGMRecord also
            // returns null.
            mPreferences.edit().remove(KEY_OGM_RECORD).apply();
        } else {
            mPreferences.edit().putString(KEY_OGM_RECORD, mGson.toJson(record)).apply();
        }
    }

    public static boolean getIsDeviceLinked() {
        return mIsDeviceLinked;
    }

    public static void setIsDeviceLinked(boolean isDeviceLinked) {
        mIsDeviceLinked = isDeviceLinked;
    }

    /**
     * 首页选择的日期，默认为现在
     */
    public static Calendar getChosenDate() {
        // This returns the shared Calendar itself, so a caller that changes it changes the chosen
        // date for every other reader.
        return mChosenDate;
    }

    public static void setChosenDate(Calendar chosenDate) {
        mChosenDate = chosenDate;
    }

    public static String getVersion() {
        return mVersion;
    }

    public static void setVersion(String version) {
        mVersion = version;
    }

    public static int getVersionCode() {
        return mVersionCode;
    }

    public static void setVersionCode(int versionCode) {
        mVersionCode = versionCode;
    }

    /**
     * 正在运行的蓝牙服务，未运行时为null
     */
    public static BluetoothLeService getBlueToothService() {
        return mBlueToothService;
    }

    /**
     * 由 BluetoothLeService 自己调用：创建时传入自身，销毁时传入null
     */
    public static void setBlueToothService(BluetoothLeService service) {
        mBlueToothService = service;
    }

    public static void startBlueToothService(Context context) {
        // The service registers itself through setBlueToothService in its own onCreate, so
        // getBlueToothService stays null until that has run.
        Intent intent = new Intent(context, BluetoothLeService.class);
        context.startService(intent);
    }

    /**
     * 按duid从列表中删除
     */
    public static <T extends IEntity> void removeFromIEntityList(List<T> list, T entity) {
        // Only the first entry whose duid matches, ignoring case, is removed, and then the method
        // returns.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getDuid().equalsIgnoreCase(entity.getDuid())) {
                list.remove(i);
                return;
            }
        }
    }

    /**
     * 列表按时间从新到旧排列，插入到第一个比它旧的记录之前
     */
    public static <T extends IEntity> void insertIntoEntityList(List<T> list, T entity) {
        int i = 0;
        // This skips every entry at least as new as the one being inserted. For example, with
        // times [300, 200, 100], inserting 200 passes 300 and 200 and goes in at index 2, before
        // 100. An empty list gets it at index 0.
        while (i < list.size() && list.get(i).getTime() >= entity.getTime()) {
            i++;
        }
        list.add(i, entity);
    }

    /**
     * 按药物id查找，不存在返回-1
     */
    public static int indexInMBList(List<? extends MedicineBase> list, MedicineBase medicine) {
        for (int i = 0; i < list.size(); i++) {
            // Returns the index of the first entry whose medicant_id matches, ignoring case.
            if (list.get(i).getMedicant_id().equalsIgnoreCase(medicine.getMedicant_id())) {
                return i;
            }
        }
        return -1;
    }

    public static int getDisplayWidthPixel() {
        return mContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Returns false when there is no active network at all, as well as when it is not
        // connected.
        return info != null && info.isConnected();
    }
}
