/*
 * Stores one glucose reading per row of Glucose_table through ORMLite and exchanges it as JSON
 * through Gson, with several fields renamed for the server. Deletion is soft: status false marks a
 * row as removed, and isUploaded records whether the row's current state has reached the server.
 * uploadGs sends the current user's pending rows in two passes, deletions first and then uploads,
 * over asynchronous Retrofit calls. A confirmed delete removes the row. A confirmed upload marks
 * the row uploaded and refreshes the user profile's cached list. findInDB and saveToDb are the
 * single-row read and write used by that flow.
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
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.Utils.DateTimeUtil;
import elvarix.com.ysfcgms.entities.httpEntities.DuidListExchangeEntity;
import elvarix.com.ysfcgms.entities.httpEntities.GlucoseExchangeEntity;
import elvarix.com.ysfcgms.entities.interfaces.IEntity;
import elvarix.com.ysfcgms.service.CGMService;
import elvarix.com.ysfcgms.service.ZionHttpClient;

@DatabaseTable(tableName = "Glucose_table")
public class Glucose extends IEntity {
    public Glucose(){}
    public Glucose(String user_id){
        this.user_id=user_id;
    }

    /**
     * A reading built here starts active (status true) and not uploaded, because isUploaded keeps
     * its field default of false. isRef goes through setIsRef so the boolean is stored as 1 or 0.
     */
    public Glucose(String duid,String user_id,String bindDuid,double glucoseValue,Date checkTime,boolean isRef){
        this.duid=duid;
        this.user_id=user_id;
        this.bindDuid=bindDuid;
        this.glucoseValue=glucoseValue;
        this.checkTime=checkTime;
        this.status=true;
        setIsRef(isRef);
    }

    /**
     * isRef is kept as an int in both the column and the JSON field is_reference. getIsRef treats
     * only 1 as true, so a stored 2 would read as false.
     */
    public final static int IS_REF_YES=1;
    public final static int IS_REF_NO=0;

    /**
     * These strings match the field names, which ORMLite uses as column names by default, so they
     * can name columns in queries.
     */
    public final static String user_id_tag="user_id";
    public final static String status_tag="status";
    public final static String bindDuid_tag="bindDuid";
    public final static String duid_tag="duid";
    public final static String glucoseValue_tag="glucoseValue";
    public final static String checkTime_tag="checkTime";
    public final static String timePoint_tag="timePoint";
    public final static String isRef_tag="isRef";
    public final static String isUploaded_tag="isUploaded";
    public final static String referenceGlucoseType_tag="referenceGlucoseType";

    public String getDuid() {
        return duid;
    }

    public boolean isUploaded(){
        return getIsUploaded();
    }

    /**
     * Requires checkTime to be set, since it dereferences the Date directly.
     */
    public long getTime(){
        return getCheckTime().getTime();
    }

    /**
     * A soft-deleted row (status false) stays in the table until the server confirms the delete in
     * uploadGs.
     */
    public boolean isDeleted(){
        return !getStatus();
    }


    public void setDuid(String duid) {
        this.duid = duid;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getBindDuid() {
        return bindDuid;
    }

    public void setBindDuid(String bindDuid) {
        this.bindDuid = bindDuid;
    }

    /**
     * Returns the boxed value, which is null for readings built with the no-argument or user-only
     * constructors.
     */
    public Double getGlucoseValue() {
        return glucoseValue;
    }

    public void setGlucoseValue(double glucoseValue) {
        this.glucoseValue = glucoseValue;
    }

    public Date getCheckTime() {
        return checkTime;
    }

    public String getCheckTimeDisplay() {
        // Formats to minute precision through DateTimeUtil; equalTo compares readings on this
        // string, so seconds are ignored.
        return DateTimeUtil.getyyyyMMddHHmm(checkTime.getTime());
    }

    public void setCheckTime(Date checkTime) {
        this.checkTime = checkTime;
    }

    public String getTimePoint() {
        return timePoint;
    }

    public void setTimePoint(String timePoint) {
        this.timePoint = timePoint;
    }

    public String getTimePointDisplay() {
        return timePointDisplay;
    }

    public void setTimePointDisplay(String timePointDisplay) {
        this.timePointDisplay = timePointDisplay;
    }

    public boolean getIsRef() {
        return isRef==IS_REF_YES;
    }

    public void setIsRef(boolean isRef) {
        this.isRef = isRef?IS_REF_YES:IS_REF_NO;
    }

    public boolean getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(boolean isUploaded) {
        this.isUploaded = isUploaded;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    /**
     * createOrUpdate is keyed on duid: it inserts a new row or overwrites the existing one. An
     * SQLException is only printed, so the caller cannot tell that the write failed.
     */
    public void saveToDb(){
        try {
            AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getGlucoseStringDao().createOrUpdate(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the dictionary entry whose id DictItem.formDuid builds from the type
     * "reference_glucose_type" and the given timepoint. It returns that entry's value, or null
     * when there is no such entry or the query fails.
     */
    public static String getTimePointDisplayFromTimepoint(String timepoint){
        try {
            DictItem dictItem=AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getDictItemStringDao().queryForId(DictItem.formDuid("reference_glucose_type",timepoint));
            if(dictItem!=null){
                return dictItem.getValue();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * duid is the primary key, so saveToDb and findInDB both address rows by it.
     */
    @DatabaseField(id=true)
    @Expose(serialize = true)
    private String duid;

    /**
     * user_id must be present in the database but is left out of serialized JSON, so the server
     * never receives it in the record body.
     */
    @Expose(serialize = false)
    @DatabaseField(canBeNull = false)
    private String user_id;

    @Expose(serialize = true)
    @SerializedName("bind_duid")
    @DatabaseField
    private String bindDuid;

    @Expose(serialize = true)
    @SerializedName("reference_value")
    @DatabaseField
    private Double glucoseValue;

    @Expose(serialize = true)
    @SerializedName("reference_time")
    @DatabaseField
    private Date checkTime;

    /**
     * The local name timePoint goes out under the JSON key referenceGlucoseType.
     */
    @Expose(serialize = true)
    @SerializedName("referenceGlucoseType")
    @DatabaseField
    private String timePoint;

    /**
     * timePointDisplay is local-only: it is stored but never serialized.
     */
    @Expose(serialize = false)
    @DatabaseField
    private String timePointDisplay;

    @Expose(serialize = true)
    @SerializedName("is_reference")
    @DatabaseField
    private int isRef;

    /**
     * Defaults to false, so every newly created reading is picked up by the next uploadGs pass.
     */
    @Expose(serialize = false)
    @DatabaseField
    private boolean isUploaded=false;

    @Expose(serialize = true)
    @DatabaseField
    private boolean status=true;

    @Expose(serialize = true)
    @DatabaseField
    private String remark;

    /**
     * Returns null both when no row has this duid and when the query throws.
     */
    public static Glucose findInDB(String duid){
        Glucose record=null;
        try {
            record=AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getGlucoseStringDao()
                    .queryForId(duid);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return record;
    }

    /**
     * Both passes filter by the profile's current user and by isUploaded false. Requests are only
     * enqueued, so this method returns before any response arrives, and rows change later on the
     * callback thread.
     */
    public static void uploadGs(){
        try {
            ZionHttpClient zionHttpClient=new ZionHttpClient();
            CGMService cgmService= zionHttpClient.getCGMService();
            final Dao<Glucose, String> glucoseDao= AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getGlucoseStringDao();
            final QueryBuilder<Glucose, String> queryBuilder=glucoseDao.queryBuilder();
            // records deleted locally but not yet synced: delete them on the server
            queryBuilder.where().eq("user_id", AppConfigUtil.getUSERPROFILE().getUser_id())
                    .and().eq("status",false).and().eq("isUploaded",false);
            for (final Glucose g:queryBuilder.query()) {
                // Each record is wrapped with a fresh random UUID, the app version and the user's
                // token.
                final GlucoseExchangeEntity glucoseExchangeEntity = new GlucoseExchangeEntity(UUID.randomUUID().toString(), 0, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), g);
                AppConfigUtil.log_d("wy", "删除血糖 " + AppConfigUtil.getGson().toJson(glucoseExchangeEntity));
                cgmService.deleteGlucose(glucoseExchangeEntity).enqueue(new Callback<DuidListExchangeEntity>() {
                    @Override
                    public void onResponse(Call<DuidListExchangeEntity> call, Response<DuidListExchangeEntity> response) {
                        // Success needs both an HTTP success status and the body's success flag.
                        // Only then is the row deleted outright; otherwise it stays soft-deleted
                        // and unsent, and the next call retries it.
                        if (response.isSuccessful() && response.body().getSuccess()) {
                            AppConfigUtil.log_d("wy", "删除血糖 成功");
                            try {
                                glucoseDao.deleteById(g.getDuid());
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // On an HTTP error the log shows false, because the body is read for
                            // an error description only when the HTTP status was successful.
                            AppConfigUtil.log_d("wy", "删除血糖 失败 " + (response.isSuccessful() ? response.body().getError().getDescription() : false));
                        }
                    }

                    @Override
                    public void onFailure(Call<DuidListExchangeEntity> call, Throwable t) {
                        AppConfigUtil.log_d("wy", "删除血糖 onFailure " + t.getMessage());
                    }
                });
            }

            // active records not yet synced: upload them
            queryBuilder.reset();
            // reset clears the first pass's where clause, so this query does not add its
            // conditions on top of the delete filter.
            queryBuilder.where().eq("user_id", AppConfigUtil.getUSERPROFILE().getUser_id())
                    .and().eq("status",true).and().eq("isUploaded",false);
            for (final Glucose glucose:queryBuilder.query()){
                GlucoseExchangeEntity glucoseExchangeEntity=new GlucoseExchangeEntity(UUID.randomUUID().toString(),0,AppConfigUtil.getVersion(),AppConfigUtil.getUSERPROFILE().getToken(),glucose);
                cgmService.uploadGlucose(glucoseExchangeEntity).enqueue(new Callback<DuidListExchangeEntity>() {
                    @Override
                    public void onResponse(Call<DuidListExchangeEntity> call, Response<DuidListExchangeEntity> response) {
                        if(response.isSuccessful()&&response.body().getSuccess()){
                            // An edit or delete saved while the request was out is left for the next pass.
                            if (!AppConfigUtil.getGson().toJson(glucose).equals(AppConfigUtil.getGson().toJson(findInDB(glucose.getDuid())))) return;
                            // The profile's cached copy is removed and this instance inserted, so
                            // the in-memory list matches the row just saved as uploaded.
                            glucose.setIsUploaded(true);
                            glucose.saveToDb();
                            AppConfigUtil.removeFromIEntityList(AppConfigUtil.getUSERPROFILE().getGlucoses(),glucose);
                            AppConfigUtil.insertIntoEntityList(AppConfigUtil.getUSERPROFILE().getGlucoses(),glucose);
                        }
                    }

                    // A failed call leaves isUploaded false, so the reading is sent again on the
                    // next uploadGs call.
                    @Override
                    public void onFailure(Call<DuidListExchangeEntity> call, Throwable t) {

                    }
                });
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares duid and timePoint case-insensitively, isRef, glucoseValue through
     * Double.compareTo, and checkTime at minute resolution. user_id, bindDuid, status, remark and
     * isUploaded are ignored. For example, readings at 08:30:10 and 08:30:55 that match in every
     * other compared field count as equal. Both check times must be set. If only this reading has
     * a timePoint, equalsIgnoreCase(null) is false and the method returns false.
     */
    public boolean equalTo(Glucose otherGlucose){
        // Never changes, so reaching the end means every check passed.
        boolean equal=true;
        if((this.getDuid()==null&&otherGlucose.getDuid()==null)||(this.getDuid()!=null&&otherGlucose.getDuid()!=null&&this.getDuid().equalsIgnoreCase(otherGlucose.getDuid()))){
        }else{
            return false;
        }
        if(this.getIsRef()!=otherGlucose.getIsRef()){
            return false;
        }
        if((this.getGlucoseValue()==null&&otherGlucose.getGlucoseValue()==null)||(this.getGlucoseValue()!=null&&otherGlucose.getGlucoseValue()!=null&&this.getGlucoseValue().compareTo(otherGlucose.getGlucoseValue())==0)){
        }else{
            return false;
        }
        if((this.getTimePoint()==null&&otherGlucose.getTimePoint()==null)||(this.getTimePoint()!=null&&this.getTimePoint().equalsIgnoreCase(otherGlucose.getTimePoint()))){
        }else{
            return false;
        }
        if(this.getCheckTimeDisplay().equalsIgnoreCase(otherGlucose.getCheckTimeDisplay())){
        }else{
            return false;
        }
        return equal;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
