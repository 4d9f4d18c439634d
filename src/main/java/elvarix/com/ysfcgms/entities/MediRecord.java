/*
 * Keeps a user's medicine-taking records in a local ORMLite table and syncs them to a server
 * through MedicineService. Each record's list of Medicine items is stored as one JSON text column.
 * saveToDb and setItems write that text, and getItems and loadItems parse it back, so a row read
 * from the table only gets its list when one of those is called. Deletion is soft: isDeleted marks
 * a record, and uploadMRs later tells the server about uploaded ones and removes the row. The same
 * method pushes unsent, undeleted records and then flags them as uploaded. The listing and time
 * queries filter by the current user's id and skip soft-deleted rows.
 */
package elvarix.com.ysfcgms.entities;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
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
import elvarix.com.ysfcgms.entities.httpEntities.MedicineRecordEntity;
import elvarix.com.ysfcgms.entities.interfaces.IEntity;
import elvarix.com.ysfcgms.service.MedicineService;
import elvarix.com.ysfcgms.service.ZionHttpClient;

@DatabaseTable(tableName = "MediRecord_Table")
public class MediRecord extends IEntity {

    /**
     * Column names used by the query builders. They must match the persisted field names, which is
     * why isUploaded_tag is "isUpload", the name of the field.
     */
    public static final String uid_tag = "uid";
    public static final String isDeleted_tag = "isDeleted";
    public static final String isUploaded_tag = "isUpload";
    public static final String taking_time_tag = "taking_time";
    public static final String time_tag = "time";

    public MediRecord() {}

    /**
     * A new record starts neither uploaded nor deleted, so the next uploadMRs pass sends it.
     */
    public MediRecord(String uid, String record_duid,Date taking_time, String record_description, List<Medicine> items) {
        setUid(uid);
        setRecord_duid(record_duid);
        setTaking_time(taking_time);
        setRecord_description(record_description);
        setItems(items);
        this.isUpload = false;
        this.isDeleted = false;
    }

    /**
     * Owner's user id; every user-scoped query below filters on it.
     */
    @DatabaseField(canBeNull = false)
    @Expose(serialize = false)
    private String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * The interface's duid is record_duid, which is also the table's primary key, so
     * createOrUpdate and queryForId both key on it.
     */
    @Override
    public String getDuid() {
        return this.getRecord_duid();
    }


    /**
     * Primary key: saving a record whose duid already exists overwrites that row instead of adding
     * one.
     */
    @DatabaseField(canBeNull = false, id = true)
    @Expose(serialize = true)
    private String record_duid;

    public String getRecord_duid() {
        return this.record_duid;
    }

    public void setRecord_duid(String record_duid) {
        this.record_duid = record_duid;
    }


    /**
     * uploadMRs sets this to true once the server accepts the record. Undeleted rows with false
     * are sent on every pass.
     */
    @DatabaseField(canBeNull = false)
    @Expose(serialize = false)
    private boolean isUpload = false;

    @Override
    public boolean isUploaded() {
        return this.isUpload;
    }
    public void setIsUpload(boolean isUploaded) {
        this.isUpload = isUploaded;
    }

    /**
     * Needs taking_time to be set; that field is the key for sorting and range queries.
     */
    @Override
    public long getTime() {
        return this.taking_time.getTime();
    }

    @Override
    public boolean isDeleted() {
        return getIsDeleted();
    }


    @DatabaseField(canBeNull = false)
    @Expose(serialize = true)
    private Date taking_time;

    /**
     * items is not a table column, so the list is written into itemsString before saving. A null
     * list becomes an empty one, so the non-null column gets "[]". An SQLException is printed and
     * not rethrown.
     */
    @Override
    public void saveToDb() {
        if (items == null) {
            setItems(new LinkedList<Medicine>());
        }

        itemsString = AppConfigUtil.getGson().toJson(items);

        AppConfigUtil.log_d("wy","保存时记录 = " + AppConfigUtil.getGson().toJson(this));
        try {
            Dao<MediRecord,String> dao = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getMediRecordStringDao();
            dao.createOrUpdate(this);
        }  catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the row outright, unlike setIsDeleted, which only marks it. uploadMRs calls this
     * once the server has the deletion, or when the record was never sent.
     */
    public void deleteInDb() {

        try {
            Dao<MediRecord,String> dao = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getMediRecordStringDao();
            dao.delete(this);
        }  catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public Date getTaking_time() {
        return this.taking_time;
    }

    /**
     * equalTo compares taking times through this formatted string, so two times that format the
     * same count as equal.
     */
    public String getTaking_timeDisplay() {
        return DateTimeUtil.getyyyyMMddHHmm(getTime());
    }

    public void setTaking_time(Date taking_time) { this.taking_time = taking_time;}


    @DatabaseField(canBeNull = true)
    @Expose(serialize = true)
    private String record_description;

    /**
     * When there are items, the stored description is ignored and a label is chosen from
     * getItemMediType. Each of the three case constants has its own label, and any other value,
     * such as a mixed list, falls to the combined default label. For example, items that are all
     * TYPE_INSULIN give the insulin label. Only an empty list returns the stored text.
     */
    public String getRecord_description() {
        if (getItems().size() > 0) {
            switch (getItemMediType()) {
                case Medicine.TYPE_MEDICINE:return "降糖药";
                case Medicine.TYPE_INSULIN:return "胰岛素";
                case Medicine.TYPE_OTHER:return "其他";
                default:
                    return "降糖药,胰岛素";
            }
        }

        return this.record_description;
    }

    public void setRecord_description(String record_description) {
        this.record_description = record_description;
    }

    @Expose(serialize = true)
    private List<Medicine> items;

    /**
     * Parses itemsString only when no list is cached, as happens after a row is read from the
     * table. Null or empty text is treated as "[]", so a stored empty value yields an empty list.
     */
    public List<Medicine> getItems() {
        if (items == null) {
            if(TextUtils.isEmpty(itemsString)) itemsString = "[]";
            items = AppConfigUtil.getGson().fromJson(itemsString, new TypeToken<List<Medicine>>(){}.getType());
        }

        return items;
    }

    /**
     * Keeps itemsString in step with the list so the next save persists it; a null list leaves it
     * null, which getItems reads as an empty list.
     */
    public void setItems(List<Medicine> items) {
        this.items = items;
        itemsString = items == null ? null : AppConfigUtil.getGson().toJson(items);
    }

    /**
     * Always re-parses itemsString and replaces any cached list, then re-serializes it through
     * setItems. uploadMRs and queryById call this so the record sent or returned carries its
     * stored items.
     */
    public void loadItems() {
        if(TextUtils.isEmpty(itemsString)) itemsString = "[]";
        setItems(AppConfigUtil.getGson().fromJson(itemsString, new TypeToken<List<Medicine>>(){}.getType()));
    }


    /**
     * JSON form of items and the only way they reach the table. The column is non-null, so
     * saveToDb fills it before writing.
     */
    @DatabaseField(canBeNull = false)
    @Expose(serialize = false)
    private String itemsString;

    /**
     * Soft-delete flag. The listing queries hide rows with true, and uploadMRs later removes them.
     */
    @DatabaseField(canBeNull = false)
    @Expose(serialize = false)
    private Boolean isDeleted = false;
    public Boolean getIsDeleted() {
        return isDeleted;
    }
    public void setIsDeleted(boolean isDeleted) {this.isDeleted = isDeleted;}


    /**
     * Runs two passes for the current user. Pass one handles deleted records: uploaded ones are
     * sent as delete requests, and their rows are removed only after the server reports success;
     * ones never uploaded are removed locally at once. Pass two sends undeleted, not-yet-uploaded
     * records for create-or-update and flags them as uploaded on success. Requests are enqueued,
     * so this method returns before any callback runs. Records whose request fails keep their
     * state and are picked up on the next call.
     */
    public static void uploadMRs() {
        ZionHttpClient httpClient = new ZionHttpClient();
        MedicineService api = httpClient.getMedicineService();

        Dao<MediRecord,String> dao;

        try {
            // 已删除的：已上传过的通知服务器删除，未上传过的直接删除本地
            dao = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getMediRecordStringDao();

            QueryBuilder<MediRecord, String> builder = dao.queryBuilder();
            Where<MediRecord, String> where = builder.where();
            where.eq(uid_tag, AppConfigUtil.getUSERPROFILE().getUser_id())
                    .and()
                    .eq(isDeleted_tag, true);
            List<MediRecord> mrs_deleted = builder.query();
            for (final MediRecord mr : mrs_deleted) {
                if (mr.isUploaded()) {
                    mr.loadItems();
                    // loadItems runs first so the entity carries the record's items. Each request
                    // wraps the record with a new random UUID, the app version and the user's
                    // token.
                    final MedicineRecordEntity entity = new MedicineRecordEntity(UUID.randomUUID().toString(), 0, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), mr);
                    AppConfigUtil.log_d("wy", "删除服药事件 up = " + AppConfigUtil.getGson().toJson(entity));
                    api.deleteMedicineRecord(entity).enqueue(new Callback<HttpExchangeEntityBase>() {
                        @Override
                        public void onResponse(Call<HttpExchangeEntityBase> call, Response<HttpExchangeEntityBase> response) {
                            // Success needs both a successful HTTP response and the body's success
                            // flag. Otherwise the row stays marked deleted and is retried on the
                            // next pass.
                            if( response.isSuccessful() && response.body().getSuccess()) {
                                AppConfigUtil.log_d("wy", "删除服药事件 成功 = ");
                                mr.deleteInDb();
                            } else {
                                AppConfigUtil.log_d("wy", "删除服药事件 失败" + (response.isSuccessful() ? response.body().getError().getDescription(): false));
                            }
                        }

                        @Override
                        public void onFailure(Call<HttpExchangeEntityBase> call, Throwable t) {
                            AppConfigUtil.log_d("wy", "删除服药事件 onFailure = " + t.getMessage());
                        }
                    });
                } else {
                    // Never uploaded, so the server has nothing to delete and the local row can go
                    // immediately.
                    mr.deleteInDb();
                }
            }

            // 上传肯定不是删除的，所以传本地不是删除的，但没有上传的
            builder.reset();
            where = builder.where();
            where.eq(uid_tag, AppConfigUtil.getUSERPROFILE().getUser_id())
                    .and()
                    .eq(isDeleted_tag, false)
                    .and()
                    .eq(isUploaded_tag, false);
            // The builder is reset before this clause so the first pass's filter does not carry
            // over. The query returns this user's rows that are neither deleted nor uploaded.
            List<MediRecord> mrs_uploading = builder.query();
            for (final MediRecord mr : mrs_uploading) {
                mr.loadItems();
                final MedicineRecordEntity entity = new MedicineRecordEntity(UUID.randomUUID().toString(), 0, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), mr);
                AppConfigUtil.log_d("wy", "上传服药事件 up = " + AppConfigUtil.getGson().toJson(entity));
                api.create_or_updateMedicineRecord(entity).enqueue(new Callback<HttpExchangeEntityBase>() {
                    @Override
                    public void onResponse(Call<HttpExchangeEntityBase> call, Response<HttpExchangeEntityBase> response) {
                        if( response.isSuccessful() && response.body().getSuccess()) {
                            AppConfigUtil.log_d("wy", "上传服药事件 成功 = ");
                            // An edit or delete saved while the request was out is left for the next pass.
                            if (!AppConfigUtil.getGson().toJson(mr).equals(AppConfigUtil.getGson().toJson(queryById(mr.getDuid())))) return;
                            // saveToDb rewrites the whole row from this in-memory copy, which has
                            // just been found to match the stored one, so only the upload flag
                            // changes.
                            mr.setIsUpload(true);
                            mr.saveToDb();
                        } else {
                            AppConfigUtil.log_d("wy", "上传服药事件 失败" + (response.isSuccessful() ? response.body().getError().getDescription(): false));
                        }
                    }

                    @Override
                    public void onFailure(Call<HttpExchangeEntityBase> call, Throwable t) {
                        AppConfigUtil.log_d("wy", "上传服药事件 onFailure = " + t.getMessage());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the current user's undeleted records, newest taking time first. An SQLException
     * yields an empty list. Items are not parsed here; getItems does that lazily.
     */
    public static List<MediRecord> getAllMediRecords() {
        List<MediRecord> mediRecords = new LinkedList<>();

        try {
            Dao<MediRecord,String> dao = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getMediRecordStringDao();

            QueryBuilder<MediRecord, String> builder = dao.queryBuilder();
            Where<MediRecord, String> where = builder.where();
            where.eq(uid_tag, AppConfigUtil.getUSERPROFILE().getUser_id())
                    .and()
                    .eq(isDeleted_tag, false);
            builder.orderBy(taking_time_tag, false);
            mediRecords = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return mediRecords;
    }

    /**
     * Two records match when uid and duid are equal ignoring case (or both null), and their taking
     * times are both null or format to the same display string. Item lists must then have the same
     * size and match pair by pair after both are sorted by medicine name. For example, items [B,
     * A] and [A, B] sort to the same order and match.
     */
    public boolean equalTo(MediRecord other) {
        AppConfigUtil.log_d("wy", "MediRecord.equalTo " + (getTaking_time().compareTo(other.getTaking_time()) == 0) + getTaking_time().getTime() + " " + other.getTaking_time().getTime());
        if ((getUid() == other.getUid() || (getUid() != null && other.getUid() != null && getUid().equalsIgnoreCase(other.getUid())))
                && (getDuid() == other.getDuid() || (getDuid() != null && other.getDuid() != null && getDuid().equalsIgnoreCase(other.getDuid())))
                && (getTaking_time() == other.getTaking_time() || (getTaking_time() != null && other.getTaking_time() != null && getTaking_timeDisplay().compareTo(other.getTaking_timeDisplay()) == 0))) {

            // If either list is null, the items are not compared and the records count as equal.
            if (getItems() != null && other.getItems() != null) {
                if (getItems().size() == other.getItems().size()) {
                    List<Medicine> medicines_left = getItems(), medicines_right = other.getItems();
                    // The sort works on each record's own list, so after this call both records
                    // keep their items in name order. Medicine names must be non-null for
                    // compareTo.
                    Comparator<Medicine> name_comparator = new Comparator<Medicine>() {
                        @Override
                        public int compare(Medicine medicine, Medicine other_medicine) {
                            return medicine.getMedicant_name().compareTo(other_medicine.getMedicant_name());
                        }
                    };
                    Collections.sort(medicines_left, name_comparator);
                    Collections.sort(medicines_right, name_comparator);
                    for (int i = 0; i < medicines_left.size(); i++) {
                        Medicine left = medicines_left.get(i);
                        Medicine right = medicines_right.get(i);
                        // Names are compared ignoring case. Specifications and unit are compared
                        // ignoring case or both null. Amount is compared with compareTo, or both
                        // null; a reference-equal pair also passes each check.
                        if (left.getMedicant_name().equalsIgnoreCase(right.getMedicant_name()) &&
                                (left.getSpecifications() == right.getSpecifications() || (left.getSpecifications() != null && right.getSpecifications() != null && left.getSpecifications().equalsIgnoreCase(right.getSpecifications()))) &&
                                (left.getTaking_unit() == right.getTaking_unit() || (left.getTaking_unit() != null && right.getTaking_unit() != null && left.getTaking_unit().equalsIgnoreCase(right.getTaking_unit()))) &&
                                (left.getTaking_amount() == right.getTaking_amount() || (left.getTaking_amount() != null && right.getTaking_amount() != null && left.getTaking_amount().compareTo(right.getTaking_amount()) == 0))
                                ) {

                        } else {
                            return false;
                        }
                    }

                    return true;
                } else {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    @DatabaseField
    @Expose(serialize = true)
    private String remark;

    public String getRemark(){
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }



    /**
     * Looks up by primary key with no user or deleted filter. Returns null when no row exists or
     * on an SQLException, and parses the items before returning.
     */
    public static MediRecord queryById (String id) {
        try {
            Dao<MediRecord,String> dao = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getMediRecordStringDao();
            MediRecord record = dao.queryForId(id);
            if (record != null) record.loadItems();
            return record;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Gives the type shared by all items, TYPE_MIX as soon as one item differs from the first, or
     * -1 for an empty list. For example, [TYPE_INSULIN, TYPE_INSULIN] gives TYPE_INSULIN, while
     * [TYPE_INSULIN, TYPE_OTHER] returns TYPE_MIX at the second item.
     */
    public int getItemMediType() {
        if (getItems().size() > 0) {
            int mediType = getItems().get(0).getMedicant_type();
            for(Medicine med : getItems()) {
                if(med.getMedicant_type().compareTo(mediType) != 0)
                    return Medicine.TYPE_MIX;
            }
            return mediType;
        }
        return -1;
    }


    /**
     * Both bounds are inclusive (ge and le) and results come oldest first. For example, a window
     * from 08:00 to 09:00 includes a record taken exactly at 09:00.
     */
    public static final List<MediRecord> queryRecordExistInStartEnd(Date start, Date end) {
        List<MediRecord> mediRecords = new LinkedList<>();

        try {
            Dao<MediRecord,String> dao = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getMediRecordStringDao();

            QueryBuilder<MediRecord, String> builder = dao.queryBuilder();
            Where<MediRecord, String> where = builder.where();
            where.eq(uid_tag, AppConfigUtil.getUSERPROFILE().getUser_id())
                    .and()
                    .eq(isDeleted_tag, false)
                    .and()
                    .ge(taking_time_tag, start)
                    .and()
                    .le(taking_time_tag, end);
            builder.orderBy(taking_time_tag, true);
            mediRecords = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return mediRecords;
    }



    /**
     * Returns one minute (60 000 ms) past the newest undeleted record's taking time for the
     * current user. For example, a newest record at 1 000 000 ms gives 1 060 000. With no record,
     * or on an SQLException, the result is just 60 000.
     */
    public static long getLatestRecordTime() {
        long latest = 60 * 1000;
        try {
            Dao<MediRecord,String> dao = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getMediRecordStringDao();
            QueryBuilder<MediRecord,String> queryBuilder = dao.queryBuilder();
            Where<MediRecord, String> where = queryBuilder.where();
            where.eq(uid_tag, AppConfigUtil.getUSERPROFILE().getUser_id())
                    .and()
                    .eq(isDeleted_tag, false);
            queryBuilder.orderBy(taking_time_tag, false);
            MediRecord mediRecord = queryBuilder.queryForFirst();
            if (mediRecord != null ) latest = mediRecord.getTaking_time().getTime() + latest;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return latest;
    }
}
