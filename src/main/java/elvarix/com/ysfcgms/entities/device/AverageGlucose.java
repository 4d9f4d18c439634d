/*
 * Stores one averaged glucose reading from a monitoring device as an ORMLite row and as the JSON
 * sent to the server. Each row's primary key, duid, is the monitoring record id with its last
 * eight characters replaced by the data index padded to eight digits; the constructor and formDuid
 * build it the same way. saveToDb writes a row with createOrUpdate and getFromDuid reads it back
 * by that key. uploadAGFromAPI sends the current user's unsent rows in batches of up to 300 on a
 * background thread, then marks each row the server confirms as sent and saves it again, so isSend
 * and sendTime carry the upload state between these steps.
 */
package elvarix.com.ysfcgms.entities.device;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.Utils.DateTimeUtil;
import elvarix.com.ysfcgms.Utils.FileUtil;
import elvarix.com.ysfcgms.entities.httpEntities.CGlucoseExchangeEntity;
import elvarix.com.ysfcgms.entities.httpEntities.DuidListExchangeEntity;
import elvarix.com.ysfcgms.entities.interfaces.IEntity;
import elvarix.com.ysfcgms.service.ZionHttpClient;

/**
 * Description:
 * describe a average glucose form device.
 */

@DatabaseTable(tableName = "AverageGlucose_table")
public class AverageGlucose extends IEntity {
    /**
     * Column names used in query conditions; ORMLite names a column after its field by default, so
     * each constant must match its field name.
     */
    public static final String user_id_tag = "user_id";
    public static final String moniteringRecordId_tag = "moniteringRecordId";
    public static final String dataIndex_tag = "dataIndex";
    public static final String glucoseValue_tag = "glucoseValue";
    public static final String isSend_tag = "isSend";
    public static final String collectTime_tag = "collectTime";

    /**
     * Stays false until the server lists this row's duid as uploaded; uploadAGFromAPI selects only
     * rows where it is false.
     */
    @Expose(serialize = false)
    @DatabaseField(canBeNull = false)
    private boolean isSend = false;

    /**
     * Primary key, so createOrUpdate replaces any existing row with the same duid instead of
     * adding one.
     */
    @Expose(serialize = true)
    @DatabaseField(id = true)
    private String duid;

    @Expose(serialize = false)
    @DatabaseField(canBeNull = false)
    private String user_id;

    /**
     * Unique together with dataIndex, so a record cannot hold two rows for the same index.
     */
    @Expose(serialize = true)
    @SerializedName(value = "bind_duid")
    @DatabaseField(canBeNull = false, uniqueCombo = true)
    private String moniteringRecordId;

    @Expose(serialize = true)
    @SerializedName(value = "cgms_time")
    @DatabaseField(canBeNull = false)
    private Date collectTime;

    @Expose(serialize = true)
    @DatabaseField(canBeNull = true)
    private Double voltage;

    @Expose(serialize = true)
    @SerializedName(value = "cgms_value")
    @DatabaseField(canBeNull = true)
    private Double glucoseValue;

    @Expose(serialize = true)
    @SerializedName(value = "index")
    @DatabaseField(canBeNull = false, uniqueCombo = true)
    private Integer dataIndex;

    @Expose(serialize = true)
    @SerializedName(value = "cgms_current")
    @DatabaseField(canBeNull = false)
    private Double electricValue;

    @DatabaseField(canBeNull = true)
    @Expose(serialize = false)
    private Date sendTime;

    public AverageGlucose(){

    }

    /**
     * The first line needs moniteringRecordId to be non-null and at least eight characters long,
     * or substring throws.
     */
    public AverageGlucose(String user_id, String moniteringRecordId, Date collectTime
            , int dataIndex, Double electricValue, Double glucoseValue, boolean isSend,Date sendTime){
        // Example: record id "ABCDEFGH12345678" with index 42 gives "ABCDEFGH" + "00000042" =
        // "ABCDEFGH00000042"; an index above 99999999 gives more than eight digits and a longer
        // key.
        duid = moniteringRecordId.substring(0,moniteringRecordId.length()-8) +
                String.format("%08d",dataIndex);
        this.user_id = user_id;
        this.moniteringRecordId = moniteringRecordId;
        this.collectTime = collectTime;
        this.dataIndex = dataIndex;
        this.electricValue = electricValue;
        this.glucoseValue = glucoseValue;
        this.isSend = isSend;
        this.sendTime = sendTime;
    }

    /**
     * Same as the eight-argument constructor, which leaves voltage null, and then sets the
     * voltage.
     */
    public AverageGlucose(String user_id, String moniteringRecordId, Date collectTime
            , int dataIndex, Double voltage, Double electricValue, Double glucoseValue, boolean isSend, Date sendTime){
        this(user_id, moniteringRecordId, collectTime, dataIndex, electricValue, glucoseValue, isSend, sendTime);
        this.setVoltage(voltage);
    }

    @Override
    public String getDuid() {
        return duid;
    }

    /**
     * Rows of this type are never reported as deleted.
     */
    @Override
    public boolean isDeleted() {
        return false;
    }

    /**
     * Upload state comes straight from the isSend column.
     */
    @Override
    public boolean isUploaded() {
        return getIsSend();
    }

    /**
     * Epoch milliseconds of the collect time; throws NullPointerException while collectTime is
     * unset, as after the no-argument constructor.
     */
    @Override
    public long getTime() {
        return getCollectTime().getTime();
    }

    public void setDuid(String duid) {
        this.duid = duid;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getMoniteringRecordId() {
        return moniteringRecordId;
    }

    public void setMoniteringRecordId(String moniteringRecordId) {
        this.moniteringRecordId = moniteringRecordId;
    }

    public Date getCollectTime() {
        return collectTime;
    }

    /**
     * get created time for display
     */
    public String getCollectTimeDisplay(){
        // Also throws NullPointerException if collectTime has not been set.
        return DateTimeUtil.getyyyyMMddHHmm(collectTime.getTime());
    }

    public void setCollectTime(Date collectTime) {
        this.collectTime = collectTime;
    }

    public void setCollectTime(long time){
        this.collectTime = new Date(time);
    }

    public Integer getDataIndex() {
        return dataIndex;
    }

    public void setDataIndex(int index) {
        this.dataIndex = index;
    }

    public Double getVoltage() {
        return voltage;
    }

    public void setVoltage(Double voltage) {
        this.voltage = voltage;
    }

    public Double getElectricValue() {
        return electricValue;
    }

    /**
     * Takes a primitive double that is boxed, so this setter cannot store null; only a constructor
     * can leave the value null.
     */
    public void setElectricValue(double value) {
        this.electricValue = value;
    }

    public Double getGlucoseValue() {
        return glucoseValue;
    }

    public void setGlucoseValue(double value) {
        this.glucoseValue = value;
    }

    public boolean getIsSend() {
        return isSend;
    }

    public void setIsSend(boolean isSend) {
        this.isSend = isSend;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public void setSendTime(long time){
        this.sendTime = new Date(time);
    }

    /**
     * save to database
     */
    @Override
    public void saveToDb() {
        // Logged before the write, so the device log shows every attempted save, including ones
        // that then fail.
        FileUtil.writeDeviceLog("保存到数据库: " + AppConfigUtil.getGson().toJson(this));
        try {
            // add or update this AverageGlucose in the data store
            AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getAverageGlucoseStringDao().createOrUpdate(this);
        } catch (SQLException e) {
            // The SQLException is not passed on; the caller cannot tell the save failed, and only
            // the logs record the duid.
            FileUtil.writeDeviceLog("保存到数据库: error, duid = " + this.getDuid());
            AppConfigUtil.log_d("_wy", "AverageGlucose.saveToDb() error = " + this.getDuid());
            e.printStackTrace();
        }

    }

    /**
     * Returns null both when no row has this duid and when the query throws.
     */
    public static AverageGlucose getFromDuid(String duid){
        AverageGlucose result = null;
        try {
            result = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext())
                    .getAverageGlucoseStringDao().queryForId(duid);// 根据在AverageGlucose的类里面的成员变量 id 查询，这里id是duid
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 上传动态数据
     */
    public static void uploadAGFromAPI(){
        // Query and upload run on a new thread per call; rows only become sent after their
        // response arrives, so a call made before then selects the same rows again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<AverageGlucose> total_glucose = new LinkedList<>();
                try {

                    final QueryBuilder<AverageGlucose, String> qbCon = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).
                            getAverageGlucoseStringDao().queryBuilder();
                    Where<AverageGlucose, String> wherecon = qbCon.where();//sql的and语句中条件参数在这
                    // Only rows of the logged-in user that are still unsent.
                    wherecon.eq(user_id_tag, AppConfigUtil.getUSERPROFILE().getUser_id()).and().eq(isSend_tag, false);
                    total_glucose.addAll(qbCon.query());

                    // Nothing to upload, so no request is built.
                    if(total_glucose.size() == 0 ) return;

                    // Each pass takes one batch off the front; example: 650 unsent rows are sent
                    // as batches of 300, 300 and 50.
                    while (total_glucose.size() > 0) {
                        List<AverageGlucose> glucose_list;
                        // 一个请求最多传300条记录，超过则切割
                        if (total_glucose.size() > 300) {
                            // Both lists are subList views; total_glucose is reassigned to a view
                            // of the remainder rather than having elements removed.
                            glucose_list = total_glucose.subList(0, 300);//取前闭后开集合
                            total_glucose = total_glucose.subList(300, total_glucose.size());//剩余未上传的部分
                        } else {
                            glucose_list = total_glucose;
                            // An empty view, so the loop ends after this batch.
                            total_glucose = total_glucose.subList(total_glucose.size(), total_glucose.size());//total_glucose被设置成空
                        }

                        // Built per batch and captured by this batch's callback, so duids
                        // confirmed in a response map back to the objects sent in that batch.
                        final Map<String, AverageGlucose> duid2AG = new HashMap<>();//key是动态数据的duid   value是动态数据
                        for (AverageGlucose ag : glucose_list) {
                            duid2AG.put(ag.getDuid(), ag);
                        }

                        // 一个请求，最多300条数据
                        final CGlucoseExchangeEntity cGlucoseExchangeEntity = new CGlucoseExchangeEntity(
                                UUID.randomUUID().toString(),
                                0,
                                AppConfigUtil.getVersion(),
                                AppConfigUtil.getUSERPROFILE().getToken(),
                                glucose_list
                        );
                        // The request JSON is logged before it is sent.
                        AppConfigUtil.log_d("wy", "通过api直接上传:" + AppConfigUtil.getGson().toJson(cGlucoseExchangeEntity));
                        FileUtil.writeDeviceLog(AppConfigUtil.getGson().toJson(cGlucoseExchangeEntity));

                        //构建上传请求
                        Call<DuidListExchangeEntity> call = new ZionHttpClient().getCGMService().uploadCG(cGlucoseExchangeEntity);
                        //异步请求，获取返回结果
                        call.enqueue(new Callback<DuidListExchangeEntity>() {
                            // Runs later on Retrofit's callback, after the loop has usually moved
                            // on; batches are sent without waiting for one another.
                            @Override
                            public void onResponse(Call<DuidListExchangeEntity> call, Response<DuidListExchangeEntity> response) {
                                try {
                                    AppConfigUtil.log_d("_wy", "上传动态数据 = " + AppConfigUtil.getGson().toJson(response.body()) + " " + response.isSuccessful());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Rows are marked only when both the HTTP call and the body report
                                // success, and only the duids the server lists; unlisted rows stay
                                // unsent for the next call.
                                if (response.isSuccessful() && response.body().getSuccess()) {
                                    for (String duid : response.body().getContent().getDuid_list()) {//从response 获取所有成功被上传的动态数据的duid list
                                        AverageGlucose ag = duid2AG.get(duid);
                                        ag.setIsSend(true);
                                        ag.setSendTime(System.currentTimeMillis());
                                        // createOrUpdate matches by duid, so this updates the
                                        // existing row with isSend true and the send time.
                                        ag.saveToDb();//重新保存
                                    }
                                } else {
                                    // Logs the server's error description when HTTP succeeded but
                                    // the body reported failure, and false when the HTTP call
                                    // itself failed.
                                    AppConfigUtil.log_d("_wy", "上传动态数据API 失败 = " + (response.isSuccessful()?response.body().getError().getDescription():false));
                                }
                            }

                            @Override
                            public void onFailure(Call<DuidListExchangeEntity> call, Throwable t) {
                                // Network or conversion failure; the rows stay unsent and are
                                // picked up by the next call.
                                AppConfigUtil.log_d("_wy", "上传动态数据API onfailure = " + t.getMessage());
                            }
                        });
                    }
                }catch (Exception e){
                    // An exception from the query or request building ends the thread; batches
                    // already enqueued still get their callbacks.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same key rule as the constructor, so callers can build a key for getFromDuid without making
     * an object.
     */
    public static String formDuid(String moniteringRecordId, int dataIndex){
        return moniteringRecordId.substring(0,moniteringRecordId.length()-8) +
                String.format("%08d",dataIndex);
    }
}
