/*
 * Stores one algorithm IValue per monitoring record and data index as JSON text in its own ORMLite
 * table. The primary key is a name-based UUID made from "recordId-index", so the same pair always
 * maps to the same key and saveToDb's createOrUpdate replaces that row. getIValue() turns the
 * stored JSON back into an IValue with Gson, and the static lookups return either the
 * highest-index row of a record or the row for an exact record and index.
 */
package elvarix.com.ysfcgms.entities.device;

import com.MelviRix.DGMS.algorithm.IValue;
import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.UUID;

import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.entities.DatabaseOpenHelperZion;

@DatabaseTable(tableName = "IValueString_table")
public class IValueString {
    public static final String user_id_tag = "user_id";
    public static final String moniteringRecordId_tag = "moniteringRecordId";
    public static final String dataIndex_tag = "dataIndex";

    @Expose(serialize = true)
    @DatabaseField(canBeNull = false)
    private String user_id;

    @Expose(serialize = true)
    @DatabaseField(canBeNull = false,uniqueCombo = true)
    private String moniteringRecordId;

    /**
     * Unique together with moniteringRecordId, so each record has at most one row per index.
     */
    @Expose(serialize = true)
    @DatabaseField(canBeNull = false,uniqueCombo = true)
    private Integer dataIndex;

    /**
     * The IValue encoded as JSON; getIValue() decodes it.
     */
    @Expose(serialize = true)
    @DatabaseField(canBeNull = false)
    private String iValue;

    /**
     * useGetSet makes ORMLite read the key through getDuid(), which recomputes it from record id
     * and index, so the stored key follows those two fields even after setDuid; transient keeps
     * Gson from serializing it by default.
     */
    @Expose(serialize = true)
    @DatabaseField(id = true, useGetSet = true)
    private transient String duid;

    public IValueString(){

    }

    public IValueString(String user_id, String moniteringRecordId, int dataIndex, String iValue){
        this.user_id = user_id;
        this.moniteringRecordId = moniteringRecordId;
        this.dataIndex = dataIndex;
        this.iValue = iValue;
        // Must come after record id and index are assigned, because getDuid reads them.
        this.duid = getDuid();
    }

    public String getDuid(){
        // Example: record "R1" with index 5 hashes the bytes of "R1-5" into a version 3 UUID; the
        // bytes use the platform default charset.
        return UUID.nameUUIDFromBytes((getMoniteringRecordId() + "-" + getDataIndex()).getBytes()).toString();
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

    public String getMoniteringRecordId() {
        return moniteringRecordId;
    }

    public void setMoniteringRecordId(String moniteringRecordId) {
        this.moniteringRecordId = moniteringRecordId;
    }

    public Integer getDataIndex() {
        return dataIndex;
    }

    public void setDataIndex(int dataIndex) {
        this.dataIndex = dataIndex;
    }

    public String getiValue() {
        return iValue;
    }

    public void setiValue(String iValue) {
        this.iValue = iValue;
    }

    /**
     * Same key computation without an instance, for looking up a row by id.
     */
    public static String getDuid(String moniteringRecordId, int dataIndex){
        return UUID.nameUUIDFromBytes((moniteringRecordId + "-" + dataIndex).getBytes()).toString();
    }

    /**
     * The SQLException is printed and passed on to the caller.
     */
    public void saveToDb() throws SQLException {
        try {
            // add or update this IValueString in the data store
            AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getiValueStringStringDao().createOrUpdate(this);
        } catch (SQLException e) {
            e.printStackTrace();
            // Rethrown after printing, so callers must handle a failed save.
            throw e;
        }
    }

    public IValue getIValue(){
        return AppConfigUtil.getGson().fromJson(getiValue(),IValue.class);
    }

    public static IValueString getLastIValue(String moniteringRecordId){
        DatabaseOpenHelperZion helper = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext());
        IValueString result = null;
        try {
            final QueryBuilder<IValueString, String> qbCon = helper.getiValueStringStringDao().queryBuilder();
            final Where<IValueString, String> wherecon = qbCon.where();//sql的where语句中条件参数在这
            wherecon.eq(IValueString.moniteringRecordId_tag, moniteringRecordId);
            // Descending by dataIndex, so queryForFirst returns the record's highest-index row, or
            // null when there is none or the query fails.
            qbCon.orderBy(IValueString.dataIndex_tag,false);//按dataIndex倒序排序
            result = qbCon.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static IValueString getIValue(String moniteringRecordId,int dataIndex){
        DatabaseOpenHelperZion helper = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext());
        IValueString result = null;
        try {
            final QueryBuilder<IValueString, String> qbCon = helper.getiValueStringStringDao().queryBuilder();
            final Where<IValueString, String> wherecon = qbCon.where();//sql的and语句中条件参数在这
            // The unique record and index pair matches at most one row; returns null when none is
            // found or the query fails.
            wherecon.eq(IValueString.moniteringRecordId_tag, moniteringRecordId).and()
                    .eq(IValueString.dataIndex_tag, dataIndex);
            result = qbCon.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }
}
