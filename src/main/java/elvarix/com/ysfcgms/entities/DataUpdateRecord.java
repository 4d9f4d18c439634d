/*
 * Keeps one last-update time string per user and data type. Each row is keyed by a name-based UUID
 * built from uid, "-" and the class's simple name, so the same pair always maps to the same row.
 * getDataTypeUpdateTime reads through a static map cache and creates a row holding ORIGINTIME on
 * first use. setDataTypeUpdateTime only moves the stored time forward and refreshes the cache.
 * Both need a loaded user profile.
 */
package elvarix.com.ysfcgms.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.Utils.DateTimeUtil;

@DatabaseTable(tableName = "DataUpdateRecord_Table")
public class DataUpdateRecord {

    private static String ORIGINTIME = "2013-01-01 00:00:00";

    /**
     * useGetSet makes ORMLite read the key through getDuid, which recomputes it from uid and
     * dataType. The persisted id therefore follows those two fields rather than any value passed
     * to setDuid.
     */
    @DatabaseField(id = true, useGetSet = true)
    private String duid;

    /**
     * uid and dataType form a unique pair, matching the one-row-per-pair scheme of the key.
     */
    @DatabaseField(canBeNull = false, uniqueCombo = true)
    private String uid;

    @DatabaseField(canBeNull = false, uniqueCombo = true)
    private String dataType;

    @DatabaseField(canBeNull = false)
    private String updateTime = ORIGINTIME;


    // 用于缓存
    private static Map<String, String> typeToUpdateTime = new HashMap<String, String>();

    public DataUpdateRecord() {
    }

    public DataUpdateRecord(Class type) {
        this.uid = AppConfigUtil.getUSERPROFILE().getUser_id();
        this.dataType = type.getSimpleName();
        // Same derivation as formDuid, so a record built here and a lookup by formDuid hit the
        // same row.
        this.duid = UUID.nameUUIDFromBytes((uid + "-" + dataType).getBytes()).toString();
        this.updateTime = ORIGINTIME;
    }

    public String getDuid(){
        return UUID.nameUUIDFromBytes((uid + "-" + dataType).getBytes()).toString();
    }

    public String getUid(){
        return uid;
    }

    public void setUid(String uid){
        this.uid = uid;
    }

    public String getDataType(){
        return dataType;
    }

    public void setDataType(String dataType){
        this.dataType = dataType;
    }

    public String getUpdateTime(){
        return updateTime;
    }

    public void setUpdateTime(String updateTime){
        this.updateTime = updateTime;
    }

    public void setDuid(String duid) {
        this.duid = duid;
    }

    public static String formDuid(String uid, Class type){
        return UUID.nameUUIDFromBytes((uid + "-" + type.getSimpleName()).getBytes()).toString();
    }

    /**
     * On a cache miss, loads the row or creates one with the starting time, then caches its time.
     * If that fails, nothing is cached and null is returned. The cache key includes the user id,
     * so different users never share an entry.
     */
    public static String getDataTypeUpdateTime(Class type){
        final String id = formDuid(AppConfigUtil.getUSERPROFILE().getUser_id(), type);
        if(!typeToUpdateTime.containsKey(id)){
            try {
                DataUpdateRecord record = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getDataUpdateRecordStringDao().queryForId(id);
                if(record == null) {
                    record = new DataUpdateRecord(type);
                    AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getDataUpdateRecordStringDao().createOrUpdate(record);
                }
                typeToUpdateTime.put(id, record.getUpdateTime());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return typeToUpdateTime.get(id);
    }
    /**
     * Example: if the stored time parses to the same or a later instant than updateTime, the
     * stored value is kept and only the cache is set to it. Otherwise updateTime is written to the
     * row and cached.
     */
    public static void setDataTypeUpdateTime(Class dataClass, String updateTime){
        final DataUpdateRecord record = new DataUpdateRecord(dataClass);
        try {
            DataUpdateRecord dbRecord = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getDataUpdateRecordStringDao().queryForId(record.getDuid());
            if(dbRecord != null && DateTimeUtil.parseTimeFromyyyyMMddHHmmss(dbRecord.getUpdateTime()) >= DateTimeUtil.parseTimeFromyyyyMMddHHmmss(updateTime)) {
                typeToUpdateTime.put(record.getDuid(), dbRecord.getUpdateTime()); // 已记录的时间不早于新时间，不更新
                return;
            }
            record.setUpdateTime(updateTime);
            AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getDataUpdateRecordStringDao().createOrUpdate(record);
            typeToUpdateTime.put(record.getDuid(), record.getUpdateTime());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
