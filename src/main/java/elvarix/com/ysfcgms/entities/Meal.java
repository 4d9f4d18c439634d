/*
 * Keeps a user's meal records in an ORMLite table and syncs them with a server. A meal's item list
 * and its local picture paths are held as JSON text columns, and the lists are rebuilt from that
 * text on demand; setMeal_items also recomputes total energy. A new meal starts with isSend false,
 * and delete() only sets isDeleted. uploadMeal later sends the pending deletes and the creates or
 * updates through the meal service. It marks a meal sent, or removes its row, only after a
 * successful response. Queries are limited to the current user's uid, which saveToDb stamps on
 * each write.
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
import elvarix.com.ysfcgms.entities.httpEntities.DuidContent;
import elvarix.com.ysfcgms.entities.httpEntities.DuidEntity;
import elvarix.com.ysfcgms.entities.httpEntities.HttpExchangeEntityBase;
import elvarix.com.ysfcgms.entities.httpEntities.MealUpEntity;
import elvarix.com.ysfcgms.entities.interfaces.IEntity;
import elvarix.com.ysfcgms.service.MealService;
import elvarix.com.ysfcgms.service.ZionHttpClient;

@DatabaseTable(tableName = "Meal_Table")
public class Meal extends IEntity {
    /**
     * Column names used by the query builders below.
     */
    public static final String meal_time_tag = "meal_time";
    public static final String isSend_tag = "isSend";
    public static final String uid_tag = "uid";
    public static final String isDeleted_tag = "isDeleted";

    @DatabaseField(id = true)
    @Expose(serialize = true)
    private String meal_duid;

    @DatabaseField(canBeNull = false)
    @Expose(serialize = false)
    private String uid;

    @DatabaseField(canBeNull = false)
    @Expose(serialize = true)
    private Integer meal_type;

    @DatabaseField(canBeNull = false)
    @Expose(serialize = true)
    private Date meal_time;

    /**
     * Not a column; it holds picture URLs that saveToDb downloads, or base64 image text during
     * upload.
     */
    @Expose(serialize = true)
    private List<String> meal_pics;

    /**
     * JSON array of local picture file paths; null means the pictures have not been stored locally
     * yet.
     */
    @DatabaseField(canBeNull = true)
    @Expose(serialize = false)
    private String picsFileLocalString;

    @Expose(serialize = true)
    private List<MealItem> meal_items;

    /**
     * JSON form of meal_items, the only way the items reach the table.
     */
    @DatabaseField(canBeNull = true)
    @Expose(serialize = false)
    private String meal_items_string;

    /**
     * Sum of the items' energy, set only by setMeal_items.
     */
    @DatabaseField(canBeNull = true)
    @Expose(serialize = false)
    private Double energy;


    /**
     * Stays true for objects built by the no-argument constructor; the full constructor sets it
     * false so that uploadMeal picks the meal up.
     */
    @DatabaseField(canBeNull = false)
    @Expose(serialize = false)
    private boolean isSend = true;

    /**
     * Soft-delete flag: delete() sets it, and uploadMeal later removes the row.
     */
    @DatabaseField(canBeNull = false)
    @Expose(serialize = false)
    private boolean isDeleted = false;

    @DatabaseField
    @Expose(serialize = true)
    private String remark;

    /**
     * Leaves isSend at its default of true.
     */
    public Meal() {

    }

    /**
     * Goes through setMeal_items, so energy and meal_items_string are derived at creation.
     */
    public Meal(String uid, String meal_duid, Integer meal_type, Date meal_time, List<MealItem> mealItems) {
        setUid(uid);
        setMeal_duid(meal_duid);
        setMeal_type(meal_type);
        setMeal_time(meal_time);
        setMeal_items(mealItems);
        isSend = false;
        isDeleted = false;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMeal_duid() {
        return meal_duid;
    }

    public void setMeal_duid(String meal_duid) {
        this.meal_duid = meal_duid;
    }

    public Integer getMeal_type() {
        return meal_type;
    }

    public String getMeal_type_string() {
        // Looks up the display text under dict type meal_type using the code as text, e.g. type 2
        // uses item id "2".
        return DictItem.getDictItemFromTypeAndItemId("meal_type", meal_type.toString()).getValue();
    }

    public void setMeal_type(Integer meal_type) {
        this.meal_type = meal_type;
    }

    public Date getMeal_time() {
        return meal_time;
    }

    public String getMeal_time_display() {
        // Minute precision, so equalTo treats two times within the same minute as equal.
        return DateTimeUtil.getyyyyMMddHHmm(getMeal_time().getTime());
    }

    public void setMeal_time(Date meal_time) {
        this.meal_time = meal_time;
    }

    public void setMeal_pics(List<String> meal_pics) {
        this.meal_pics = meal_pics;
    }

    public List<MealItem> getMeal_items() {
        // Lists read from the table start as null and are parsed from meal_items_string on first
        // access.
        if (meal_items == null) {
            loadMeal_itemsFromString();
        }
        return meal_items;
    }

    /**
     * Appends without changing energy or meal_items_string; only setMeal_items derives those.
     */
    public void addMeal_item(MealItem meal_item) {
        if (meal_items == null) {
            meal_items = new LinkedList<>();
            meal_items.add(meal_item);
        } else {
            meal_items.add(meal_item);
        }
    }

    public void setMeal_items(List<MealItem> meal_items) {
        // A null list is stored as an empty list, with energy 0.
        if (meal_items == null) {
            meal_items = new LinkedList<>();
        }
        this.meal_items = meal_items;
        // Energy is summed from scratch each time, e.g. items of 120.5 and 80 give 200.5.
        energy = 0d ;
        for (MealItem mealItem : meal_items){
            energy += mealItem.getMealItemEnergy();
        }
        meal_items_string = AppConfigUtil.getGson().toJson(meal_items);
    }

    public void loadMeal_itemsFromString() {
        if (TextUtils.isEmpty(meal_items_string)) {
            meal_items_string = "[]";
        }
        meal_items = AppConfigUtil.getGson().fromJson(meal_items_string, new TypeToken<List<MealItem>>() {
        }.getType());
    }


    public Double getEnergy() {
        return energy;
    }

    public boolean getIsSend() {
        return isSend;
    }

    public void setIsSend(boolean isSend) {
        this.isSend = isSend;
    }

    public boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public List<String> getPicFileList() {
        // Each call parses a new list from the text, so changes to the returned list are kept only
        // if they are passed to setPicFileList.
        if (TextUtils.isEmpty(picsFileLocalString)) {
            picsFileLocalString = "[]";
        }
        return AppConfigUtil.getGson().fromJson(picsFileLocalString, new TypeToken<List<String>>() {
        }.getType());
    }

    public void setPicFileList(List<String> picFileList) {
        picsFileLocalString = AppConfigUtil.getGson().toJson(picFileList);
    }


    public boolean isValid() {
        return getMeal_items() != null && getMeal_items().size() != 0
                && getMeal_time() != null
                && getMeal_type() != null;
    }

    /**
     * The checks run in a different order from isValid: time first, then items, then type.
     */
    public String getWarnMessage() {
        if (getMeal_time() == null) {
            return "请填写第一口就餐时间";
        } else if (getMeal_items().size() == 0) {
            return "请添加就餐内容";
        } else if (getMeal_type() == null) {
            return "请选择就餐类型";
        } else {
            // The empty string means that nothing is missing.
            return "";
        }
    }

    @Override
    public void saveToDb() {
        // Every save stamps the current user's id, and the user filters in the queries depend on
        // it.
        setUid(AppConfigUtil.getUSERPROFILE().getUser_id());
        // Fills meal_items_string only when it has never been set; after that it changes only
        // through setMeal_items.
        if (meal_items_string == null && meal_items != null) {
            setMeal_items(meal_items);
        }

        // Runs when URLs are present but no local paths are recorded yet. Each URL gets a new file
        // from FileUtil, and the path is added to the list right after the write call is made.
        if (meal_pics != null && picsFileLocalString == null) {
            List<String> picFileList = new LinkedList<>();
            for (String url : meal_pics) {
                // Load the image with Ion
                File file = FileUtil.generatePicFile();
                Ion.with(AppConfigUtil.getApplicationContext())
                        .load(url).write(file);
                picFileList.add(file.getPath());
            }
            setPicFileList(picFileList);
        }

        try {
            AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getMealStringDao().createOrUpdate(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete() {
        // Marks the meal instead of removing it, so uploadMeal can still send the deletion to the
        // server.
        setIsDeleted(true);
        saveToDb();
    }

    /**
     * Removes the row outright; uploadMeal calls it after a successful delete response, or for a
     * meal that was never sent.
     */
    private void deleteLocal() {
        try {
            AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getMealStringDao().delete(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports false both when the id is absent and when the query throws.
     */
    public static boolean isIdExist(String meal_duid) {
        try {
            return AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getMealStringDao().idExists(meal_duid);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }


    // read local pic files into base64 strings for upload
    private void loadImageFromlocalFile() {
        // Missing files and files that fail to read are skipped, so the result can be shorter than
        // the path list.
        List<String> base64ImageString = new LinkedList<>();
        for (String filePath : getPicFileList()) {

            File myFile = new File(filePath);

            try {
                if (!myFile.exists()) {
                    continue;
                }
                // Reads in 1024-byte chunks into a growing buffer, e.g. a 2500-byte file arrives
                // as 1024, 1024 and 452 bytes.
                byte[] mybytearray = new byte[1024];
                ByteArrayOutputStream bos;
                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(myFile));
                bos = new ByteArrayOutputStream(1024);
                int limit;
                while ((limit = bis.read(mybytearray)) != -1) {
                    bos.write(mybytearray, 0, limit);
                }

                mybytearray = bos.toByteArray();
                bis.close();
                bos.close();
                base64ImageString.add(Base64.encodeToString(mybytearray, Base64.DEFAULT));
                AppConfigUtil.log_d("wy", "饮食图片大小22 = " + Base64.encodeToString(mybytearray, Base64.DEFAULT).length());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Replaces meal_pics with the encoded images, which the upload body then carries.
        setMeal_pics(base64ImageString);
    }


    public static void uploadMeal() {
        List<MealUpEntity> mealUps = new LinkedList<>();
        MealService mealService = new ZionHttpClient().getMealService();
        try {
            // delete to server, then delete it in local
            QueryBuilder<Meal, String> deleteMealQueryBuilder = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getMealStringDao().queryBuilder();
            // First pass: this user's soft-deleted meals.
            deleteMealQueryBuilder.where().eq(uid_tag, AppConfigUtil.getUSERPROFILE().getUser_id()).and().eq(isDeleted_tag, true);
            List<Meal> mealsnew = deleteMealQueryBuilder.query();
            for (final Meal meal : mealsnew) {
                // A meal already on the server needs a delete request. Its row stays until the
                // server reports success, so a failed request is tried again on a later call.
                if (meal.isSend) {
                    DuidEntity mealDeleted = new DuidEntity(UUID.randomUUID().toString(), 0, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), new DuidContent(meal.getMeal_duid()));
                    AppConfigUtil.log_d("wy", "删除饮食：up=" + AppConfigUtil.getGson().toJson(mealDeleted));
                    // Retrofit's enqueue answers later on a callback, so the loop does not wait
                    // and several requests can be in flight at once.
                    mealService.deleteMeal(mealDeleted).enqueue(new Callback<HttpExchangeEntityBase>() {
                        @Override
                        public void onResponse(Call<HttpExchangeEntityBase> call, Response<HttpExchangeEntityBase> response) {
                            // A successful HTTP status is not enough; the body's success flag must
                            // also be true.
                            if (response.isSuccessful() && response.body().getSuccess()) {
                                AppConfigUtil.log_d("wy", "删除meal response.isSuccessful() " + AppConfigUtil.getGson().toJson(response.body()));
                                meal.deleteLocal(); // 同步服务器成功后才删除
                            } else {
                                AppConfigUtil.log_d("wy", "删除meal response.isSuccessful() " + (response.isSuccessful() ? response.body().getError().getDescription() : response.isSuccessful()));
                            }
                        }

                        @Override
                        public void onFailure(Call<HttpExchangeEntityBase> call, Throwable t) {
                            AppConfigUtil.log_d("wy", "删除meal onFailure()" + t.getMessage());
                        }
                    });

                } else {
                    meal.deleteLocal(); // never sent to the server, delete it directly
                }
            }
            // create or update
            QueryBuilder<Meal, String> updateMealQueryBuilder = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getMealStringDao().queryBuilder();
            // Second pass: this user's live meals that have not been sent yet.
            updateMealQueryBuilder.where().eq(uid_tag, AppConfigUtil.getUSERPROFILE().getUser_id()).and().eq(isDeleted_tag, false).and().eq(isSend_tag, false);
            List<Meal> mealsupdate = updateMealQueryBuilder.query();
            for (final Meal meal : mealsupdate) {
                // Serialized before the images and items are loaded, while meal_pics and
                // meal_items are still unset as on a fresh database read. That makes it comparable
                // with the row read back in the callback.
                final String sent = AppConfigUtil.getGson().toJson(meal);
                meal.loadImageFromlocalFile();
                meal.loadMeal_itemsFromString();
                // The meal itself is the request body, now carrying base64 pictures and parsed
                // items.
                MealUpEntity mealUpEntity = new MealUpEntity(UUID.randomUUID().toString(), 0, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), meal);
                AppConfigUtil.log_d("wy", "上传meal up= " + AppConfigUtil.getGson().toJson(mealUpEntity));
                mealService.createOrUpdateMeal(mealUpEntity).enqueue(new Callback<HttpExchangeEntityBase>() {
                    @Override
                    public void onResponse(Call<HttpExchangeEntityBase> call, Response<HttpExchangeEntityBase> response) {
                        if (response.isSuccessful() && response.body().getSuccess()) {
                            AppConfigUtil.log_d("wy", "上传meal response.isSuccessful() " + AppConfigUtil.getGson().toJson(response.body()));
                            // An edit or delete saved while the request was out is left for the next pass.
                            if (!sent.equals(AppConfigUtil.getGson().toJson(getMealFromId(meal.getMeal_duid())))) return;
                            // meal_items_string and picsFileLocalString were already set by the
                            // loads above, so this saveToDb neither rewrites the items nor
                            // downloads pictures again.
                            meal.setIsSend(true);
                            meal.saveToDb();
                            meal.setMeal_pics(null);// 清除base64图片，减少内存

                            // Removing and then inserting replaces the user profile's in-memory
                            // copy with this sent one.
                            AppConfigUtil.removeFromIEntityList(AppConfigUtil.getUSERPROFILE().getMeals(), meal);
                            AppConfigUtil.insertIntoEntityList(AppConfigUtil.getUSERPROFILE().getMeals(), meal);

                        } else {
                            try {
                                AppConfigUtil.log_d("wy", "上传meal response.isSuccessful() " + (response.isSuccessful() ? response.body().getError().getDescription() : response.isSuccessful() + response.errorBody().string()));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<HttpExchangeEntityBase> call, Throwable t) {
                        AppConfigUtil.log_d("wy", "上传meal onFailure()" + t.getMessage());
                    }
                });

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the id is absent or when the query throws.
     */
    public static Meal getMealFromId(String meal_duid) {
        try {
            return AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getMealStringDao().queryForId(meal_duid);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    public static List<Meal> getAllMeals() {
        List<Meal> meals = new LinkedList<>();
        try {
            QueryBuilder<Meal, String> mealQueryBuilder = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getMealStringDao().queryBuilder();
            // Excludes soft-deleted meals and sorts newest first.
            mealQueryBuilder.where().eq(uid_tag, AppConfigUtil.getUSERPROFILE().getUser_id()).and().eq(isDeleted_tag, false);
            mealQueryBuilder.orderBy(meal_time_tag, false);
            meals = mealQueryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return meals;
    }

    public boolean equalTo(Meal meal) {
        // Meal ids match when both are null or when they are equal ignoring case.
        if ((getMeal_duid() == null && meal.getMeal_duid() == null)
                || getMeal_duid() != null && meal.getMeal_duid() != null && getMeal_duid().equalsIgnoreCase(meal.getMeal_duid())) {

        } else {
            return false;
        }

        // The item comparison sorts both meals' item lists in place.
        if (!equalTo(getMeal_items(), meal.getMeal_items())) {
            return false;
        }

        if (!getMeal_time_display().equalsIgnoreCase(meal.getMeal_time_display())) {
            return false;
        }

        if ((getMeal_type() == null && meal.getMeal_type() == null)
                || getMeal_type() != null && meal.getMeal_type() != null && getMeal_type().intValue() == meal.getMeal_type().intValue()) {

        } else {
            return false;
        }


        return true;
    }

    /**
     * Compares two item lists without regard to order: both are sorted with the same comparator
     * and then matched position by position.
     */
    private boolean equalTo(List<MealItem> list1, List<MealItem> list2) {
        if (list1 == list2) {
            return true;
        } else {
            if (list1 == null || list2 == null || list1.size() != list2.size()) {
                return false;
            } else {
                Comparator<MealItem> comparator = new Comparator<MealItem>() {
                    @Override
                    public int compare(MealItem o1, MealItem o2) {
                        // When either id is null, the order falls back to food names. Otherwise
                        // items sort by id, and names break ties when both are non-empty.
                        if (o1.getFood_duid() == null || o2.getFood_duid() == null) {
                            return o1.getFood_name().compareTo(o2.getFood_name());
                        }
                        int r = o1.getFood_duid().compareTo(o2.getFood_duid());
                        if (r == 0 && !TextUtils.isEmpty(o1.getFood_name()) && !TextUtils.isEmpty(o2.getFood_name())) {
                            r = o1.getFood_name().compareTo(o2.getFood_name());
                        }
                        return r;
                    }
                };
                Collections.sort(list1, comparator);
                Collections.sort(list2, comparator);

                for (int index = 0; index < list1.size(); index++) {
                    MealItem item1 = list1.get(index);
                    MealItem item2 = list2.get(index);
                    // Items differ when either has a non-empty id and the ids are not both present
                    // and equal. In every other case the weights decide, e.g. ids A and A with
                    // weights 100 and 150 do not match.
                    if ((!TextUtils.isEmpty(item1.getFood_duid()) || !TextUtils.isEmpty(item2.getFood_duid()))
                            && (item1.getFood_duid() == null || item2.getFood_duid() == null ||
                            item1.getFood_duid().compareTo(item2.getFood_duid()) != 0)) {
                        return false;
                    } else {
                        if (item1.getFood_weight().compareTo(item2.getFood_weight()) != 0) {
                            return false;
                        }
                    }
                }

                return true;
            }
        }

    }

    public static long getLatestRecordTime() {
        // With no meals the result is 60000 ms; otherwise it is one minute after the newest meal,
        // e.g. a meal at 1,000,000 ms gives 1,060,000.
        long latestTime = 1000 * 60;
        try {
            QueryBuilder<Meal, String> mealQueryBuilder = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getMealStringDao().queryBuilder();
            mealQueryBuilder.where().eq(uid_tag, AppConfigUtil.getUSERPROFILE().getUser_id()).and().eq(isDeleted_tag, false);
            mealQueryBuilder.orderBy(meal_time_tag, false);
            Meal latestMeal = mealQueryBuilder.queryForFirst();
            if (latestMeal != null) {
                latestTime = latestMeal.getMeal_time().getTime() + 1000 * 60;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return latestTime;
    }

    /**
     * The IEntity accessors map onto the meal id, the send flag, the meal time in milliseconds and
     * the delete flag.
     */
    @Override
    public String getDuid() {
        return getMeal_duid();
    }

    @Override
    public boolean isUploaded() {
        return getIsSend();
    }

    @Override
    public long getTime() {
        return getMeal_time().getTime();
    }

    @Override
    public boolean isDeleted() {
        return getIsDeleted();
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
