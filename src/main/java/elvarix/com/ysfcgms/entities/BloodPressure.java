/*
 * Defines a blood-pressure reading that is stored in an ORMLite table and sent to the server as
 * JSON, plus static helpers that query and sync the current user's readings. Each row carries two
 * flags. isDeleted marks a soft delete that stays in the table until uploadBPs removes it, and
 * isUploaded marks a row the server has accepted. uploadBPs syncs in two passes, deletes first and
 * then creates or updates, and applies the results later in Retrofit callbacks. Every query
 * filters by the user id from AppConfigUtil.getUSERPROFILE(), so a profile must be loaded before
 * these helpers run.
 */
package elvarix.com.ysfcgms.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.Utils.DateTimeUtil;
import elvarix.com.ysfcgms.entities.httpEntities.BloodPressureEntity;
import elvarix.com.ysfcgms.entities.httpEntities.HttpExchangeEntityBase;
import elvarix.com.ysfcgms.entities.interfaces.IEntity;
import elvarix.com.ysfcgms.service.BloodPressureService;
import elvarix.com.ysfcgms.service.ZionHttpClient;

@DatabaseTable(tableName = "BloodPressure_table")
public class BloodPressure extends IEntity {
    /**
     * Column names used in the query builders. They must match the field names below, because
     * ORMLite names each column after its field by default.
     */
    public final static String duid_tag = "duid";
    public final static String user_id_tag = "user_id";

    public final static String doneTime_tag = "doneTime";
    public final static String isUploaded_tag = "isUploaded";
    public final static String isDeleted_tag = "isDeleted";

    //血压时间类型，0：随机；1：晨起；2：午餐前；3：晚餐前；4：睡前
    public static final int BP_TYPE_RANDOM = 0;
    public static final int  BP_TYPE_GETUP = 1;
    public static final int  BP_TYPE_BEFORE_LUNCH = 2;
    public static final int BP_TYPE_BEFORE_SUPPER = 3;
    public static final int BP_TYPE_BEFORE_SLEEP = 4;




    /**
     * Primary key that saveToDb, findInDB and deleteById match rows on. It is serialized into
     * requests, unlike user_id and isUploaded.
     */
    @DatabaseField(id = true)
    @Expose(serialize = true)
    private String duid;

    public void setDuid(String duid) {
        this.duid = duid;
    }

    @DatabaseField(canBeNull = false)
    @Expose(serialize = false)
    private String user_id;

    @DatabaseField
    @Expose(serialize = true)
    private String remark;

    @DatabaseField(canBeNull = false)
    @Expose(serialize = true)
    private Integer systolicPressure;  //收缩压

    @DatabaseField(canBeNull = false)
    @Expose(serialize = true)
    private Integer diastolicPressure;  //舒张压

    @DatabaseField(canBeNull = false)
    @Expose(serialize = true)
    private Integer heartRate;

    @DatabaseField(canBeNull = false)
    @Expose(serialize = true)
    private Date doneTime;

    /**
     * Serialized under the key bloodPressuretype, so the JSON name differs in case from the field
     * name. getBPTypeString turns the code into a label.
     */
    @DatabaseField(canBeNull = false)
    @Expose(serialize = true)
    @SerializedName("bloodPressuretype")
    private Integer bloodPressureType;  //血压时间类型，见 BP_TYPE_* 常量

    /**
     * uploadBPs sets this once the server accepts a create or update. It selects rows where this
     * is false for upload, and on deleted rows it decides whether a server delete request is
     * needed first.
     */
    @DatabaseField
    @Expose(serialize = false)
    private boolean isUploaded = false;

    /**
     * Soft-delete flag. getAllBloodPressures and getLatestRecordTime skip rows where it is true,
     * and uploadBPs later removes those rows from the table.
     */
    @DatabaseField
    @Expose(serialize = true)
    private boolean isDeleted = false;



    public BloodPressure() {
    }

    public BloodPressure(String user_id){
        this.user_id = user_id;
    }

    /**
     * Builds a complete reading. isUploaded keeps its false default, so once saved this instance
     * is picked up by the next uploadBPs pass.
     */
    public BloodPressure(String duid, String user_id, Integer systolicPressure, Integer diastolicPressure, Integer heartRate, Integer bloodPressureType, Date doneTime){
        this.duid = duid;
        this.user_id = user_id;
        this.systolicPressure = systolicPressure;
        this.diastolicPressure = diastolicPressure;
        this.heartRate = heartRate;
        this.doneTime = doneTime;
        this.bloodPressureType = bloodPressureType;
        this.isDeleted = false;
    }

    @Override
    public String getDuid(){
        return duid;
    }

    @Override
    public boolean isUploaded(){return getIsUploaded();}
    /**
     * Throws NullPointerException if doneTime is unset, as getCheckTimeDisplay does.
     */
    @Override
    public long getTime(){ return getDoneTime().getTime();}
    @Override
    public boolean isDeleted(){ return getIsDeleted();}


    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_id(){
        return user_id;
    }


    public Integer getSystolicPressure() {
        return systolicPressure;
    }

    public void setSystolicPressure(Integer systolicPressure) {
        this.systolicPressure = systolicPressure;
    }

    public Integer getDiastolicPressure() {
        return diastolicPressure;
    }

    public void setDiastolicPressure(Integer diastolicPressure) {
        this.diastolicPressure = diastolicPressure;
    }

    public Integer getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(Integer heartRate) {
        this.heartRate = heartRate;
    }

    public Date getDoneTime() {
        return doneTime;
    }

    public String getCheckTimeDisplay(){
        return DateTimeUtil.getyyyyMMddHHmm(doneTime.getTime());
    }

    public void setDoneTime(Date doneTime) {
        this.doneTime = doneTime;
    }

    public Integer getBloodPressureType() {
        return bloodPressureType;
    }

    /**
     * Maps the type code to its label. Codes outside 0 to 4 fall back to the random label, while a
     * null type throws when it is unboxed for the switch.
     */
    public String getBPTypeString(){
        switch (getBloodPressureType()){
            case BP_TYPE_RANDOM:
                return "随机";
            case BP_TYPE_GETUP:
                return "晨起";
            case BP_TYPE_BEFORE_LUNCH:
                return "午餐前";
            case BP_TYPE_BEFORE_SUPPER:
                return "晚餐前";
            case BP_TYPE_BEFORE_SLEEP:
                return "睡前";
            default:
                return "随机";
        }
    }

    public void setBloodPressureType(int bloodPressureType) {
        this.bloodPressureType = bloodPressureType;
    }

    public boolean getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(boolean uploaded) {
        isUploaded = uploaded;
    }

    public boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    /**
     * createOrUpdate inserts a new row or overwrites the existing one with the same duid. A
     * SQLException is printed and swallowed, so callers cannot tell that the write failed.
     */
    @Override
    public void saveToDb(){
        try {
            AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getBloodPressureStringDao().createOrUpdate(this);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when no row has this duid and when the query fails.
     */
    public static BloodPressure findInDB(String duid){
        BloodPressure bp = null;
        try {
            bp = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getBloodPressureStringDao().queryForId(duid);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return bp;
    }

    /**
     * Starts one asynchronous request per pending row and returns without waiting for any of them.
     * Local changes made in the callbacks therefore land after this method has returned.
     */
    public static void uploadBPs(){
        try {
            BloodPressureService bpService = new ZionHttpClient().getBloodPressureService();
            final Dao dao = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getBloodPressureStringDao();
            QueryBuilder queryBuilder = dao.queryBuilder();
            // First pass: the current user's soft-deleted rows.
            queryBuilder.where().eq(user_id_tag, AppConfigUtil.getUSERPROFILE().getUser_id())
                    .and().eq(isDeleted_tag, true);
            List<BloodPressure> delBps = queryBuilder.query();
            for(final BloodPressure bp : delBps){
                // A row the server has accepted needs a server delete first. The local row is
                // removed only after a successful response, so a failed call leaves it for the
                // next pass.
                if(bp.isUploaded()) {
                    // A fresh random UUID string is generated for each request, separate from the
                    // reading's duid.
                    BloodPressureEntity bpEntity = new BloodPressureEntity(UUID.randomUUID().toString(),
                            0,
                            AppConfigUtil.getVersion(),
                            AppConfigUtil.getUSERPROFILE().getToken(),
                            bp);

                    AppConfigUtil.log_d("wy", "删除血压 " + AppConfigUtil.getGson().toJson(bpEntity));
                    bpService.deleteBloodPressure(bpEntity).enqueue(new Callback<HttpExchangeEntityBase>() {
                        @Override
                        public void onResponse(Call<HttpExchangeEntityBase> call, Response<HttpExchangeEntityBase> response) {
                            if (response.isSuccessful() && response.body().getSuccess()) {
                                AppConfigUtil.log_d("wy", "删除血压 成功");
                                try {
                                    dao.deleteById(bp.getDuid());
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                AppConfigUtil.log_d("wy", "删除血压 失败 " + (response.isSuccessful() ? response.body().getError().getDescription() : false));
                            }
                        }

                        @Override
                        public void onFailure(Call<HttpExchangeEntityBase> call, Throwable t) {
                            AppConfigUtil.log_d("wy", "删除血压 onFailure " + t.getMessage());
                        }
                    });
                }
                else{
                    // The row was never uploaded, so the server has nothing to remove and the row
                    // is deleted locally at once.
                    dao.deleteById(bp.getDuid());
                }
            }

            // reset clears the previous where clause, so the second query does not inherit the
            // isDeleted = true condition.
            queryBuilder.reset();
            // Second pass: live rows that the server has not yet accepted.
            queryBuilder.where().eq(user_id_tag, AppConfigUtil.getUSERPROFILE().getUser_id())
                .and().eq(isDeleted_tag, false)
                .and().eq(isUploaded_tag, false);
            List<BloodPressure> bps = queryBuilder.query();
            for (final BloodPressure bp : bps){
                BloodPressureEntity bpEntity = new BloodPressureEntity(UUID.randomUUID().toString(),
                        0,
                        AppConfigUtil.getVersion(),
                        AppConfigUtil.getUSERPROFILE().getToken(),
                        bp);

                AppConfigUtil.log_d("wy", "上传血压 up " + AppConfigUtil.getGson().toJson(bpEntity));
                bpService.createOrUpdateBloodPressure(bpEntity).enqueue(new Callback<HttpExchangeEntityBase>() {
                    @Override
                    public void onResponse(Call<HttpExchangeEntityBase> call, Response<HttpExchangeEntityBase> response) {
                        if(response.isSuccessful() && response.body().getSuccess()) {
                            AppConfigUtil.log_d("wy", "上传血压 up 成功");
                            // An edit or delete saved while the request was out is left for the next pass.
                            if (!AppConfigUtil.getGson().toJson(bp).equals(AppConfigUtil.getGson().toJson(findInDB(bp.getDuid())))) return;
                            // Marks and saves the confirmed copy. It then passes that copy to
                            // removeFromIEntityList and insertIntoEntityList on the profile's
                            // blood-pressure list, so the list is updated along with the table.
                            bp.setIsUploaded(true);
                            bp.saveToDb();
                            AppConfigUtil.removeFromIEntityList(AppConfigUtil.getUSERPROFILE().getBloodPressures(), bp);
                            AppConfigUtil.insertIntoEntityList(AppConfigUtil.getUSERPROFILE().getBloodPressures(), bp);
                        }
                        else {
                            AppConfigUtil.log_d("wy", "上传血压 up 失败：" + (response.isSuccessful() ? response.body().getError().getDescription() : false));
                        }
                    }

                    @Override
                    public void onFailure(Call<HttpExchangeEntityBase> call, Throwable t) {
                        AppConfigUtil.log_d("wy", "上传血压 up onFailure：" + t.getMessage());
                    }
                });
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the current user's non-deleted readings, newest doneTime first. On a SQLException it
     * returns the empty LinkedList created above.
     */
    public static List<BloodPressure> getAllBloodPressures(){
        List<BloodPressure> bps = new LinkedList<BloodPressure>();
        try {
            QueryBuilder builder = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getBloodPressureStringDao().queryBuilder();
            builder.where().eq(user_id_tag, AppConfigUtil.getUSERPROFILE().getUser_id()).and().eq(isDeleted_tag, false);
            builder.orderBy(doneTime_tag, false);
            bps = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return bps;
    }

    public static long getLatestRecordTime(){
        // Fallback returned when the user has no live reading.
        long time = 100;
        try {
            QueryBuilder<BloodPressure, String> builder = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getBloodPressureStringDao().queryBuilder();
            builder.where().eq(user_id_tag, AppConfigUtil.getUSERPROFILE().getUser_id()).and().eq(isDeleted_tag, false);
            builder.orderBy(BloodPressure.doneTime_tag, false);
            BloodPressure bp = builder.queryForFirst();
            // Example: a newest reading at 5,000,000 ms yields 5,060,000 ms, one minute after it.
            if(bp != null) time = bp.getDoneTime().getTime() + 60 * 1000; // 加一分钟
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Compares duid ignoring case and the three measured values, where two nulls count as equal.
     * doneTime is compared through the getCheckTimeDisplay strings, so times that format the same
     * match. Remark, type and both flags are not compared, and a null doneTime on either side
     * throws.
     */
    public boolean equalTo(BloodPressure bp){
        return ((getDuid() == null && bp.getDuid() == null) || (getDuid() != null && bp.getDuid()!= null && getDuid().equalsIgnoreCase(bp.getDuid()))) &&
                ((getSystolicPressure() == null && bp.getSystolicPressure() == null) || (getSystolicPressure() != null && bp.getSystolicPressure()!= null && getSystolicPressure().compareTo(bp.getSystolicPressure()) == 0)) &&
                ((getDiastolicPressure() == null && bp.getDiastolicPressure() == null) || (getDiastolicPressure() != null && bp.getDiastolicPressure()!= null && getDiastolicPressure().compareTo(bp.getDiastolicPressure()) == 0)) &&
                ((getHeartRate() == null && bp.getHeartRate() == null) || (getHeartRate() != null && bp.getHeartRate()!= null && getHeartRate().compareTo(bp.getHeartRate()) == 0)) &&
                (getCheckTimeDisplay().equalsIgnoreCase(bp.getCheckTimeDisplay()));
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
