/*
 * Holds one user's exercise records, stores them through ORMLite and syncs them with the server.
 * Records are keyed by duid and tagged with the current user's id on every save. Deletion is
 * two-step: the isDeleted flag hides a row from local queries, and uploadSport later sends that
 * delete and drops the row once the server accepts it. New or edited rows carry isSend false until
 * uploadSport's create-or-update call succeeds. The static query helpers read only the current
 * user's rows that are not marked deleted.
 */
package elvarix.com.ysfcgms.entities;

import com.google.gson.annotations.Expose;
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
import elvarix.com.ysfcgms.entities.httpEntities.HttpExchangeEntityBase;
import elvarix.com.ysfcgms.entities.httpEntities.SportUpEntity;
import elvarix.com.ysfcgms.entities.interfaces.IEntity;
import elvarix.com.ysfcgms.service.SportService;
import elvarix.com.ysfcgms.service.ZionHttpClient;

@DatabaseTable(tableName = "Sport_Table")
public class Sport extends IEntity{
    /**
     * Column names used in the query builders below; each must match the field name it points to.
     */
    public static final String uid_tag = "uid";
    public static final String start_time_tag = "start_time";
    public static final String isSend_tag = "isSend";
    public static final String isDeleted_tag = "isDeleted";

    @DatabaseField(canBeNull = false)
    @Expose(serialize = false)
    private String uid;
    /**
     * Primary key, so createOrUpdate and deleteById act on the row with this duid.
     */
    @DatabaseField(id=true)
    @Expose(serialize = true)
    private String duid;
    @DatabaseField(canBeNull = false)
    @Expose(serialize = true)
    private Integer sport_intensity;        //运动强度 根据运动类型对应
    @DatabaseField(canBeNull = false)
    @Expose(serialize = true)
    private Date start_time;                //运动开始时间
    @DatabaseField(canBeNull = false)
    @Expose(serialize = true)
    private Integer long_time;              //运动时长
    @DatabaseField
    @Expose(serialize = true)
    private String remark;
    /**
     * Objects built with the no-arg constructor start as already sent; the record-building
     * constructors below choose the flag themselves.
     */
    @DatabaseField(canBeNull = false)
    @Expose(serialize = false)
    private boolean isSend = true;    //是否已经上传到服务器
    @DatabaseField(canBeNull = false)
    @Expose(serialize = false)
    private boolean isDeleted = false;   //是否待删除

    public Sport(){

    }

    /**
     * A record made here starts unsent, so the next uploadSport pushes it.
     */
    public Sport(String user, String duid, Integer sport_intensity, Date start_time, Integer long_time){
        setUid(user);
        setDuid(duid);
        setSport_intensity(sport_intensity);
        setStart_time(start_time);
        setLong_time(long_time);
        isSend = false;
        isDeleted = false;
    }

    /**
     * Lets a caller mark a record as already on the server, so uploadSport skips it.
     */
    public Sport(String user, String duid, Integer sport_intensity, Date start_time, Integer long_time, boolean isSend){
        setUid(user);
        setDuid(duid);
        setSport_intensity(sport_intensity);
        setStart_time(start_time);
        setLong_time(long_time);
        this.isSend = isSend;
        isDeleted = false;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String getDuid() {
        return duid;
    }

    @Override
    public boolean isUploaded() {
        return getIsSend();
    }

    @Override
    public long getTime() {
        return getStart_time().getTime();
    }

    @Override
    public boolean isDeleted() {
        return getIsDeleted();
    }

    public void setDuid(String duid) {
        this.duid = duid;
    }

    public Integer getSport_intensity() {
        return sport_intensity;
    }
    /**
     * An intensity with no stored type gets a placeholder type, so this returns an empty name
     * instead of failing.
     */
    public String getSport_intensity_string(){
        return SportType.getSportTypeFromIntensity(getSport_intensity()).getName();
    }

    public void setSport_intensity(Integer sport_intensity) {
        this.sport_intensity = sport_intensity;
    }

    public Date getStart_time() {
        return start_time;
    }
    /**
     * Minute-precision text, so records whose start times differ only in seconds format the same.
     */
    public String getStart_time_display(){
        if(start_time==null){
            return "";
        }
        return DateTimeUtil.getyyyyMMddHHmm(start_time.getTime());
    }

    public void setStart_time(Date start_time) {
        this.start_time = start_time;
    }

    public Integer getLong_time() {
        return long_time;
    }

    public void setLong_time(Integer long_time) {
        this.long_time = long_time;
    }

    /**
     * Shows minutes as hours and minutes, dropping zero parts: 90 gives "1小时30分钟", 60 gives "1小时",
     * 45 gives "45分钟", and 0 gives an empty string.
     */
    public String getLong_time_display(){
        if(long_time==null){
            return "请选择运动时长";
        }
        StringBuilder builder = new StringBuilder();
        if(long_time>=60){
            builder.append(long_time/60);
            builder.append("小时");
        }
        if(long_time%60!=0){
            builder.append(long_time%60);
            builder.append("分钟");
        }
        return builder.toString();
    }

    public boolean getIsSend() {
        return isSend;
    }

    public void setIsSend(boolean send) {
        isSend = send;
    }

    public boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    /**
     * Two nulls count as equal for each field; duid and remark match ignoring case (remark also
     * ignoring outer spaces), and start times only need to agree to the minute.
     */
    public boolean equalTo(Sport sport) {
        return ((sport.getDuid()==null && getDuid()==null) || (sport.getDuid()!=null && getDuid()!=null && sport.getDuid().equalsIgnoreCase(getDuid())))
                && ((sport.getLong_time()==null && getLong_time()==null) || (sport.getLong_time()!=null && getLong_time()!=null && sport.getLong_time().intValue()==getLong_time().intValue()))
                && ((sport.getSport_intensity()==null && getSport_intensity()==null) || (sport.getSport_intensity()!=null && getSport_intensity()!=null && sport.getSport_intensity().intValue()==getSport_intensity().intValue()))
                && ((sport.getRemark()==null && getRemark()==null) || (sport.getRemark()!=null && getRemark()!=null && sport.getRemark().trim().equalsIgnoreCase(getRemark().trim())))
                && sport.getStart_time_display().equalsIgnoreCase(getStart_time_display());
    }

    /**
     * Same three required fields that checkValidity checks one at a time.
     */
    public boolean isValid(){
        return getSport_intensity()!= null && getStart_time()!=null && getLong_time()!=null ;
    }

    /**
     * Returns the prompt for the first missing field in the order intensity, start time, duration,
     * or null when all are set.
     */
    public String checkValidity(){
        if(getSport_intensity()==null){
            return "请选择运动强度";
        }
        if(getStart_time()==null){
            return "请输入开始时间";
        }
        if(getLong_time()==null){
            return "请输入运动时长";
        }
        return null;
    }

    @Override
    public void saveToDb(){
        // The owner is always overwritten with the logged-in user, so a record saved here becomes
        // that user's record.
        setUid(AppConfigUtil.getUSERPROFILE().getUser_id());
        try {
            AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getSportStringDao().createOrUpdate(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A database error counts as "does not exist".
     */
    public static boolean isIdExist(String duid){
        try {
            return AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getSportStringDao().idExists(duid);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static Sport getSportById(String id){
        try {
            return AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getSportStringDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs two passes, deletes first and then uploads, and each request is queued without waiting
     * for a reply. A failed or rejected request leaves its row unchanged, so the next call sends
     * it again.
     */
    public static void uploadSport(){
        try {
            SportService sportService = (new ZionHttpClient()).getSportService();
            final Dao<Sport, String> dao = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getSportStringDao();
            QueryBuilder<Sport, String> builder = dao.queryBuilder();
            builder.where().eq(Sport.uid_tag, AppConfigUtil.getUSERPROFILE().getUser_id())
                    .and().eq(Sport.isDeleted_tag, true);

            // Rows the user deleted locally; each stays in the table until the server confirms the
            // delete.
            List<Sport> tosends = builder.query();
            Sport sport;
            for(int i=0; i<tosends.size(); i++){
                sport = tosends.get(i);
                final Sport sport1 = sport;
                // Each request gets a fresh random id and the current version and login token.
                SportUpEntity<Sport> upentity = new SportUpEntity<>(UUID.randomUUID().toString(), 0, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), sport);

                Call<HttpExchangeEntityBase> call = sportService.deleteSport(upentity);
                call.enqueue(new Callback<HttpExchangeEntityBase>() {
                    @Override
                    public void onResponse(Call<HttpExchangeEntityBase> call, Response<HttpExchangeEntityBase> response) {
                        if(response.isSuccessful()){
                            if(response.body().getSuccess()){
                                try {
                                    // Only after the server reports success is the row removed for
                                    // good.
                                    dao.deleteById(sport1.getDuid());
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<HttpExchangeEntityBase> call, Throwable t) {
                    }
                });
            }

            // Reset clears the delete query so the upload query's conditions are not added on top
            // of it.
            builder.reset();
            builder.where().eq(Sport.uid_tag, AppConfigUtil.getUSERPROFILE().getUser_id())
                    .and().eq(Sport.isDeleted_tag, false)
                    .and().eq(Sport.isSend_tag, false);

            // Unsent rows that are not pending deletion.
            List<Sport> toUploads = builder.query();
            for(int i=0; i<toUploads.size(); i++){
                sport = toUploads.get(i);
                final Sport sport1 = sport;
                SportUpEntity<Sport> upentity = new SportUpEntity<>(UUID.randomUUID().toString(), 0, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), sport);

                Call<HttpExchangeEntityBase> call = sportService.createOrUpdateSport(upentity);
                call.enqueue(new Callback<HttpExchangeEntityBase>() {
                    @Override
                    public void onResponse(Call<HttpExchangeEntityBase> call, Response<HttpExchangeEntityBase> response) {
                        if(response.isSuccessful()){
                            if(response.body().getSuccess()){
                                // An edit or delete saved while the request was out is left for the next pass.
                                if (!AppConfigUtil.getGson().toJson(sport1).equals(AppConfigUtil.getGson().toJson(getSportById(sport1.getDuid())))) return;
                                // Marking sent and saving keeps the next pass from uploading this
                                // record again.
                                sport1.setIsSend(true);
                                sport1.saveToDb();
                                // Removing and then inserting swaps the cached profile entry for
                                // the updated record.
                                AppConfigUtil.removeFromIEntityList(AppConfigUtil.getUSERPROFILE().getSports(), sport1);
                                AppConfigUtil.insertIntoEntityList(AppConfigUtil.getUSERPROFILE().getSports(), sport1);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<HttpExchangeEntityBase> call, Throwable t) {
                    }
                });
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Newest start time first; on a database error the empty list is returned.
     */
    public static List<Sport> getAllSport(){
        List<Sport> sports = new LinkedList<>();
        try {
            QueryBuilder<Sport, String> builder = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getSportStringDao().queryBuilder();
            builder.where().eq(Sport.uid_tag, AppConfigUtil.getUSERPROFILE().getUser_id())
                    .and().eq(Sport.isDeleted_tag, false);
            builder.orderBy(Sport.start_time_tag, false);
            sports = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return sports;
    }

    public static long getLatestRecordTime(){
        // One minute in milliseconds, returned when the user has no records or the query fails.
        long lastRecord=1000*60;
        try {
            QueryBuilder<Sport, String> builder = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getSportStringDao().queryBuilder();
            builder.where().eq(Sport.uid_tag, AppConfigUtil.getUSERPROFILE().getUser_id())
                    .and().eq(Sport.isDeleted_tag, false);
            builder.orderBy(Sport.start_time_tag, false);
            Sport sport = builder.queryForFirst();
            if(sport!=null){
                // One minute past the newest start; a record starting at 1,000 ms gives 61,000.
                lastRecord = sport.getStart_time().getTime()+1000*60;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lastRecord;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
