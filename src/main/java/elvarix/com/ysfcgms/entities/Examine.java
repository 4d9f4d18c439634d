/*
 * Stores one lab examination record for the current user in a local ORMLite table keyed by duid,
 * and keeps it in step with a server through Retrofit calls. The groups, items and local picture
 * paths are kept twice: as JSON text columns that are persisted, and as in-memory lists that are
 * filled lazily from that text. Records are only flagged locally by delete() and saveToDb().
 * uploadExamines() later starts a pull of server changes, pushes soft-deleted records as delete
 * requests, and pushes unsent records as create-or-update requests. Each success callback updates
 * the stored flags and the user profile's in-memory examine list.
 */
package elvarix.com.ysfcgms.entities;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.koushikdutta.ion.Ion;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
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
import elvarix.com.ysfcgms.Utils.FileUtil;
import elvarix.com.ysfcgms.entities.httpEntities.ExamineEntity;
import elvarix.com.ysfcgms.entities.httpEntities.ExamineListEntity;
import elvarix.com.ysfcgms.entities.httpEntities.HttpExchangeEntityBase;
import elvarix.com.ysfcgms.entities.httpEntities.UpdateTimeContent;
import elvarix.com.ysfcgms.entities.httpEntities.UpdateTimeEntity;
import elvarix.com.ysfcgms.entities.interfaces.IEntity;
import elvarix.com.ysfcgms.service.ExamineService;
import elvarix.com.ysfcgms.service.ZionHttpClient;

@DatabaseTable(tableName = "Examine_Table")
public class Examine extends IEntity {

    //customized serialization:
    @DatabaseField(id = true)
    @Expose(serialize = true)
    private String duid;
    public static final String duid_tag = "duid";

    /**
     * Formats only the day part of done_date, so done_date must already be set or this throws;
     * equalTo relies on it to compare records by day.
     */
    public String getDone_date_display() {
        return DateTimeUtil.getyyyyMMdd(getDone_date().getTime());
    }

    public void setDone_date(Date done_date) {
        this.done_date = done_date;
    }

    public static final String done_date_tag = "done_date";

    /**
     * Builds a comma-separated list of group names by resolving each stored group id through
     * LabCheckGroup and skipping ids that do not resolve. The trailing ", " is cut only when
     * something was appended: groups resolving to "Blood" and "Liver" give "Blood, Liver". When
     * nothing resolves, the result is the empty string.
     */
    public String getGroupsDisplay() {
        String groupsDisplay = "";
        List<String> groups = getGroups();
        for (String groupduid : groups) {
            LabCheckGroup labCheckGroup = LabCheckGroup.getExampleGroupFromDuid(groupduid);
            if(labCheckGroup != null){
                groupsDisplay += labCheckGroup.getGroup_name();
                groupsDisplay += ", ";
            }
        }

        if(groupsDisplay.length() > 2){
            groupsDisplay = groupsDisplay.substring(0, groupsDisplay.length() - 2);
        }
        return groupsDisplay;
    }

    /**
     * Persisted JSON form of groups. It is the only form stored in the table, because the groups
     * list itself has no database column.
     */
    @DatabaseField(canBeNull = false)
    @Expose(serialize = false)
    private String groupsString;
    @Expose(serialize = true)
    private List<String> groups;
    /**
     * Null or empty text is first replaced by "[]", so a record read from the table gets an empty
     * list rather than a parse of nothing. Calling this again discards any unsaved changes to the
     * in-memory list.
     */
    public void loadGroupsFromString(){
        if(TextUtils.isEmpty(groupsString)){
            groupsString = "[]";
        }

        groups = AppConfigUtil.getGson().fromJson(groupsString,  new TypeToken<List<String>>(){}.getType());

    }
    /**
     * Re-serializes immediately. A list changed after this call is only persisted if setGroups is
     * called again, because saveToDb rebuilds groupsString only when it is still null.
     */
    public void setGroups(List<String> groups) {
        this.groups = groups;
        groupsString = AppConfigUtil.getGson().toJson(this.groups);
    }

    /**
     * Not a table column. saveToDb treats its entries as URLs to download, while
     * loadImageFromlocalFile fills it with Base64 image data for upload.
     */
    @Expose(serialize = true)
    private List<String> images;
    public void setImages(List<String> images) {
        this.images = images;
    }

    @Expose
    private List<ExamineItem> items;
    /**
     * Persisted JSON form of items, kept in sync by setItems and parsed back on demand by getItems
     * or loadItemsFromString.
     */
    @DatabaseField(canBeNull = true)
    @Expose(serialize = false)
    private String items_string;
    /**
     * Parses items_string on first access only, so a record loaded from the table has no items
     * list until something asks for it.
     */
    public List<ExamineItem> getItems() {
        if(items == null) {
            loadItemsFromString();
        }
        return items;
    }
    public void setItems(List<ExamineItem> items) {
        this.items = items;
        items_string = AppConfigUtil.getGson().toJson(this.items);
    }
    public void loadItemsFromString(){
        if(TextUtils.isEmpty(items_string)){
            items_string = "[]";
        }

        items =  AppConfigUtil.getGson().fromJson(items_string,  new TypeToken<List<ExamineItem>>(){}.getType());
    }

    @DatabaseField
    @Expose(serialize = true)
    private String remark;
    public String getRemark() {
        return remark;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }

    //local fields:
    @DatabaseField(canBeNull = false)
    @Expose(serialize = false)
    private String uid;
    public static final String uid_tag = "uid";

    /**
     * Defaults to true for the no-argument constructor used when rows or server data are
     * materialized. The full constructor sets it to false, so a record built locally is queued for
     * upload.
     */
    @DatabaseField(canBeNull = false)
    @Expose(serialize = false)
    private boolean isSend = true;
    public static final String isSend_tag = "isSend";
    public boolean getIsSend() {
        return isSend;
    }
    public void setIsSend(boolean send) {
        isSend = send;
    }

    @DatabaseField(canBeNull = false)
    @Expose(serialize = true)
    private Date done_date;
    public Date getDone_date() {
        return done_date;
    }

    /**
     * Soft-delete flag: delete() sets it and saves, and the row stays in the table until
     * uploadExamines has removed it.
     */
    @DatabaseField(canBeNull = false)
    @Expose(serialize = false)
    private boolean isDeleted = false;
    public static final String isDeleted_tag = "isDeleted";
    public boolean getIsDeleted() {
        return isDeleted;
    }
    public void setIsDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    /**
     * JSON list of local image file paths. Unlike groups and items, it has no cached list field.
     */
    @DatabaseField(canBeNull = true)
    @Expose(serialize = false)
    private String picsFileLocalString;
    /**
     * Returns a freshly parsed list on each call, so editing the returned list does not change the
     * record; use setPicFileList for that. An empty column is rewritten to "[]" as a side effect.
     */
    public List<String> getPicFileList() {
        if(TextUtils.isEmpty(picsFileLocalString)){
            picsFileLocalString = "[]";
        }

        return  AppConfigUtil.getGson().fromJson(picsFileLocalString,  new TypeToken<List<String>>(){}.getType());
    }

    public void setPicFileList(List<String> picFileList) {
        picsFileLocalString = AppConfigUtil.getGson().toJson(picFileList);
    }


    /**
     * Builds a new local record through the setters, so the JSON columns are filled at once. The
     * record starts unsent and not deleted.
     */
    public Examine(String uid, String duid, Date done_date,
                   List<String> groups, List<ExamineItem> items){
        setUid(uid);
        setDuid(duid);
        setDone_date(done_date);
        setGroups(groups);
        setItems(items);

        isSend = false;
        isDeleted = false;
    }

    public Examine(){}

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
    public void setDuid(String duid) {
        this.duid = duid;
    }

    public List<String> getGroups() {
        if(groups == null){
            loadGroupsFromString();
        }
        return groups;
    }

    /**
     * Maps the IEntity contract onto this record's isSend and done_date fields.
     */
    @Override
    public boolean isUploaded() {
        return getIsSend();
    }

    @Override
    public long getTime() {
        return getDone_date().getTime();
    }

    @Override
    public boolean isDeleted() {
        return getIsDeleted();
    }

    /**
     * Writes this record for the currently logged-in user, whichever uid it had before. This is
     * how records pulled from the server get assigned to the user.
     */
    @Override
    public void saveToDb(){
        //local fields:
        setUid(AppConfigUtil.getUSERPROFILE().getUser_id());

        // A record built by Gson from a server response has its lists filled but their JSON
        // columns null, so the columns are derived here before the insert.
        if(items_string == null && items != null) {
            setItems(items);
        }

        if(groupsString == null && groups != null) {
            setGroups(groups);
        }

        // Downloads happen only while no local path list exists yet. After loadImageFromlocalFile
        // has run, the list is at least "[]", so the Base64 strings put into images are never
        // fetched as URLs.
        if(images != null){
            if(picsFileLocalString == null) {
                List<String> picsFileList = new LinkedList<>();
                for (String url : images) {
                    File imgFile = FileUtil.generatePicFile();
                    // The returned download future is not awaited; the path is recorded right away
                    // and may point to a file that is still being written or never arrives.
                    Ion.with(AppConfigUtil.getApplicationContext())
                            .load(url)
                            .write(imgFile);
                    picsFileList.add(imgFile.getPath());
                }
                setPicFileList(picsFileList);
            }
        }

        try {
            // createOrUpdate keys on duid, so saving a pulled record that already exists locally
            // overwrites the local row. SQL errors are only printed.
            AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getExamineStringDao().createOrUpdate(this);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Soft delete: the record stays stored with isDeleted set, so uploadExamines can still tell
     * the server about it.
     */
    public void delete(){
        setIsDeleted(true);
        saveToDb();
    }

    /**
     * Removes the row for good. It is reached only from uploadExamines, once the server no longer
     * needs to hear about the record.
     */
    private void deleteLocal(){
        try {
            AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getExamineStringDao().delete(this);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false both when the id is absent and when the query fails.
     */
    public static boolean isIdExist(String guid){
        try {
            return AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getExamineStringDao().idExists(guid);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }



    /**
     * Reads each recorded picture file fully into memory and replaces images with one Base64
     * string per readable file, in path order. Missing files and files that fail to read are left
     * out, so images can be shorter than the path list.
     */
    private void loadImageFromlocalFile(){
        List<String> imageList = new LinkedList<>();
        List<String> picfiles = getPicFileList();
        for(String filename: picfiles){
            File file = new File(filename);
            if(!file.exists()){
                continue;
            }
            try {
                BufferedInputStream bufferedInputStream = new BufferedInputStream(
                        new FileInputStream(file));
                ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = bufferedInputStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                bufferedInputStream.close();
                byte[] data = bos.toByteArray();
                imageList.add(Base64.encodeToString(data,Base64.DEFAULT));
                AppConfigUtil.log_d("wy","饮食图片大小22 = " + Base64.encodeToString(data,Base64.DEFAULT).length());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setImages(imageList);
    }



    /**
     * Runs one sync pass. It fires the pull request first, which is asynchronous and may finish
     * during or after the uploads. It then handles the user's soft-deleted records and then the
     * user's unsent records. Each network result is applied in its own callback.
     */
    public static void uploadExamines(){
        synExamineWithServer();

        List<Examine> exams = new LinkedList<>();

        ExamineService examineService = (new ZionHttpClient()).getExamineService();

        try {
            QueryBuilder<Examine, String> queryBuilder =
                    AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getExamineStringDao().queryBuilder();
            // First pass: this user's soft-deleted records, whether or not they were ever
            // uploaded.
            queryBuilder.where().eq(uid_tag, AppConfigUtil.getUSERPROFILE().getUser_id()).and().eq(isDeleted_tag, true);

            exams = queryBuilder.query();
            for(final Examine examine: exams){
                // A record the server already has needs a delete request. It is dropped locally
                // only after the server reports success, so a failed request is retried on the
                // next pass.
                if(examine.isSend == true){
                    ExamineEntity up = new ExamineEntity(UUID.randomUUID().toString(), 0,  AppConfigUtil.getVersion(),
                            AppConfigUtil.getUSERPROFILE().getToken(), examine);
                    AppConfigUtil.log_d("wy", "删除检查报告：up=" + AppConfigUtil.getGson().toJson(up));
                    examineService.deleteExamine(up).enqueue(new Callback<HttpExchangeEntityBase>() {
                        @Override
                        public void onResponse(Call<HttpExchangeEntityBase> call, Response<HttpExchangeEntityBase> response) {
                            if (response.isSuccessful() && response.body().getSuccess()) {
                                AppConfigUtil.log_d("wy", "删除检查报告 response.isSuccessful() " + AppConfigUtil.getGson().toJson(response.body()));
                                examine.deleteLocal();
                            } else {
                                AppConfigUtil.log_d("wy", "删除检查报告 response.isSuccessful() " +
                                        ((response.isSuccessful())? response.body().getError().getDescription():response.isSuccessful()));
                            }
                        }

                        @Override
                        public void onFailure(Call<HttpExchangeEntityBase> call, Throwable t) {
                            AppConfigUtil.log_d("wy", "删除检查报告 onFailure()" + t.getMessage());
                        }
                    });
                }else{
                    // The server never received this record, so dropping the local row is enough.
                    examine.deleteLocal();
                }
            }

            // The builder is reused for the second query, so its where clause must be cleared
            // first.
            queryBuilder.reset();
            queryBuilder.where().eq(uid_tag, AppConfigUtil.getUSERPROFILE().getUser_id()).and()
                    .eq(isDeleted_tag, false).and().eq(isSend_tag, false);

            exams = queryBuilder.query();

            for(final Examine examine: exams){
                // The snapshot is taken before the load calls below, so it matches a freshly
                // queried row. The callback compares it with such a row to detect edits made while
                // the request was pending.
                final String sent = AppConfigUtil.getGson().toJson(examine);
                // Fills images, items and groups from their stored forms, so the request carries
                // full content rather than the bare row.
                examine.loadImageFromlocalFile();
                examine.loadItemsFromString();
                examine.loadGroupsFromString();
                ExamineEntity up = new ExamineEntity(UUID.randomUUID().toString(), 0, AppConfigUtil.getVersion(),
                        AppConfigUtil.getUSERPROFILE().getToken(), examine);
                AppConfigUtil.log_d("wy", "上传检查报告 up= " + AppConfigUtil.getGson().toJson(up));


                examineService.createOrUpdateExamine(up).enqueue(new Callback<UpdateTimeEntity>() {
                    @Override
                    public void onResponse(Call<UpdateTimeEntity> call, Response<UpdateTimeEntity> response) {
                        if (response.isSuccessful() && response.body().getSuccess()) {
                            AppConfigUtil.log_d("wy", "上传检查报告 成功 " + AppConfigUtil.getGson().toJson(response.body()));
                            // An edit or delete saved while the request was out is left for the next pass.
                            if (!sent.equals(AppConfigUtil.getGson().toJson(getExamineFromId(examine.getDuid())))) return;
                            // Marking the record as sent and saving it keeps it out of the next
                            // pass's unsent query.
                            examine.setIsSend(true);
                            examine.saveToDb();
                            // Stores the server's update time so the next pull asks only for
                            // changes after this upload.
                            DataUpdateRecord.setDataTypeUpdateTime(Examine.class, response.body().getContent().getUpdate_time());

                            // Removing and then inserting replaces any stale copy of this record
                            // in the user profile's in-memory list.
                            AppConfigUtil.removeFromIEntityList(AppConfigUtil.getUSERPROFILE().getExamines(), examine);
                            AppConfigUtil.insertIntoEntityList(AppConfigUtil.getUSERPROFILE().getExamines(), examine);
                        } else {
                            try {
                                AppConfigUtil.log_d("wy", "上传检查报告 失败 " +
                                        ((response.isSuccessful())? response.body().getError().getDescription():(response.isSuccessful() + response.errorBody().string()) ));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UpdateTimeEntity> call, Throwable t) {
                        AppConfigUtil.log_d("wy", "上传检查报告 onFailure()" + t.getMessage());
                    }
                });
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks the server for records changed since the stored update time and saves each one as sent
     * and not deleted. Saving overwrites any local row with the same duid.
     */
    private static void synExamineWithServer(){
        String lastUpdateTime = DataUpdateRecord.getDataTypeUpdateTime(Examine.class);

        AppConfigUtil.log_d("_wy", "下拉检查报告！" + lastUpdateTime);

        UpdateTimeEntity updateTimeEntity = new UpdateTimeEntity(
                UUID.randomUUID().toString(),
                0,
                AppConfigUtil.getVersion(),
                AppConfigUtil.getUSERPROFILE().getToken(),
                new UpdateTimeContent(lastUpdateTime)
        );
        ExamineService examineService = (new ZionHttpClient()).getExamineService();
        examineService.getExamine(updateTimeEntity).enqueue(new Callback<ExamineListEntity>() {
            @Override
            public void onResponse(Call<ExamineListEntity> call, Response<ExamineListEntity> response) {
                if (response.isSuccessful() && response.body().getSuccess()) {
                    AppConfigUtil.log_d("_wy", "下拉检查报告！成功");

                    // Each item goes through saveToDb, which assigns it to the current user and
                    // starts downloading its image URLs.
                    for(Examine item: response.body().getContent()) {
                        item.setIsDeleted(false);
                        item.setIsSend(true);
                        item.saveToDb();

                        AppConfigUtil.removeFromIEntityList(AppConfigUtil.getUSERPROFILE().getExamines(), item);
                        AppConfigUtil.insertIntoEntityList(AppConfigUtil.getUSERPROFILE().getExamines(), item);
                    }

                    // On success the next pull starts from the device's current local time,
                    // formatted by DateTimeUtil.
                    DataUpdateRecord.setDataTypeUpdateTime(Examine.class, DateTimeUtil.getyyyyMMddHHmmss(System.currentTimeMillis()));
                } else {
                    AppConfigUtil.log_d("_wy", "下拉检查报告！失败 " +
                            ((response.isSuccessful())? response.body().getError().getDescription():false));
                }
            }

            @Override
            public void onFailure(Call<ExamineListEntity> call, Throwable t) {
                AppConfigUtil.log_d("_wy", "下拉检查报告！onFailure " + t.getMessage());
            }
        });

    }

    /**
     * Returns null both when no row has this id and when the query fails. The upload callback
     * depends on the null case to notice that a record was removed.
     */
    public static Examine getExamineFromId(String id) {
        try {
            return AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getExamineStringDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lists the current user's records that are not soft-deleted, newest done_date first. Returns
     * an empty list if the query fails.
     */
    public static List<Examine> getAllExamines() {
        List<Examine> exams = new LinkedList<>();
        try {
            QueryBuilder<Examine, String> queryBuilder =
                    AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getExamineStringDao().queryBuilder();
            queryBuilder.where().eq(uid_tag, AppConfigUtil.getUSERPROFILE().getUser_id()).and().eq(isDeleted_tag, false);
            queryBuilder.orderBy(done_date_tag, false);
            exams = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return exams;
    }

    /**
     * Two records match when their duids are equal ignoring case (or both null), their group ids
     * and items match regardless of order, and their done dates fall on the same formatted day.
     * For example, 08:00 and 20:00 of one day compare equal. Both records' lists are sorted in
     * place as a side effect.
     */
    public boolean equalTo(Examine o) {
        if( (this.getDuid() == null && o.getDuid() == null) ||
            (this.getDuid() != null && o.getDuid() != null && this.getDuid().equalsIgnoreCase(o.getDuid()) )){
            if(isGroupsEqual(getGroups(), o.getGroups())){
                if(isItemsEqual(getItems(), o.getItems())){
                    if(getDone_date_display().equalsIgnoreCase(o.getDone_date_display())){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reordering-insensitive comparison: both lists are sorted in place, then compared pairwise,
     * ignoring case. For example, ["b","a"] and ["a","b"] are equal.
     */
    private boolean isGroupsEqual(List<String> list1, List<String> list2) {
        if(list1 == list2){
            return true;
        }
        if(list1 == null || list2 == null || list1.size() != list2.size()){
            return false;
        }

        Collections.sort(list1);
        Collections.sort(list2);

        for(int i = 0; i < list1.size(); i ++) {
            if(list1.get(i).equalsIgnoreCase(list2.get(i)) == false){
                return false;
            }
        }

        return true;
    }

    /**
     * Sorts both lists in place by item_id, then requires each pair to share item_id and value.
     */
    private boolean isItemsEqual(List<ExamineItem> list1, List<ExamineItem> list2) {
        if(list1 == list2){
            return true;
        }
        if(list1 == null || list2 == null || list1.size() != list2.size()){
            return false;
        }

        Comparator<ExamineItem> comper = new Comparator<ExamineItem>() {

            @Override
            public int compare(ExamineItem o1, ExamineItem o2) {
                return o1.getItem_id().compareTo(o2.getItem_id());
            }
        };

        Collections.sort(list1, comper);
        Collections.sort(list2, comper);

        for(int i = 0; i < list1.size(); i ++) {
            ExamineItem e1 = list1.get(i);
            ExamineItem e2 = list2.get(i);
            // Null and empty strings count as the same, so an item with value null equals one with
            // value "".
            if( (TextUtils.isEmpty(e1.getItem_id()) && TextUtils.isEmpty(e2.getItem_id())) ||
                    (e1.getItem_id() != null && e2.getItem_id() != null &&
                            e1.getItem_id().compareTo(e2.getItem_id()) == 0) ){
                if( (TextUtils.isEmpty(e1.getValue()) && TextUtils.isEmpty(e2.getValue())) ||
                        (e1.getValue() != null && e2.getValue() != null &&
                                e1.getValue().compareTo(e2.getValue()) == 0)) {
                    continue;
                }
                return false;
            }
            return false;
        }

        return true;
    }

    /**
     * Finds the current user's newest non-deleted record and returns its done time plus one
     * minute. A record done at t ms gives t + 60000. Returns 100 when there is no such record or
     * the query fails.
     */
    public static long getLatestRecordTime() {
        long lastRecordTime = 100;
        try {
            QueryBuilder<Examine, String> queryBuilder =
                    AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getExamineStringDao().queryBuilder();
            queryBuilder.where().eq(uid_tag, AppConfigUtil.getUSERPROFILE().getUser_id()).and().eq(isDeleted_tag, false);
            queryBuilder.orderBy(done_date_tag, false);
            Examine result = queryBuilder.queryForFirst();
            if(result != null){
                lastRecordTime = result.getDone_date().getTime() + 60 * 1000;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lastRecordTime;
    }

    /**
     * Returns null when the record can be saved, otherwise the prompt text for the first failed
     * check, in this order: items and groups, then done date, then per-item content. isValid
     * applies the same checks and returns false exactly where this returns text.
     */
    public String checkValidity(){
        if( getItems() == null ||
                getItems().size() == 0 ||
                getGroups() == null ||
                getGroups().size() == 0 ){
            return "请选择检查项目";
        }else if(getDone_date() == null){
            return "请选择检查时间";
        }
        // Per-item checks apply only when no pictures are attached. Every item must then resolve
        // to a known check item, a picture-type item fails outright, and number- or string-type
        // items need a non-empty value. Other types pass.
        if(getPicFileList().size() == 0) {
            for (ExamineItem item : getItems()) {
                LabCheckItem labCheckItem = LabCheckGroup.getCheckItemFromDuid(item.getItem_id());
                if (labCheckItem == null) return "请选择检查项目";
                int type = labCheckItem.getType();
                if (type == LabCheckItem.TYPE_PIC) {
                    return "请添加检查报告图片";
                } else if ((type == LabCheckItem.TYPE_NUMBER) || (type == LabCheckItem.TYPE_STRING)) {
                    if (TextUtils.isEmpty(item.getValue())) {
                        return "请添加检查报告图片或输入检查结果";
                    }
                }
            }
        }
        return null;
    }

    /**
     * Boolean form of checkValidity, with the same checks in the same order.
     */
    public boolean isValid(){
        if( getItems() == null ||
                getItems().size() == 0 ||
                getDone_date() == null ||
                getGroups() == null ||
                getGroups().size() == 0 ){
            return false;
        }
        if(getPicFileList().size() == 0) {

            for (ExamineItem item : getItems()) {
                LabCheckItem labCheckItem = LabCheckGroup.getCheckItemFromDuid(item.getItem_id());
                if (labCheckItem == null) return false;
                int type = labCheckItem.getType();
                if (type == LabCheckItem.TYPE_PIC) {
                    return false;
                } else if ((type == LabCheckItem.TYPE_NUMBER) || (type == LabCheckItem.TYPE_STRING)) {
                    if (TextUtils.isEmpty(item.getValue())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
