/*
 * Builds Retrofit clients for the app's back-end services and holds one static listener for login
 * results. Each getter creates a fresh Retrofit from one of four builders. The main API and device
 * API builders pick their base from AppConfigUtil.getIsReleaseServer() at call time, the login
 * builder uses a fixed OAuth host, and the log builder adds 60-second timeouts. serverOr lets one
 * system property override every base. The notify methods forward login outcomes to whichever
 * listener registerWXCallback last stored, and do nothing when none is stored.
 */
package elvarix.com.ysfcgms.service;

import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.entities.httpEntities.wxHttpEntities.RequireAccessTokenDown;
import elvarix.com.ysfcgms.entities.httpEntities.wxHttpEntities.RequireUserInfoDown;
import elvarix.com.ysfcgms.service.callback.onWXResultReceived;

public class ZionHttpClient {

    /**
     * Being static, one listener is shared by the whole process, and registering again replaces
     * the earlier one.
     */
    public static onWXResultReceived mWxCallback;

    public static int REGISTER = 60;
    public static int LOGIN = 61;
    public static int GET_USER_INFO = 64;
    public static int UPDATE_USER_INFO = 63;
    public static int WEIXIN_LOGIN = 68;
    public static int WEIXIN_BIND = 69;

    public static int REQUIRE_AUTHCODE = 600;
    public static int VERIFY_AUTHCODE = 601;

    private static final String URL_BASE_TEST = "http://api.test.example";
    private static final String URL_BASE_RELEASE = "http://203.0.113.10:9000";

    // The setting ysfcgms.server (a base URL), when set, replaces every base URL below.
    public static String serverOr(String url){
        // The property is read on every call, so setting it changes only the Retrofits built
        // afterwards.
        String server = System.getProperty("ysfcgms.server");
        return server == null ? url : server;
    }
    private Retrofit getRetrofit() {

        BooleanSerializer mBooleanSerializer = new BooleanSerializer();
        // The pattern governs how Date fields are written and read in JSON bodies; it carries no
        // zone offset, so the device's default zone is used both ways.
        GsonConverterFactory converterFactory = GsonConverterFactory.create(
                new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create());

        // The release flag is read each time a Retrofit is built, so changing it affects only
        // services obtained afterwards.
        String url = AppConfigUtil.getIsReleaseServer() ? URL_BASE_RELEASE : URL_BASE_TEST;
        // No client is set, so Retrofit uses a default OkHttp client with default timeouts.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(serverOr(url))
                .addConverterFactory(converterFactory)
                .build();

        return retrofit;
    }

    /**
     * Every getter builds a new Retrofit and proxy on each call, and a caller that keeps the
     * returned service keeps the base chosen at that moment.
     */
    public LoginService getLoginService(){
        Retrofit retrofit = getRetrofit();
        LoginService mLoginService = retrofit.create(LoginService.class);
        return mLoginService;
    }

    public CGMService getCGMService(){
        Retrofit retrofit = getRetrofit();
        CGMService mCGMService = retrofit.create(CGMService.class);
        return mCGMService;
    }

    public SportService getSportService(){
        Retrofit retrofit = getRetrofit();
        SportService mSportService = retrofit.create(SportService.class);
        return mSportService;
    }

    public MealService getMealService(){
        Retrofit retrofit = getRetrofit();
        MealService mMealService = retrofit.create(MealService.class);
        return mMealService;
    }

    public MedicineService getMedicineService(){
        Retrofit retrofit = getRetrofit();
        MedicineService mMedicineService = retrofit.create(MedicineService.class);
        return mMedicineService;
    }

    public BloodPressureService getBloodPressureService(){
        Retrofit retrofit = getRetrofit();
        BloodPressureService mBloodPressureService = retrofit.create(BloodPressureService.class);
        return mBloodPressureService;
    }

    public ExamineService getExamineService(){
        Retrofit retrofit = getRetrofit();
        ExamineService mExamineService = retrofit.create(ExamineService.class);
        return mExamineService;
    }



    private static final String DEVICE_URL_BASE_TEST = "http://device.test.example:8081";

    private static final String DEVICE_URL_BASE_RELEASE = "http://device.release.example:8081";
    private Retrofit getEquipmentRetrofit() {

        BooleanSerializer mBooleanSerializer = new BooleanSerializer();
        GsonConverterFactory converterFactory = GsonConverterFactory.create(
                new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create());

        // Mirrors getRetrofit with the device hosts, so the same release flag switches both API
        // sets together.
        String url = AppConfigUtil.getIsReleaseServer() ? DEVICE_URL_BASE_RELEASE : DEVICE_URL_BASE_TEST;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(serverOr(url))
                .addConverterFactory(converterFactory)
                .build();

        return retrofit;
    }


    public EquipmentService getEquipmentService() {

        Retrofit retrofit = getEquipmentRetrofit();
        EquipmentService mEquipmentService = retrofit.create(EquipmentService.class);
        return mEquipmentService;
    }


    private Retrofit getWXRetrofit() {
        // No date format is set here, unlike the other builders.
        GsonConverterFactory converterFactory = GsonConverterFactory.create(
                new GsonBuilder()
                        .create());

        // The override replaces only the host part here, and "/sns/" is still appended. That
        // suffix gives Retrofit the trailing slash a base URL needs and the prefix under which
        // WXLoginService's relative path resolves.
        String url =serverOr("https://api.weixin.qq.com") + "/sns/";
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(converterFactory)
                .build();

        return retrofit;
    }



    public WXLoginService getWXLoginService(){
        Retrofit retrofit = getWXRetrofit();
        WXLoginService mWXLoginService = retrofit.create(WXLoginService.class);
        return mWXLoginService;
    }

    public static void registerWXCallback(onWXResultReceived mCallback) {
        mWxCallback = mCallback;
    }
    public static void unregisterWXCallback() {
        mWxCallback = null;
    }
    /**
     * Each notify method passes its arguments through unchanged, and with no listener registered
     * the result is dropped.
     */
    public static void notifyAccessTokenReceived(boolean isOK, RequireAccessTokenDown result){
        if(mWxCallback!=null){
            mWxCallback.onAccessTokenReceived(isOK,result);
        }
    }
    public static void notifyUserInfoReceived(boolean isOK, RequireUserInfoDown result){
        if(mWxCallback!=null){
            mWxCallback.onUserInfoReceived(isOK,result);
        }
    }
    public static void notifySendToWXResultReceived(boolean isOK){
        if(mWxCallback!=null){
            mWxCallback.onSendToWXResultReceived(isOK);
        }
    }


    private Retrofit getLogRetrofit() {
        GsonConverterFactory converterFactory = GsonConverterFactory.create(
                new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .create());

        // Connect, read and write each get 60 seconds, for the file uploads and report downloads
        // made through the services below.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60,TimeUnit.SECONDS)
                .writeTimeout(60,TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(serverOr("http://203.0.113.10:8085"))
                .client(client)
                .addConverterFactory(converterFactory)
                .build();

        return retrofit;
    }

    /**
     * uploadFile, uploadLibre and getGoalService all share this builder, so all three get the
     * longer timeouts and the same overridable base.
     */
    public UploadLogService uploadFile() {
        return getLogRetrofit().create(UploadLogService.class);
    }
    public UploadLibreService uploadLibre() {
        return getLogRetrofit().create(UploadLibreService.class);
    }


    public GoalService getGoalService() {
        Retrofit retrofit = getLogRetrofit();
        GoalService mGoalService = retrofit.create(GoalService.class);
        return mGoalService;
    }

}
