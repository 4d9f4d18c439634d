/*
 * Holds dictionary entries, each a type, a key, a display value and a rank, stored in
 * DictItem_table and read by Gson from item_id and item_name. The primary key is a name-based UUID
 * of "type-key", so each type and key pair maps to one row, and lookups can compute the id instead
 * of searching columns. saveToDb inserts or replaces an entry, getItemsFromType lists one type by
 * rank, and getDictItemFromTypeAndItemId fetches one entry by its computed id.
 */
package elvarix.com.ysfcgms.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import elvarix.com.ysfcgms.Utils.AppConfigUtil;

@DatabaseTable(tableName = "DictItem_table")
public class DictItem {
    /**
     * These strings are passed to the query builder as column names; the fields carry no
     * columnName, so ORMLite names the columns after the fields, and a renamed field needs its tag
     * changed too.
     */
    public static final String type_tag = "type";
    public static final String key_tag = "key";
    public static final String rank_tag = "rank";

    @SerializedName("item_name")
    @DatabaseField(canBeNull = false)
    private String value;
    /**
     * key and type share one uniqueIndexName with uniqueCombo, so the pair must be unique, not
     * each column alone.
     */
    @SerializedName("item_id")
    @DatabaseField(canBeNull = false,uniqueCombo = true,uniqueIndexName = "uid_dataType")
    private String key;
    /**
     * With useGetSet ORMLite reads the id through getDuid, so the stored id is always recomputed
     * from type and key, whatever this field holds.
     */
    @DatabaseField(id = true,useGetSet = true)
    private String duid;
    @DatabaseField(canBeNull = false,uniqueCombo = true,uniqueIndexName = "uid_dataType")
    private String type;
    @DatabaseField(canBeNull = false)
    private int rank;

    public static final String KEY_GENDAR_MALE = "1";
    public static final String KEY_GENDAR_FEMALE = "2";
    public static final String REF_GLU_TYPE = "reference_glucose_type";
    public static final String SPORT_LEVEL = "sport_level";
    public static final String SEX = "sex";
    public static final String MEDICINE_TYPE = "medicant_type";
    public static final String MEDI_UNIT_TYPE = "taking_unit";
    public static final String DIABETE_TYPE = "diabetes_type";
    public static final String COMPLICATION_TYPE = "complications";
    public static final String KEY_NO_DIABETE = "1";
    public static final String KEY_PREG_DIABETE = "4";
    public static final String BLOODPRESSURE_TYPE = "measure_time";
    public static final String MEAL_TYPE = "meal_type";

    // The id is always derived from type and key, never from the stored field.
    public String getDuid() {
        return UUID.nameUUIDFromBytes((type + "-" + key).getBytes()).toString();
    }

    public void setDuid(String duid) {
        this.duid = duid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }



    public DictItem() {
    }

    /**
     * code is stored as the key and name as the value, so callers pass the item id before the
     * display name.
     */
    public DictItem(String type, String code, String name, int rank) {
        this.type = type;
        this.key = code;
        this.value = name;
        this.rank = rank;
        duid = getDuid();
    }

    /**
     * Uses the same formula as getDuid; the two must stay identical, or lookups by formDuid will
     * miss rows saved through getDuid.
     */
    public static String formDuid(String type,String key){
        return UUID.nameUUIDFromBytes((type + "-" + key).getBytes()).toString();
    }

    public void saveToDb(){
        if(getDuid()==null) duid = formDuid(getType(),getKey());
        try {
            // createOrUpdate matches on the computed id, so saving the same type and key twice
            // replaces value and rank instead of adding a second row.
            AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getDictItemStringDao().createOrUpdate(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the rows of one type in ascending rank; on a SQLException it returns the empty list
     * it started with, so callers never get null.
     */
    public static List<DictItem> getItemsFromType(String type){
        List<DictItem> list = new LinkedList<>();
        try {
            QueryBuilder<DictItem,String> qb= AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext())
                    .getDictItemStringDao().queryBuilder();
            qb.where().eq(type_tag,type);
            qb.orderBy(rank_tag,true);
            list=qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    static public DictItem getDictItemFromTypeAndItemId(String type,String key){
        // Placeholder returned when no row matches or the query fails: it keeps the asked type and
        // key, with an empty value and rank -1.
        DictItem dictItem = new DictItem(type,key,"",-1);
        try {
            DictItem newItem = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).
                    getDictItemStringDao().queryForId(formDuid(type,key));
            if(newItem!=null) dictItem = newItem;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dictItem;
    }
}
