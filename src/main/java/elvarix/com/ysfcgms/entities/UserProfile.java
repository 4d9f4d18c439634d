/*
 * Holds the signed-in user's record: identity and login tokens, health profile fields, and IoT
 * connection settings. ORMLite persists it and Gson serializes it. The photo methods keep one
 * ImgEntity row per user with the image file on disk, and can push the image to the server through
 * a Retrofit updateUserInfo call. Transient lists are loaded lazily from the database and cached
 * on the instance. getLatestGlucose merges the newest averaged reading with the newest self-test
 * reading. The two medication methods match today's plan times against a given moment within a
 * 30-minute window. Many queries filter by AppConfigUtil.getUSERPROFILE()'s user_id rather than
 * this instance's, so they depend on that global profile being set.
 */
package elvarix.com.ysfcgms.entities;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.Utils.CameraUtil;
import elvarix.com.ysfcgms.Utils.DateTimeUtil;
import elvarix.com.ysfcgms.Utils.FileUtil;
import elvarix.com.ysfcgms.entities.device.AverageGlucose;
import elvarix.com.ysfcgms.entities.device.IValueString;
import elvarix.com.ysfcgms.entities.device.MoniteringRecord;
import elvarix.com.ysfcgms.entities.httpEntities.UpdateUserInfoHttpExchangeDownEntity;
import elvarix.com.ysfcgms.entities.httpEntities.UpdateUserInfoHttpExchangeUpEntity;
import elvarix.com.ysfcgms.service.ZionHttpClient;

@DatabaseTable(tableName = "UserProfile_table")
public class UserProfile {

    // tags for deserialization
    public static String username_tag = "username";
    public static String password_tag = "password";
    public static String token_tag = "token";
    public static String deviceToken_tag = "deviceToken";
    public static String user_id_tag = "user_id";
    public static String photo_tag = "photo";
    public static String diabetesType_tag = "diabetesType";
    public static String firstDiagnosedDate_tag = "firstDiagnosedDate";
    public static String height_tag = "height";
    public static String weight_tag = "weight";
    public static String birthday_tag = "birthday";
    public static String location_tag = "location";
    public static String sex_tag = "sex";
    public static String mobileNumber_tag = "mobileNumber";
    public static String membername_tag = "membername";
    public static String doctor_duid_tag = "doctor_duid";
    public static String sport_level_tag = "sport_level";
    public static String weixinOpenId_tag = "weixinOpenId";
    public static String openId_tag = "openId";
    public static String unionId_tag = "unionId";
    public static String access_token_tag = "access_token";
    public static String refresh_token_tag = "refresh_token";

    /**
     * Primary key that cannot be null, so it must be set before saveToDB, whose createOrUpdate
     * matches rows on it.
     */
    @Expose(serialize = true)
    @DatabaseField(canBeNull = false, id = true)
    private String user_id;

    @DatabaseField
    @Expose(serialize = true)
    private String username;
    @Expose(serialize = false)
    private String password;
    @DatabaseField
    @Expose(serialize = true)
    private String token;

    @DatabaseField
    @Expose(serialize = true)
    private String deviceToken;

    @DatabaseField
    @Expose(serialize = true)
    private String photo;
    /**
     * Column-backed JSON text of the complications list below, which has no column of its own.
     * setComplications writes both, and getComplication parses this text on first use.
     */
    @DatabaseField
    @Expose(serialize = false)
    private String complicationsString;
    @Expose(serialize = true)
    private List<Integer> complications;
    @DatabaseField
    @Expose(serialize = true)
    private String diabetesType;
    @DatabaseField
    @Expose(serialize = true)
    private String firstDiagnosedDate;
    @DatabaseField
    @Expose(serialize = true)
    private String height;
    @DatabaseField
    @Expose(serialize = true)
    private String weight;
    @DatabaseField
    @Expose(serialize = true)
    private String birthday;
    /**
     * ORMLite stores only the Location's id here. foreignAutoCreate inserts a Location that has no
     * id yet, and foreignAutoRefresh loads the full Location when the profile is read.
     */
    @Expose(serialize = true)
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private Location location;
    @DatabaseField
    @Expose(serialize = true)
    private String sex;
    /**
     * Unique column: saving a second profile with the same non-null number fails with an
     * SQLException, which saveToDB only prints.
     */
    @DatabaseField(unique = true)
    @Expose(serialize = true)
    private String mobileNumber;
    @DatabaseField
    @Expose(serialize = true)
    private String membername;
    @DatabaseField
    @Expose(serialize = true)
    private String doctor_duid;
    @DatabaseField
    @Expose(serialize = true)
    private String sport_level;
    @DatabaseField
    @Expose(serialize = true)
    private String weixinOpenId;
    @DatabaseField
    @Expose(serialize = true)
    private String openId;
    @DatabaseField
    @Expose(serialize = true)
    private String unionId;
    @DatabaseField
    @Expose(serialize = true)
    private String access_token;
    @DatabaseField
    @Expose(serialize = true)
    private String refresh_token;
    @DatabaseField
    @Expose(serialize = true)
    private String nickname;
    /**
     * Boxed Float so that null means "not set"; the Display getters turn null into an empty
     * string.
     */
    @DatabaseField
    @Expose(serialize = true)
    private Float BMR;
    @DatabaseField
    @Expose(serialize = true)
    private Float HbA1c;



    /**
     * Transient and without columns, these caches are skipped by Gson by default and by ORMLite.
     * The lazy getters fill them, and nothing in this class clears them, so they keep their first
     * loaded contents for the life of the object.
     */
    @Expose(serialize = false)
    private transient List<AverageGlucose> averageGlucoses;
    @Expose(serialize = false)
    private transient List<Glucose> glucoses;
    @Expose(serialize = false)
    private transient List<Meal> meals;
    @Expose(serialize = false)
    private transient List<Sport> sports;
    /**
     * Outer keys are time-of-day strings that parse as HH:mm:ss once ":00" is appended. TreeMap
     * orders them as strings, and the reminder methods treat that order as chronological.
     */
    @Expose(serialize = false)
    private transient TreeMap<String, TreeMap<String, MedicalPlan>> medicalPlanMap;
    @Expose(serialize = false)
    private transient List<MediRecord> mediRecords;
    @Expose(serialize = false)
    private transient List<BloodPressure> bloodPressures;
    @Expose(serialize = false)
    private transient List<Examine> examines;

    /**
     * Limits offered to code that validates input. height and weight are kept as Strings, and this
     * class does not check them against these values.
     */
    public final static Double HEIGHT_MIN = 30d;
    public final static Double HEIGHT_MAX = 300d;

    public final static Double WEIGHT_MIN = 2d;
    public final static Double WEIGHT_MAX = 500d;

    /**
     * Feeds the HostName part of getIotConnString. It is stored in the table but never serialized
     * out.
     */
    @Expose(serialize = false)
    @DatabaseField
    private String hostName = "iot-gateway.example";
    @Expose(serialize = true)
    @DatabaseField
    private String deviceId;
    /**
     * Goes to and from JSON under the name "primaryKey" rather than the field name.
     */
    @Expose(serialize = true)
    @SerializedName("primaryKey")
    @DatabaseField
    private String sharedAccessKey;


    /**
     * No-argument constructor, which ORMLite needs to build rows. It is also used to make the bare
     * upload payload in the photo methods.
     */
    public UserProfile(){

    }

    public UserProfile(String user_Id){
        setUser_id(user_Id);
    }

    /**
     * The password given here lives only in memory, because the field has no column.
     */
    public UserProfile(String username, String password) {
        setUsername(username);
        setPassword(password);
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * Resolves a remote image URL to a local file and makes it the global profile's photo. An
     * empty url does nothing. If an ImgEntity already has this url, its file path is reused with
     * no download and no upload. Otherwise Ion downloads the image asynchronously, and the
     * callback replaces the old image rows and files, saves the profile, and uploads if asked. The
     * callback updates AppConfigUtil.getUSERPROFILE(), not necessarily this instance.
     */
    public void setPhotoUrl(Context context, String imgUrl, boolean whetherUpload2Server){
        AppConfigUtil.log_d("_wy", "UserProfile.setPhotoUrl() + " + imgUrl);
        if(!TextUtils.isEmpty(imgUrl)){
            try {
                List<ImgEntity> imgEntities =
                    AppConfigUtil.getDatabaseHelper(context)
                            .getImgEntityStringDao().queryForEq("url", imgUrl);
                if(imgEntities.size() == 0){
                    // A new target file is made before the download starts, and the callback
                    // records this path once the write completes.
                    final File headFile = FileUtil.generatePicFile();

                    Ion.with(context).load(imgUrl).write(headFile)
                    .setCallback(new FutureCallback<File>() {
                        @Override
                        public void onCompleted(Exception e, File file) {
                            // A failed download keeps the old photo.
                            if (e != null) return;
                            // Old rows are read and deleted before the new ImgEntity is inserted.
                            // In the other order, the dataDuid query would also return, and
                            // delete, the image just downloaded.
                            try {
                                // delete old file
                                List<ImgEntity> oldImgEntities =
                                        AppConfigUtil.getDatabaseHelper(context)
                                                .getImgEntityStringDao().queryForEq("dataDuid", AppConfigUtil.getUSERPROFILE().user_id);
                                for (ImgEntity oldImg : oldImgEntities)
                                    FileUtil.deleteFile(new File(oldImg.getFilePath()));
                                // update database
                                AppConfigUtil.getDatabaseHelper(context)
                                        .getImgEntityStringDao().delete(oldImgEntities);
                                // Keeps the source url in the row, so a later call with the same
                                // url takes the cache branch below.
                                ImgEntity imgEntity = new ImgEntity(imgUrl, headFile.getPath(),AppConfigUtil.getUSERPROFILE().getUser_id());
                                AppConfigUtil.getDatabaseHelper(context)
                                        .getImgEntityStringDao().createOrUpdate(imgEntity);
                                AppConfigUtil.getUSERPROFILE().setPhoto(headFile.getPath());
                                AppConfigUtil.getUSERPROFILE().saveToDB();
                                AppConfigUtil.log_d("_wy", "UserProfile.setPhotoUrl() + " + AppConfigUtil.getUSERPROFILE().getPhoto());
                            } catch (SQLException e1) {
                                // A database failure is only printed. The upload below still runs
                                // because it sits outside this try.
                                e1.printStackTrace();
                            }
                            // upload image to server

                            if(whetherUpload2Server) {
                                // The payload carries only user_id and the encoded image; every
                                // other field of the new object stays null.
                                UserProfile userProfilePost = new UserProfile();
                                userProfilePost.setUser_id(AppConfigUtil.getUSERPROFILE().getUser_id());
                                // Here photo holds the string form of the decoded downloaded
                                // bitmap, not a file path as it does on the stored profile.
                                userProfilePost.setPhoto(CameraUtil.bitmapToString(CameraUtil.decodeFileAsBitmap(context, file)));
                                AppConfigUtil.log_d("_wy", "从微信个人信息中上传图片到服务器   ！" + userProfilePost.getPhoto());
                                // Each request gets a fresh random UUID, the update-user-info
                                // code, the app version and the global profile's token.
                                Call<UpdateUserInfoHttpExchangeDownEntity> updateUserInfoCall =
                                        new ZionHttpClient().getLoginService().updateUserInfo(new UpdateUserInfoHttpExchangeUpEntity(UUID.randomUUID().toString(), ZionHttpClient.UPDATE_USER_INFO, AppConfigUtil.getVersion(),
                                                AppConfigUtil.getUSERPROFILE().getToken(), userProfilePost));
                                updateUserInfoCall.enqueue(new Callback<UpdateUserInfoHttpExchangeDownEntity>() {
                                    @Override
                                    public void onResponse(Call<UpdateUserInfoHttpExchangeDownEntity> call, Response<UpdateUserInfoHttpExchangeDownEntity> response) {
                                        // Success needs both an HTTP 2xx status and the body's
                                        // success flag. Either way the outcome is only logged,
                                        // because the local photo has already been switched.
                                        if (response.isSuccessful() && response.body().getSuccess()) {

                                            AppConfigUtil.log_d("_wy", "从微信个人信息中上传图片到服务器成功！");
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<UpdateUserInfoHttpExchangeDownEntity> call, Throwable t) {
                                        AppConfigUtil.log_d("_wy", "从微信个人信息中上传图片到服务器失败！");

                                    }
                                });
                            }

                        }
                    });
                } else {
                    // Cache hit: the stored file becomes the photo and the profile is saved, and
                    // no upload happens whatever whetherUpload2Server says.
                    AppConfigUtil.getUSERPROFILE().setPhoto(imgEntities.get(0).getFilePath());
                    AppConfigUtil.getUSERPROFILE().saveToDB();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Makes a local image file this profile's photo, working synchronously on this instance rather
     * than on the global profile. Old image rows and files for this user_id are removed only when
     * user_id is non-empty. The flag is inverted compared with setPhotoUrl: true here means do not
     * upload.
     */
    public void setPhotoUri(Context context, String imgPath, boolean skipUpload){
       try{
           // delete old file
           if(!TextUtils.isEmpty(this.user_id)) {
               List<ImgEntity> oldImgEntities =
                       AppConfigUtil.getDatabaseHelper(context)
                               .getImgEntityStringDao().queryForEq("dataDuid", this.user_id);

               for (ImgEntity oldImg : oldImgEntities)
                   FileUtil.deleteFile(new File(oldImg.getFilePath()));
               // update database
               AppConfigUtil.getDatabaseHelper(context)
                       .getImgEntityStringDao().delete(oldImgEntities);
           }
           // save to databse
           ImgEntity imgEntity = new ImgEntity(null, imgPath,getUser_id());
           // The new row has a null url, so setPhotoUrl's url lookup never finds it. It can only
           // be found through its dataDuid.
           AppConfigUtil.getDatabaseHelper(context)
                   .getImgEntityStringDao().createOrUpdate(imgEntity);

           // The path is set before saving, so the stored row points at the new file.
           setPhoto(imgPath);
           saveToDB();

           if(!skipUpload) {
               UserProfile userProfilePost = new UserProfile();
               userProfilePost.setUser_id(getUser_id());
               // The bitmap is decoded and converted on the calling thread; only the HTTP call
               // itself runs asynchronously.
               userProfilePost.setPhoto(CameraUtil.bitmapToString(CameraUtil.decodeFileAsBitmap(context, new File(imgPath))));
               Call<UpdateUserInfoHttpExchangeDownEntity> updateUserInfoCall =
                       new ZionHttpClient().getLoginService().updateUserInfo(new UpdateUserInfoHttpExchangeUpEntity(UUID.randomUUID().toString(), ZionHttpClient.UPDATE_USER_INFO, AppConfigUtil.getVersion(),
                               AppConfigUtil.getUSERPROFILE().getToken(), userProfilePost));
               updateUserInfoCall.enqueue(new Callback<UpdateUserInfoHttpExchangeDownEntity>() {
                   @Override
                   public void onResponse(Call<UpdateUserInfoHttpExchangeDownEntity> call, Response<UpdateUserInfoHttpExchangeDownEntity> response) {
                       // Both branches log the response body as JSON through the app's Gson.
                       if (response.isSuccessful() && response.body().getSuccess()) {
                           AppConfigUtil.log_d("_wy", "setPhotoUri 上传图片到服务器成功！"  + AppConfigUtil.getGson().toJson(response.body()));
                       } else {
                           AppConfigUtil.log_d("_wy", "setPhotoUri 上传图片到服务器失败！"  + AppConfigUtil.getGson().toJson(response.body()));
                       }
                   }

                   @Override
                   public void onFailure(Call<UpdateUserInfoHttpExchangeDownEntity> call, Throwable t) {
                       AppConfigUtil.log_d("_wy", "UserProfile setPhotoUri 上传图片到服务器失败22222！");

                   }
               });
           }
       } catch (SQLException e) {
           // An SQLException thrown before the upload step skips the upload, and the error is only
           // printed.
           e.printStackTrace();
       }
    }




    public String getDiabetesType() {
        return diabetesType;
    }

    public void setDiabetesType(String diabetesType) {
        this.diabetesType = diabetesType;
    }

    public String getFirstDiagnosedDate() {
        return firstDiagnosedDate;
    }

    public void setFirstDiagnosedDate(String firstDiagnosedDate) {
        this.firstDiagnosedDate = firstDiagnosedDate;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Returns an empty string when no location is set, so callers can display the result directly.
     */
    public String getLocationDisplay() {
        if (location == null)
            return "";
        return location.toString();
    }

    /**
     * Expects a non-null location. It copies this profile's user_id into the location, so set
     * user_id before calling this.
     */
    public void setLocation(Location location) {
        this.location = location;
        this.location.setUser_id(getUser_id());
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getMembername() {
        return membername;
    }

    public void setMembername(String membername) {
        this.membername = membername;
    }

    public String getSport_level() {
        return sport_level;
    }

    public void setSport_level(String sport_level) {
        this.sport_level = sport_level;
    }

    public String getWeixinOpenId() {
        return weixinOpenId;
    }

    public void setWeixinOpenId(String weixinOpenId) {
        this.weixinOpenId = weixinOpenId;
    }

    public String getDoctor_duid() {
        return doctor_duid;
    }

    public void setDoctor_duid(String doctor_duid) {
        this.doctor_duid = doctor_duid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Float getBMR() {
        return BMR;
    }

    /**
     * For example, a BMR of 1500f is shown as "1500.0".
     */
    public String getBMRDisplay() {
        return BMR != null ? String.valueOf(getBMR()) : "";
    }

    public void setBMR(Float BMR) {
        this.BMR = BMR;
    }

    public Float getHbA1c() {
        return HbA1c;
    }

    public String getHbA1cDisplay() {
        return HbA1c != null ? String.valueOf(getHbA1c()) : "";
    }

    public void setHbA1c(Float HbA1c) {
        this.HbA1c = HbA1c;
    }

    /**
     * Parses complicationsString on the first call and caches the list. A null or empty string is
     * treated as "[]", giving an empty list. For example, "[1,3]" becomes [1, 3]. Later changes to
     * complicationsString are not re-read unless they come through setComplications.
     */
    public List<Integer> getComplication() {
        if (complications == null) {
            if (TextUtils.isEmpty(complicationsString))
                complicationsString = "[]";
            complications = AppConfigUtil.getGson().fromJson(complicationsString,
                    new TypeToken<List<Integer>>(){}.getType());
        }
        return complications;
    }

    /**
     * Keeps the column text in step with the list, so saveToDB persists what the list holds.
     */
    public void setComplications(List<Integer> _complications) {
        this.complications = _complications;
        this.complicationsString = AppConfigUtil.getGson().toJson(this.complications);
    }

    /**
     * Maps each complication id to its value in the "complications" dictionary and joins the
     * values with commas, removing the trailing comma. For example, ids [1, 3] with values "A" and
     * "B" give "A,B". An empty list gives "".
     */
    public String getComplicationsDisplay() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < getComplication().size(); i++) {
            sb.append(DictItem.getDictItemFromTypeAndItemId("complications",String.valueOf(getComplication().get(i))).getValue()).append(",");
        }
        String result = sb.toString();
        if (result.length() > 0)
            return result.substring(0, result.length()-1);
        return "";
    }

    /**
     * True if openId is set to any value, or if weixinOpenId equals "true" ignoring case. For
     * example, openId null with weixinOpenId "TRUE" gives true.
     */
    public boolean isWXBinded() {
        return this.getOpenId() != null || (this.getWeixinOpenId() != null && this.getWeixinOpenId().equalsIgnoreCase("true"));
    }

    /**
     * Re-setting the complications refreshes complicationsString from the list, parsing it first
     * if it was never loaded. The location is written before the profile so that its id exists for
     * the foreign column. Failures are printed only, and callers get no signal.
     */
    public void saveToDB() {
        try {
            if (getComplication() != null)
                setComplications(getComplication());
            if (location != null)
                AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getLocationIntegerDao().createOrUpdate(location);
            AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getUserProfileStringDao().createOrUpdate(this);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns a new, unsaved Glucose holding only the time and value of the newer of two readings
     * for the global user: the latest AverageGlucose and the latest self-test Glucose with status
     * true. It returns null when neither reading exists or a query fails.
     */
    public Glucose getLatestGlucose(){
    	
        
        try {
            // 获取最近的AG
        	MoniteringRecord moniteringRecord = this.getCurrentMorteringRecord();
            DatabaseOpenHelperZion databaseHelper =  AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext());
            QueryBuilder<AverageGlucose, String> AGQueryBuilder = databaseHelper.getAverageGlucoseStringDao().queryBuilder();
            Where<AverageGlucose, String> where = AGQueryBuilder.where();
            where.eq("user_id", AppConfigUtil.getUSERPROFILE().getUser_id());
            // During active monitoring, only AverageGlucose rows at or below the record's last
            // data index are considered. If the record has no last value, the limit falls back to
            // 0.
            if (moniteringRecord != null){
            	IValueString iValueString = moniteringRecord.getLastIValue();
            	int dataIndex = 0;
            	if (iValueString != null){
            		dataIndex = iValueString.getDataIndex().intValue();
            	}
            	where.and().le("dataIndex", dataIndex);
        	}
            // Sorting by time in descending order makes queryForFirst return the newest row.
            AGQueryBuilder.orderBy("collectTime", false);
            AverageGlucose recentAG = AGQueryBuilder.queryForFirst();
            // 查询最近的自测血糖
            QueryBuilder<Glucose, String> gQueryBuilder = databaseHelper.getGlucoseStringDao().queryBuilder();
            gQueryBuilder.where().eq("status", true).and().eq("user_id", AppConfigUtil.getUSERPROFILE().getUser_id());
            gQueryBuilder.orderBy("checkTime", false);
            Glucose recentG = gQueryBuilder.queryForFirst();

            Date latestDate = null;
            double latestGlucoseValue = 0d;

            // The comparison is strict, so the self-test reading wins a tie. For example, an
            // average at 10:05 against a self-test at 10:00 returns the average; at equal times
            // the self-test is returned.
            if (recentAG == null && recentG == null)
                return null;
            else if (recentAG != null && recentG != null) {
                // 两个都不为null
                if ((recentAG.getCollectTime().getTime() > recentG.getCheckTime().getTime())) {
                    latestDate = recentAG.getCollectTime();
                    latestGlucoseValue = recentAG.getGlucoseValue();
                } else{
                    latestDate = recentG.getCheckTime();
                    latestGlucoseValue = recentG.getGlucoseValue();
                }
            } else if (recentAG != null && recentG == null) {
            	latestDate = recentAG.getCollectTime();
                latestGlucoseValue = recentAG.getGlucoseValue();
            } else if (recentAG == null && recentG != null) {
                latestDate = recentG.getCheckTime();
                latestGlucoseValue = recentG.getGlucoseValue();
            }

            // This object is built only to carry two values; it has no user_id or id and is not
            // saved.
            Glucose glucose = new Glucose();
            glucose.setCheckTime(latestDate);
            glucose.setGlucoseValue(latestGlucoseValue);
            return glucose;

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;

    }
    
    /**
     * Returns the global user's record whose status is STATUS_MONITERING. With no orderBy, the
     * database decides which row comes first when several match. Returns null when none matches or
     * the query fails.
     */
    public MoniteringRecord getCurrentMorteringRecord(){
    	MoniteringRecord moniteringRecord = null;
    	try {
			DatabaseOpenHelperZion databaseHelper =  AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext());
			QueryBuilder<MoniteringRecord, String> queryBuilder = databaseHelper.getMoniteringRecordStringDao().queryBuilder();
			
			queryBuilder.where().eq("user_id", AppConfigUtil.getUSERPROFILE().getUser_id()).and().eq("status", MoniteringRecord.STATUS_MONITERING);
			
			moniteringRecord = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	return moniteringRecord;
    }


    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSharedAccessKey() {
        return sharedAccessKey;
    }

    public void setSharedAccessKey(String sharedAccessKey) {
        this.sharedAccessKey = sharedAccessKey;
    }

    /**
     * Builds "HostName=...;DeviceId=...;SharedAccessKey=..." from the three fields. String.format
     * writes any null field as the text "null".
     */
    public String getIotConnString() {
        return String.format("HostName=%s;DeviceId=%s;SharedAccessKey=%s", getHostName(), getDeviceId(), getSharedAccessKey());
    }

    /**
     * 1,800,000 ms is 30 minutes, the half-width of the window around each plan time in the
     * medication methods.
     */
    private final long DIFF = 1800000;


    /**
     * Loads the global user's averaged readings with a value above 0, newest first. On an
     * SQLException an empty list is cached instead, so later calls neither retry nor fail.
     */
    public List<AverageGlucose> getAGs() {
        if (averageGlucoses == null) {
            try {
                QueryBuilder<AverageGlucose, String> qb = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext())
                        .getAverageGlucoseStringDao().queryBuilder();
                qb.where().eq("user_id", AppConfigUtil.getUSERPROFILE().getUser_id()).and().gt("glucoseValue", 0);
                qb.orderBy("collectTime", false);
                averageGlucoses = qb.query();
            } catch (SQLException e) {
                e.printStackTrace();
                averageGlucoses = new LinkedList<>();
            }
        } return averageGlucoses;
    }

    /**
     * Same caching pattern as getAGs, for self-test readings with status true, newest first.
     */
    public List<Glucose> getGlucoses() {
        if (glucoses == null) {
            try {
                QueryBuilder<Glucose, String> qb = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext())
                        .getGlucoseStringDao().queryBuilder();
                qb.where().eq("user_id", AppConfigUtil.getUSERPROFILE().getUser_id()).and().eq("status", true);
                qb.orderBy("checkTime", false);
                glucoses = qb.query();
            } catch (SQLException e) {
                e.printStackTrace();
                glucoses = new LinkedList<>();
            }
        } return glucoses;
    }

    /**
     * This and the following getters delegate to the entity's static loader once and cache
     * whatever it returns.
     */
    public List<Meal> getMeals() {
        if (meals == null) {
            meals = Meal.getAllMeals();
        } return meals;
    }

    public List<Sport> getSports() {
        if (sports == null) {
            sports = Sport.getAllSport();
        } return sports;
    }

    /**
     * The cached map's key order drives the index-based matching in both medication methods below.
     */
    public TreeMap<String, TreeMap<String, MedicalPlan>> getMedicalPlanMap() {
        if (medicalPlanMap == null) {
            medicalPlanMap = MedicalPlan.getAllMedicalPlans();
        }
        return medicalPlanMap;
    }

    public List<MediRecord> getMediRecords() {
        if (mediRecords == null) {
            mediRecords = MediRecord.getAllMediRecords();
        } return mediRecords;
    }

    public List<BloodPressure> getBloodPressures() {
        if (bloodPressures == null) {
            bloodPressures = BloodPressure.getAllBloodPressures();
        } return bloodPressures;
    }

    public List<Examine> getExamines() {
        if (examines == null) {
            examines = Examine.getAllExamines();
        } return examines;
    }

    /**
     * Builds a Date for each plan time on today's date, whatever day timeDate falls on. It walks
     * the plans in key order and stops at the first plan more than 30 minutes after timeDate. For
     * the first plan within 30 minutes of timeDate that has no MediRecord in its own ±30-minute
     * window, it returns that plan's medicines. Example: plans 08:00 and 12:00 with timeDate
     * 11:45: 08:00 is skipped, and 12:00 is checked against records from 11:30 to 12:30.
     */
    public List<Medicine> getMediRecordItemsOfTime(Date timeDate) {
        List<Medicine> medicines = new LinkedList<>();
        // 0.准备数据
        String[] planTimes = getMedicalPlanMap().keySet().toArray(new String[]{});
        Date[] planDates = new Date[planTimes.length];
        String nowDate = DateTimeUtil.getyyyyMMdd(System.currentTimeMillis());
        for (int i = 0; i < planDates.length; i++) {
            planDates[i] = new Date(DateTimeUtil.parseTimeFromyyyyMMddHHmmss(nowDate+" "+planTimes[i]+":00"));
        }

        // 1.过往提醒提醒
        for (int i = 0; i < AppConfigUtil.getUSERPROFILE().getMedicalPlanMap().size(); i++) {
            if (planDates[i].getTime() - timeDate.getTime() >= -DIFF && planDates[i].getTime() - timeDate.getTime() <= DIFF) {
                List<MediRecord> mediRecords = MediRecord.queryRecordExistInStartEnd(new Date(planDates[i].getTime() - DIFF), new Date(planDates[i].getTime() + DIFF));
                // If a dose is already recorded for this plan, the loop moves on to the next plan
                // time instead of stopping.
                if (mediRecords.size() == 0) {// 没有服药记录 提醒
                    for (MedicalPlan mp : getMedicalPlanMap().get(planTimes[i]).values()) {
                        medicines.add(new Medicine(mp));
                    }
                    break;
                }
            } else if (planDates[i].getTime()-timeDate.getTime() > DIFF) {
                // Plan times ascend, so every later plan is farther out and cannot fall in the
                // window.
                break;
            }
        }
        return medicines;
    }

    /**
     * Same goal as getMediRecordItemsOfTime, but it runs a single record query and lets each
     * record consume at most one plan time. A forward pass handles plans at or before timeDate and
     * a backward pass handles plans at or after it. Then the first remaining plan within 30
     * minutes is returned. Example: plans 08:00 and 12:00, a record at 11:50, timeDate 12:10. The
     * 12:00 plan is consumed, 08:00 is outside the window, and the result is empty.
     */
    public List<Medicine> getMediRecordItemsOfTimeSpec(Date timeDate) {
        List<Medicine> medicines = new LinkedList<>();
        // 0.准备数据
        List<String> planTimes = new LinkedList<>();
        planTimes.addAll(getMedicalPlanMap().keySet());
        // With no plans there is nothing to remind about; returning here also keeps
        // planDates.get(0) below from failing.
        if (planTimes.size() == 0) {
            return medicines;
        }
        List<Date> planDates = new LinkedList<>();
        String nowDate = DateTimeUtil.getyyyyMMdd(System.currentTimeMillis());
        for (int i = 0; i < planTimes.size(); i++) {
            planDates.add(new Date(DateTimeUtil.parseTimeFromyyyyMMddHHmmss(nowDate + " " + planTimes.get(i) + ":00")));
        }
        // Relies on TreeMap's keySet and values iterating in the same key order, so index i in
        // planTimes, planDates and planMaps refers to the same plan.
        List<TreeMap<String, MedicalPlan>> planMaps = new LinkedList<>();// 与planDates同步remove
        planMaps.addAll(getMedicalPlanMap().values());

        // The single query spans from 30 minutes before the first plan to 30 minutes after the
        // last. The passes below remove records as they use or reject them, so a record consumed
        // by one pass is gone for the next.
        List<MediRecord> mediRecords = MediRecord.queryRecordExistInStartEnd(new Date(planDates.get(0).getTime() - DIFF), new Date(planDates.get(planDates.size() - 1).getTime() + DIFF));

        // 1.剔除过期提醒
        for (int i = 0; i < planDates.size(); i++) {
            // The forward pass covers only plans not later than timeDate; the backward pass
            // handles the rest.
            if (planDates.get(i).getTime() > timeDate.getTime())
                break;
            boolean gotoNext = false;
            for (int j = 0; j < mediRecords.size(); j++) {
                // A record earlier than this plan's window is dropped, and j is stepped back so
                // the next record, now shifted into index j, is not skipped.
                if (mediRecords.get(j).getTaking_time().getTime() < planDates.get(i).getTime() - DIFF) {
                    mediRecords.remove(j);
                    j--;
                    continue;
                } else if (mediRecords.get(j).getTaking_time().getTime() <= planDates.get(i).getTime() + DIFF) {
                    // 为0 过期提醒被删
                    mediRecords.remove(j);
                    // A record inside the window marks this plan as taken. All three parallel
                    // lists lose index i, and i is stepped back so the plan that shifted into i is
                    // examined next.
                    planMaps.remove(i);
                    planDates.remove(i);
                    planTimes.remove(i);
                    i--;
                    break;
                } else {
                    // 遍历到最后一个还是没有,gotoNext
                    gotoNext = true;
                }
                // A record after this plan's window is kept for later plans, and the scan of
                // records stops for this plan.
                if (gotoNext) {
                    break;
                }
            }
        }
        // Walks plans from the latest down to timeDate. Records later than a plan's window are
        // discarded, and a record inside the window removes that plan.
        for (int i = planDates.size()-1; i >= 0; i--) {
            if (planDates.get(i).getTime() < timeDate.getTime())
                break;
            boolean gotoNext = false;
            for (int j = mediRecords.size()-1; j >= 0; j--) {
                if (mediRecords.get(j).getTaking_time().getTime() > planDates.get(i).getTime() + DIFF) {
                    mediRecords.remove(j);
                    continue;
                } else if (mediRecords.get(j).getTaking_time().getTime() >= planDates.get(i).getTime() - DIFF) {
                    // 为0 过期提醒被删
                    mediRecords.remove(j);
                    planMaps.remove(i);
                    planDates.remove(i);
                    planTimes.remove(i);
                    // No index correction is needed here: the loop's i-- already moves to the
                    // earlier plan, which removing index i does not shift.
                    break;
                } else {
                    // 遍历到第一个还是没有,gotoNext
                    gotoNext = true;
                }
                if (gotoNext) {
                    break;
                }
            }
        }
        // 2.未服药记录提醒
        for (int i = 0; i < planDates.size(); i++) {
            // Whatever plans remain are ones with no matching record. The first one within 30
            // minutes of timeDate supplies the reminder list.
            if (planDates.get(i).getTime() - timeDate.getTime() >= -DIFF && planDates.get(i).getTime() - timeDate.getTime() <= DIFF) {
                for (MedicalPlan mp : planMaps.get(i).values()) {
                    medicines.add(new Medicine(mp));
                }
                break;
            } else if (planDates.get(i).getTime() - timeDate.getTime() > DIFF) {
                // Remaining plans are still in ascending order, so once one is more than 30
                // minutes ahead, none after it can match.
                break;
            }
        }

        return medicines;
    }


}
