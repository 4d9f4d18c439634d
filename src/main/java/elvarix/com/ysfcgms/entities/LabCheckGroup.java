/*
 * Stores lab check groups in an ORMLite table and keeps two static in-memory caches over them. A
 * group's item list lives in memory as items and is stored as the JSON text items_string. setItems
 * writes that text, getItems parses it back lazily, and saveToDb re-serializes it before writing.
 * Lookups by id or by name check the cache first, then fall back to a database query and cache any
 * row found. Caching a group also indexes each of its items by item id for getCheckItemFromDuid.
 */
package elvarix.com.ysfcgms.entities;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import elvarix.com.ysfcgms.Utils.AppConfigUtil;

@DatabaseTable(tableName = "LabCheckGroup_table")
public class LabCheckGroup {

    /**
     * Column names for queries; getFromDbByName passes group_name_tag to queryForEq.
     */
    public static final String group_id_tag = "group_id";
    public static final String group_name_tag = "group_name";

    @DatabaseField(id = true)
    @Expose(serialize = true)
    private String group_id;

    @DatabaseField(canBeNull = false, unique = true)
    @Expose(serialize = true)
    private String group_name = null;

    @DatabaseField
    @Expose(serialize = true)
    private String name_en = null;

    @DatabaseField
    @Expose(serialize = true)
    private int sort_rank;

    /**
     * Not a database column, so the list survives a reload only through items_string.
     */
    @Expose(serialize = true)
    private List<LabCheckItem> items;

    @DatabaseField()
    @Expose(serialize = false)
    private String items_string;

    /**
     * Static and never cleared; each cached group is held twice, once under its group_id and once
     * under its group_name.
     */
    private static Map<String, LabCheckGroup> groupId2ExampleGroup = new HashMap<>();
    /**
     * Filled only by putToCache, so it covers just the items of groups already cached.
     */
    private static Map<String, LabCheckItem> checkId2CheckItem = new HashMap<>();

    @Override
    public String toString() {
        // Plain Gson ignores @Expose, so this output also includes items_string.
        return new Gson().toJson(this);
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getName_en() {
        return name_en;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public int getSort_rank() {
        return sort_rank;
    }

    public void setSort_rank(int sort_rank) {
        this.sort_rank = sort_rank;
    }

    public List<LabCheckItem> getItems() {
        // A row fresh from the database has items still null, so the first call parses
        // items_string.
        if (items == null) {
            loadItemsFromString();
        }
        return items;
    }

    public void setItems(List<LabCheckItem> items) {
        this.items = items;
        items_string = AppConfigUtil.getGson().toJson(items);
    }

    public void loadItemsFromString() {
        // Null or empty text becomes [] so that the parse yields an empty list instead of null.
        if (TextUtils.isEmpty(items_string)) {
            items_string = "[]";
        }
        items = AppConfigUtil.getGson().fromJson(items_string, new TypeToken<List<LabCheckItem>>() {
        }.getType());
    }

    public static void putToCache(LabCheckGroup checkGroup) {
        groupId2ExampleGroup.put(checkGroup.group_id, checkGroup);
        groupId2ExampleGroup.put(checkGroup.group_name, checkGroup);
        for (LabCheckItem checkItem : checkGroup.getItems()) {
            checkId2CheckItem.put(checkItem.getItem_id(), checkItem);
        }

    }

    /**
     * Returns null when neither the cache nor the table has the id; a miss is not cached, so each
     * later call queries again.
     */
    public static LabCheckGroup getExampleGroupFromDuid(String duid) {
        if (!groupId2ExampleGroup.containsKey(duid)) {
            LabCheckGroup checkGroup = getFromDbByDuid(duid);
            if (checkGroup != null) {
                putToCache(checkGroup);
            }
        }
        return groupId2ExampleGroup.get(duid);
    }

    public static LabCheckGroup getExampleGroupFromName(String name) {
        if (!groupId2ExampleGroup.containsKey(name)) {
            LabCheckGroup checkGroup = getFromDbByName(name);
            if (checkGroup != null) {
                putToCache(checkGroup);
            }
        }
        return groupId2ExampleGroup.get(name);
    }

    public static LabCheckItem getCheckItemFromDuid(String duid) {
        // Does not query the database, so it returns null for an item whose group has not gone
        // through putToCache.
        return checkId2CheckItem.get(duid);
    }


    public static LabCheckGroup getFromDbByDuid(String duid) {
        try {
            return AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getLabCheckGroupStringDao().queryForId(duid);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static LabCheckGroup getFromDbByName(String name) {
        try {
            List<LabCheckGroup> checkExampeGroups = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getLabCheckGroupStringDao().queryForEq(group_name_tag, name);
            // group_name is unique, so at most one row can match; the first one is taken.
            if (checkExampeGroups.size() > 0) {
                return checkExampeGroups.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<LabCheckGroup> getAllLabCheckGroups() {
        // The empty list is what is returned when the query throws.
        List<LabCheckGroup> checkGroups = new LinkedList<>();
        try {
            checkGroups = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getLabCheckGroupStringDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return checkGroups;
    }

    public void saveToDb() {
        // Rewrites items_string from the current list so that edits made to the list returned by
        // getItems reach the stored row.
        setItems(getItems());
        try {
            AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getLabCheckGroupStringDao().createOrUpdate(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


}
