/*
 * Persists one sensor-transmitter binding for a user as an ORMLite row keyed by duid, and also
 * serves as the Gson payload for bind and unbind requests. The record moves through three status
 * values, and its start time drives the overdue and reference-entry timing checks. Instance
 * queries fetch the glucose, averaged-glucose and I-value rows linked to this duid.
 * getMissingAGRange turns gaps in the averaged rows' dataIndex sequence into {count,
 * lastPresentIndex} pairs, updating and saving topIndex as it goes. uploadMonitorRecords sends
 * each unsent bind or unbind on its own thread, setting isSend and re-saving only after the server
 * reports success.
 */
package elvarix.com.ysfcgms.entities.device;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.entities.DatabaseOpenHelperZion;
import elvarix.com.ysfcgms.entities.Glucose;
import elvarix.com.ysfcgms.entities.httpEntities.HttpExchangeEntityBase;
import elvarix.com.ysfcgms.entities.httpEntities.MonitoringRecordExchangeEntity;
import elvarix.com.ysfcgms.entities.interfaces.IEntity;
import elvarix.com.ysfcgms.service.CGMService;
import elvarix.com.ysfcgms.service.ZionHttpClient;

@DatabaseTable(tableName = "BindedRecord_table")
public class MoniteringRecord extends IEntity
{

    /**
     * Values for status; uploadMonitorRecords uses them to choose an unbind request (post) or a
     * bind request (monitoring).
     */
    public static final int STATUS_PREMONITERING = 0;
    public static final int STATUS_MONITERING = 1;
    public static final int STATUS_POSTMONITERING = 2;
    /**
     * Used by isOverDue: 10 days is 864,000,000 ms before the extra margin is added.
     */
    public static final long MONITORING_DAYS = 10;
    /**
     * 10,800,000 ms is 180 minutes, the same span as the default prepareTimeInMinute.
     */
    public static final long INIT_TIME_MILLS = 10800000L;

    /**
     * Column-name strings that match the field names below, for building queries by name.
     */
    public static final String isSend_tag = "isSend";
    public static final String user_id_tag = "user_id";
    public static final String bindingTime_tag = "bindingTime";

    public static final String status_tag = "status";

    /**
     * Primary key, so saveToDb's createOrUpdate overwrites the row with the same duid;
     * getAverageIdFromDataIndex reuses all but its last eight characters.
     */
    @Expose(serialize = true)
    @DatabaseField(id = true)
    private String duid;

    /**
     * Not serialized; uploadMonitorRecords matches it against the logged-in profile's user id.
     */
    @Expose(serialize = false)
    @DatabaseField(canBeNull = false)
    private String user_id;

    /**
     * Sent as transmitter_mac; emmitName below is sent as transmitter_number.
     */
    @Expose(serialize = true)
    @SerializedName("transmitter_mac")
    @DatabaseField(canBeNull = false)
    private String emmitId;

    @Expose(serialize = true)
    @SerializedName("transmitter_number")
    @DatabaseField(canBeNull = false)
    private String emmitName;

    @Expose(serialize = true)
    @SerializedName("sensor_number")
    @DatabaseField(canBeNull = true)
    private String sensorId;

    @Expose(serialize = true)
    @SerializedName("sensor_batch_number")
    @DatabaseField(canBeNull = true)
    private String sensorBatchId;

    /**
     * Not serialized, so it never goes into request bodies; the upload queries filter on it
     * locally.
     */
    @Expose(serialize = false)
    @DatabaseField(canBeNull = false)
    private Integer status;// 0: premonitering 1:monitering 2:postmonitering

    @Expose(serialize = false)
    @DatabaseField(canBeNull = false)
    private Date bindingTime;


    /**
     * Sent as bind_time, and read by getTime, isOverDue and millisLeftToInputRefGlucose, which all
     * dereference it and so need it set.
     */
    @Expose(serialize = true)
    @SerializedName("bind_time")
    @DatabaseField(canBeNull = true)
    private Date morniterStartTime;
    /**
     * The field is also declared transient, and Gson skips transient fields by default, so it
     * stays out of request bodies.
     */
    @Expose(serialize = false)

    @DatabaseField(canBeNull = true)
    private transient Date firstCheckTime; // time when acquire first reference value

    /**
     * Sent as unbind_time.
     */
    @Expose(serialize = true)
    @SerializedName("unbind_time")
    @DatabaseField(canBeNull = true)
    private Date morniterEndTime;

    /**
     * Highest dataIndex of the unbroken run of averaged rows, written by getMissingAGRange; while
     * it is 0 that method prepends a sentinel index 0.
     */
    @Expose(serialize = false)
    @DatabaseField(canBeNull = true)
    private int topIndex;
    /**
     * Stays false until the server accepts the matching bind or unbind request; isUploaded reports
     * it.
     */
    @Expose(serialize = false)
    @DatabaseField(canBeNull = true)
    private boolean isSend = false;
    /**
     * Window in minutes after the monitoring start for entering a reference glucose; 180 by
     * default.
     */
    @Expose(serialize = false)
    @DatabaseField(canBeNull = true)
    private int prepareTimeInMinute = 180;

    public MoniteringRecord() {
    }

    /**
     * Leaves topIndex at 0, firstCheckTime null and prepareTimeInMinute at 180; isSend is set to
     * false, so a freshly built record counts as not uploaded.
     */
    public MoniteringRecord(String duid, String user_id, String emmitId, String emmitName, String sensorId, String sensorBatchId, int status, Date bindingTime, Date morniterStartTime, Date morniterEndTime) {
        this.duid = duid;
        this.user_id = user_id;
        this.emmitId = emmitId;
        this.emmitName = emmitName;
        this.sensorId = sensorId;
        this.sensorBatchId = sensorBatchId;
        this.status = status;
        this.bindingTime = bindingTime;
        this.morniterStartTime = morniterStartTime;
        this.morniterEndTime = morniterEndTime;
        isSend = false;
    }

    @Override
    public String getDuid() {
        return duid;
    }

    @Override
    public boolean isUploaded() {
        return getIsSend();
    }

    /**
     * Reports the monitoring start, not the binding time, as the record's time.
     */
    @Override
    public long getTime() {
        return getMorniterStartTime().getTime();
    }

    public void setDuid(String duid) {
        this.duid = duid;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getEmmitId() {
        return emmitId;
    }

    public void setEmmitId(String emmitId) {
        this.emmitId = emmitId;
    }

    public String getEmmitName() {
        return emmitName;
    }

    public void setEmmitName(String emmitName) {
        this.emmitName = emmitName;
    }

    public String getSensorId() {
        return sensorId;
    }

    public void setSensorId(String sensorId) {
        this.sensorId = sensorId;
    }

    public String getSensorBatchId() {
        return sensorBatchId;
    }

    public void setSensorBatchId(String sensorBatchId) {
        this.sensorBatchId = sensorBatchId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Date getBindingTime() {
        return bindingTime;
    }

    public void setBindingTime(Date bindingTime) {
        this.bindingTime = bindingTime;
    }

    public void setBindingTime(long longDate) {
        bindingTime = new Date(longDate);
    }

    public Date getMorniterStartTime() {
        return morniterStartTime;
    }

    public void setMorniterStartTime(Date morniterStartTime) {
        this.morniterStartTime = morniterStartTime;
    }

    public void setMorniterStartTime(long longDate) {
        morniterStartTime = new Date(longDate);
    }

    public Date getFirstCheckTime() {
        return firstCheckTime;
    }

    public void setFirstCheckTime(Date firstCheckTime) {
        this.firstCheckTime = firstCheckTime;
    }

    public void setFirstCheckTime(long longDate) {
        firstCheckTime = new Date(longDate);
    }

    public Date getMorniterEndTime() {
        return morniterEndTime;
    }

    public void setMorniterEndTime(Date morniterEndTime) {
        this.morniterEndTime = morniterEndTime;
    }

    public void setMorniterEndTime(long longDate) {
        morniterEndTime = new Date(longDate);
    }

    public int getTopIndex() {
        return topIndex;
    }

    public void setTopIndex(int topIndex) {
        this.topIndex = topIndex;
    }

    public boolean getIsSend() {
        return isSend;
    }

    public void setIsSend(boolean send) {
        isSend = send;
    }

    /**
     * Inserts or updates by duid through the shared database helper; a SQLException is printed and
     * swallowed, so callers get no signal of a failed write.
     */
    @Override
    public void saveToDb() {
        try {
            AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getMoniteringRecordStringDao().createOrUpdate(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cache of the last getMissingAGRange(int) result; it is not a column and stays null until
     * that method runs on this instance.
     */
    private List<Integer[]> missingAGRange;

    public List<Integer[]> getMissingAGRange() {
        return missingAGRange;
    }

    /**
     * Each entry is {count, lastPresentIndex}: indices lastPresentIndex+1 through
     * lastPresentIndex+count are missing. Gaps inside the stored sequence come first in ascending
     * order, followed by at most one tail range up to the top index. Also saves the record, and
     * lets query SQLExceptions propagate.
     */
    public List<Integer[]> getMissingAGRange(int serverTopIndex) throws SQLException {

        // Without a positive server top index, 40*24*5 = 4800 is used as the expected last index.
        int localTopIndex = serverTopIndex > 0 ? serverTopIndex : 40 * 24 * 5;
        DatabaseOpenHelperZion dbHelper = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext());

        List<Integer[]> missingList = new ArrayList<>();
        missingList.clear();

        // Highest-dataIndex averaged row, which the tail check below compares against the top
        // index.
        AverageGlucose latsetLData = getLatestCGlucose();

        if (localTopIndex > 0) {
            // Raw single-column query whose rows are one-element Object[] arrays, read below
            // through toString and parseInt.
            GenericRawResults<Object[]> temp = dbHelper.getAverageGlucoseStringDao().queryRaw("select dataIndex from AverageGlucose_table where moniteringRecordId = ? order by dataIndex ASC", new DataType[]{DataType.INTEGER}, getDuid());

            List<Object[]> averageIndexList = new LinkedList<>();
            // While topIndex is still 0, a sentinel index 0 is prepended so a missing start shows
            // up as a gap: stored 3,4 gives the pair (0,3) and the range {2, 0}.
            if(getTopIndex() == 0)
                averageIndexList.add(new Integer[]{0});
            averageIndexList.addAll(temp.getResults());

            // True until the first gap; while it is true each step advances topIndex, so topIndex
            // ends at the last index before the first gap.
            boolean isNewTopIndex = true;
            int lastLocalIndex;
            int nextLocalIndex;
            for (int i = 0; i < averageIndexList.size() - 1; i++) {
                lastLocalIndex = Integer.parseInt(averageIndexList.get(i)[0].toString());
                nextLocalIndex = Integer.parseInt(averageIndexList.get(i + 1)[0].toString());

                // Example: stored indices 0,1,2,5,6 set topIndex to 1 then 2, record {2, 2} for
                // the missing 3 and 4, and leave topIndex at 2.
                if (lastLocalIndex < nextLocalIndex - 1) {
                    missingList.add(new Integer[]{nextLocalIndex - lastLocalIndex - 1, lastLocalIndex});
                    isNewTopIndex = false;
                }
                if (isNewTopIndex) {
                    setTopIndex(nextLocalIndex);
                }
            }
            // Persists the topIndex advanced above.
            saveToDb();

            // Tail gap beyond the newest stored row: a server top of 10 with newest index 6 adds
            // {4, 6} for indices 7 to 10. When the newest index already reaches the top index, no
            // tail is added.
            if (latsetLData != null && localTopIndex > latsetLData.getDataIndex()) {
                Integer[] sections = new Integer[2];
                sections[0] = localTopIndex - latsetLData.getDataIndex();
                sections[1] = latsetLData.getDataIndex();
                if (sections[0] > 0)
                    missingList.add(sections);
            }else if(latsetLData ==null && localTopIndex > 0){
                Integer[] sections = new Integer[2];
                sections[0] = localTopIndex;
                sections[1] = 0;
                missingList.add(sections);
            }
        }

        for(Integer[] missingRanges :missingList )
                AppConfigUtil.log_d("_wy", "窟窿 = " + missingRanges[0] + " " + missingRanges[1]);

        missingAGRange = missingList;
        return missingList;
    }

    /**
     * Newest averaged row for this record by dataIndex, or null when none is stored.
     */
    public AverageGlucose getLatestCGlucose() throws SQLException {

        DatabaseOpenHelperZion dbHelper = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext());
        QueryBuilder<AverageGlucose, String> builder = dbHelper.getAverageGlucoseStringDao().queryBuilder();
        builder.where().eq("moniteringRecordId", getDuid());

        builder.orderBy("dataIndex", false);
        return builder.queryForFirst();
    }

    /**
     * Every averaged row for this record in ascending dataIndex; on SQLException the empty list is
     * returned.
     */
    public List<AverageGlucose> getAllCGlucose() {

        List<AverageGlucose> retunValue = new LinkedList<>();
        DatabaseOpenHelperZion dbHelper = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext());

        try {
            QueryBuilder<AverageGlucose, String> builder = dbHelper.getAverageGlucoseStringDao().queryBuilder();
            builder.where().eq("moniteringRecordId", getDuid());

            builder.orderBy("dataIndex", true);

            retunValue = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return retunValue;
    }

    /**
     * Averaged rows collected strictly after the earliest reference glucose of this binding, in
     * ascending dataIndex. Returns an empty list when no reference glucose exists or a query
     * fails.
     */
    public List<AverageGlucose> getAllValidCGlucose() {

        List<AverageGlucose> retunValue = new LinkedList<>();
        DatabaseOpenHelperZion dbHelper = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext());

        try {
            QueryBuilder<Glucose, String> builderGlucose = dbHelper.getGlucoseStringDao().queryBuilder();
            builderGlucose.where().eq("isRef", Glucose.IS_REF_YES).and().eq("bindDuid", getDuid());

            // Ascending checkTime makes queryForFirst return the earliest reference.
            builderGlucose.orderBy("checkTime", true);
            Glucose gsGlucose = builderGlucose.queryForFirst();

            if(gsGlucose == null)
                return retunValue;
            QueryBuilder<AverageGlucose, String> builder = dbHelper.getAverageGlucoseStringDao().queryBuilder();
            builder.where().eq("moniteringRecordId", getDuid()).and().gt("collectTime", gsGlucose.getCheckTime());

            builder.orderBy("dataIndex", true);

            retunValue = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return retunValue;
    }

    /**
     * Latest I-value row by dataIndex, or null when there is none or the query fails.
     */
    public IValueString getLastIValue() {
        DatabaseOpenHelperZion dbHelper = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext());
        IValueString retunValue = null;

        try {
            QueryBuilder<IValueString, String> builder = dbHelper.getiValueStringStringDao().queryBuilder();
            builder.where().eq("moniteringRecordId", getDuid());
            builder.orderBy("dataIndex", false);
            retunValue = builder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return retunValue;
    }

    /**
     * Builds an averaged-row id by replacing duid's last eight characters with the zero-padded
     * index: duid "abcd00000000" with index 37 gives "abcd00000037". Needs a duid of at least
     * eight characters; indices above 99,999,999 give a longer id.
     */
    public String getAverageIdFromDataIndex(int dataIndex) {

        return getDuid().substring(0, getDuid().length() - 8) + String.format("%08d", dataIndex);
    }

    /**
     * Unsent averaged rows whose dataIndex does not exceed the newest I-value's dataIndex, so rows
     * are offered only up to where I-values exist.
     */
    public List<AverageGlucose> getAGsUploading() {
        List<AverageGlucose> retunValue = new LinkedList<>();
        try{
            DatabaseOpenHelperZion dbHelper = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext());
            IValueString localLatestIS = getLastIValue();
            // With no I-value the limit is 0, and only rows at index 0 or below qualify.
            int localLatestIndex = localLatestIS !=null? localLatestIS.getDataIndex() : 0;
            QueryBuilder<AverageGlucose, String> builder = dbHelper.getAverageGlucoseStringDao().queryBuilder();
            builder.where().eq("moniteringRecordId", getDuid()).and().eq("isSend", false).and().le("dataIndex",localLatestIndex);
            retunValue = builder.query();
        }catch (SQLException e) {
            e.printStackTrace();
        }
        return retunValue;
    }


    /**
     * Overdue once the clock passes the start plus 10 days plus 780,000 ms (13 minutes);
     * MONITORING_DAYS is a long, so the product is computed in long arithmetic.
     */
    public boolean isOverDue() {
        return System.currentTimeMillis() > getMorniterStartTime().getTime() + MONITORING_DAYS * 24 * 60 * 60 * 1000 + 780000;
    }

    /**
     * Loads by primary key. queryForId gives null when no row matches; only a SQLException leaves
     * the returned object as the fresh instance holding just the duid.
     */
    public static MoniteringRecord getMRbyId(String duid) {
        MoniteringRecord monitoringRecord = new MoniteringRecord();
        monitoringRecord.setDuid(duid);
        try {
            monitoringRecord = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getMoniteringRecordStringDao().queryForId(duid);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return monitoringRecord;
    }

    /**
     * Returns at once while a new thread runs the queries and enqueues the requests. Both passes
     * read the current user profile, so it must be set before calling.
     */
    public static void uploadMonitorRecords() {
        //bind upload
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DatabaseOpenHelperZion databaseOpenHelperZion = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext());
                    QueryBuilder<MoniteringRecord, String> condition = databaseOpenHelperZion.getMoniteringRecordStringDao().queryBuilder();
                    // First pass: unsent records that have finished monitoring go to unbindDevice.
                    condition.where().eq("user_id", AppConfigUtil.getUSERPROFILE().getUser_id()).and().eq("isSend", false).and().eq("status", MoniteringRecord.STATUS_POSTMONITERING);
                    List<MoniteringRecord> moniteringRecords = condition.query();
                    CGMService cgmService = new ZionHttpClient().getCGMService();

                    for (final MoniteringRecord record : moniteringRecords) {
                        // Each request gets a fresh random UUID plus the app version and the
                        // profile token, and carries the record itself as the serialized payload.
                        MonitoringRecordExchangeEntity exchangeEntity = new MonitoringRecordExchangeEntity(UUID.randomUUID().toString(), 0, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), record);
                        cgmService.unbindDevice(exchangeEntity).enqueue(new Callback<HttpExchangeEntityBase>() {
                            @Override
                            public void onResponse(Call<HttpExchangeEntityBase> call, Response<HttpExchangeEntityBase> response) {
                                // Only a successful HTTP response whose body reports success marks
                                // the record sent; anything else leaves isSend false, so the next
                                // call sends it again.
                                if (response.isSuccessful() && response.body().getSuccess()) {
                                    record.setIsSend(true);
                                    record.saveToDb();
                                }
                            }

                            // Failures are ignored, and the record stays unsent.
                            @Override
                            public void onFailure(Call<HttpExchangeEntityBase> call, Throwable t) {
                            }
                        });
                    }

                    // reset clears the earlier where clause, so the second query does not combine
                    // both status conditions.
                    condition.reset();
                    condition.where().eq("user_id", AppConfigUtil.getUSERPROFILE().getUser_id()).and().eq("isSend", false).and().eq("status", MoniteringRecord.STATUS_MONITERING);

                    moniteringRecords = condition.query();

                    for (final MoniteringRecord record : moniteringRecords) {
                        MonitoringRecordExchangeEntity exchangeEntity = new MonitoringRecordExchangeEntity(UUID.randomUUID().toString(), 0, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), record);

                        // Second pass: unsent records that are still monitoring go to bindDevice.
                        cgmService.bindDevice(exchangeEntity).enqueue(new Callback<MonitoringRecordExchangeEntity>() {
                            @Override
                            public void onResponse(Call<MonitoringRecordExchangeEntity> call, Response<MonitoringRecordExchangeEntity> response) {
                                if (response.isSuccessful() && response.body().getSuccess()) {
                                    // Also flags the in-memory record held by the Bluetooth
                                    // service as sent, keeping that copy in step with the stored
                                    // row.
                                    if(AppConfigUtil.getBlueToothService() != null && AppConfigUtil.getBlueToothService().getmMoniteringRecord() != null)
                                        AppConfigUtil.getBlueToothService().getmMoniteringRecord().setIsSend(true);
                                    record.setIsSend(true);
                                    record.saveToDb();
                                }
                            }

                            @Override
                            public void onFailure(Call<MonitoringRecordExchangeEntity> call, Throwable t) {
                            }
                        });
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Counts by loading every averaged row for this record.
     */
    public int getCGMNumber() {

        return getAllCGlucose().size();
    }

    /**
     * Reference glucoses of this binding whose status column is true.
     */
    public List<Glucose> getAllRef() {
        List<Glucose> retunValue = new LinkedList<>();
        try {
            DatabaseOpenHelperZion dbHelper = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext());
            QueryBuilder<Glucose, String> builder = dbHelper.getGlucoseStringDao().queryBuilder();
            builder.where().eq("bindDuid",duid).and().eq("status",true).and().eq("isRef",Glucose.IS_REF_YES);
            retunValue = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return retunValue;
    }

    /**
     * Same query as the instance method, for any duid without loading its record.
     */
    public static List<Glucose> getAllRef(String duid) {
        List<Glucose> retunValue = new LinkedList<>();
        try {
            DatabaseOpenHelperZion dbHelper = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext());
            QueryBuilder<Glucose, String> builder = dbHelper.getGlucoseStringDao().queryBuilder();
            builder.where().eq("bindDuid",duid).and().eq("status",true).and().eq("isRef",Glucose.IS_REF_YES);
            retunValue = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return retunValue;
    }

    public int getPrepareTimeInMinute() {
        return prepareTimeInMinute;
    }

    public void setPrepareTimeInMinute(int prepareTimeInMinute) {
        this.prepareTimeInMinute = prepareTimeInMinute;
    }

    /**
     * Milliseconds left in the reference-entry window: 180 minutes with 30 elapsed gives
     * 10,800,000 − 1,800,000 = 9,000,000. The result goes negative once the window has passed.
     */
    public long millisLeftToInputRefGlucose() {
        long passedMillis = System.currentTimeMillis() - getMorniterStartTime().getTime();
        return getPrepareTimeInMinute() * 60 * 1000L - passedMillis;
    }

    /**
     * Returns true for every record and time; neither argument is read.
     */
    public static boolean isOkToEnterReferGlucose(MoniteringRecord record, long time) {
         return true;
    }

    /**
     * Reports every record as not deleted.
     */
    @Override
    public boolean isDeleted() {
        return false;
    }
}
