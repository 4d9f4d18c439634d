/*
 * Stores one per-user target for a named goal item (bounds and names) in Goal_table through
 * ORMLite. The (itemId, userId) pair is both unique and the source of the primary key. Because
 * tduid is mapped with useGetSet, ORMLite reads getTduid, which always derives the key from that
 * pair rather than returning the stored field. upload sends each of the current user's goals
 * marked not uploaded to the goal service and marks it uploaded once the server confirms. Unlike
 * Glucose, goals start as uploaded and have no time or soft delete.
 */
package elvarix.com.ysfcgms.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.entities.httpEntities.HttpExchangeEntityBase;
import elvarix.com.ysfcgms.entities.interfaces.IEntity;
import elvarix.com.ysfcgms.service.ZionHttpClient;

@DatabaseTable(tableName = "Goal_table")
public class Goal extends IEntity{
    /**
     * These are fixed goal item identifiers that go into itemId.
     */
    public static final String ITEMID_HbA1c="8246a4a9-77a8-45be-a023-c60fa2ee8d25";
    public static final String ITEMID_FastingLimit="120b6245-f9db-46c5-bc11-976f8aaa9628";
    public static final String ITEMID_AfterMeal2HourLimit="59afa7ef-7dbb-412a-8f20-122c2b50746c";
    public static final String ITEMID_AnyTimeLimit="94a85ff6-8c9a-4dbc-b93f-1455685b0fbc";
    public static final String ITEMID_hypoglycemiaLimit="e9a6f20a-f533-336a-ac52-94747b7d21e5";
    public static final String ITEMID_Mage="9a519a0f-7d29-31ff-a549-fada8b667b02";

    /**
     * itemId and userId form one unique index together, so a second row for the same user and item
     * is rejected.
     */
    @DatabaseField(canBeNull = false,uniqueCombo = true,uniqueIndexName = "uid_itemId")
    private String itemId;
    @DatabaseField
    private String itemName;
    @DatabaseField
    private String itemNameCN;
    @DatabaseField
    private Float bottomValue;
    @DatabaseField
    private Float topValue;
    @DatabaseField(canBeNull = false,uniqueCombo = true,uniqueIndexName = "uid_itemId")
    private String userId;
    /**
     * With useGetSet, ORMLite reads and writes the key through getTduid and setTduid, so the
     * derived value is what gets stored.
     */
    @DatabaseField(id=true,useGetSet = true)
    private String tduid;

    /**
     * Defaults to true, so a goal is sent by upload only after setUploaded(false) has been called
     * on it.
     */
    @DatabaseField
    private boolean isUploaded=true;


    @Override
    public String getDuid(){
        return tduid;
    }

    @Override
    public boolean isUploaded() {
        return isUploaded;
    }

    @Override
    public void saveToDb() {
        try {
            AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getGoalStringDao().createOrUpdate(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemNameCN() {
        return itemNameCN;
    }

    public void setItemNameCN(String itemNameCN) {
        this.itemNameCN = itemNameCN;
    }

    public Float getBottomValue() {
        return bottomValue;
    }

    public void setBottomValue(Float bottomValue) {
        this.bottomValue = bottomValue;
    }

    public Float getTopValue() {
        return topValue;
    }

    public void setTopValue(Float topValue) {
        this.topValue = topValue;
    }

    public void setUploaded(boolean uploaded) {
        isUploaded = uploaded;
    }

    public void setTduid(String tduid) {
        this.tduid = tduid;
    }

    // the stored id is derived from the user and goal item pair
    public String getTduid() {
        // Builds a name-based UUID from userId + "-" + itemId, using the platform default charset.
        // For user "u1" and item "x" the input is "u1-x", and the same pair always yields the same
        // id, so createOrUpdate overwrites the existing goal. A null userId becomes the text
        // "null" in the input.
        return UUID.nameUUIDFromBytes((userId + "-" + itemId).getBytes()).toString();
    }

    /**
     * Each pending goal is posted as a flat string map with only itemId and topValue from the
     * goal; bottomValue is not sent. topValue must be non-null, since toString is called on it.
     */
    public static void upload(){
        final String user_id= AppConfigUtil.getUSERPROFILE().getUser_id();
        try {
            final QueryBuilder<Goal,String> queryBuilder = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getGoalStringDao().queryBuilder();
            queryBuilder.where().eq("userId",user_id).and().eq("isUploaded",false);
            for (final Goal goal:queryBuilder.query()){
                Map<String,String> goalEntity=new HashMap<>();
                goalEntity.put("userId", AppConfigUtil.getUSERPROFILE().getUser_id());
                goalEntity.put("token", AppConfigUtil.getUSERPROFILE().getToken());
                goalEntity.put("pid", UUID.randomUUID().toString());
                goalEntity.put("device","android");
                goalEntity.put("version",AppConfigUtil.getVersion());
                goalEntity.put("itemId",goal.getItemId());
                goalEntity.put("topValue",goal.getTopValue().toString());
                AppConfigUtil.log_d("wy", "上传 update goal request："+AppConfigUtil.getGson().toJson(goalEntity));
                new ZionHttpClient().getGoalService().updateGoal(goalEntity).enqueue(new Callback<HttpExchangeEntityBase>() {
                    @Override
                    public void onResponse(Call<HttpExchangeEntityBase> call, Response<HttpExchangeEntityBase> response) {
                        // Only a successful HTTP status with the body's success flag marks the
                        // goal uploaded. A failure or an onFailure call leaves it pending for the
                        // next upload.
                        if(response.isSuccessful()&&response.body().getSuccess()){
                            AppConfigUtil.log_d("wy","fragment return: "+AppConfigUtil.getGson().toJson(response.body()));
                            goal.setUploaded(true);
                            goal.saveToDb();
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

    @Override
    public long getTime(){
        return 0;
    }

    @Override
    public boolean isDeleted(){
        return false;
    }
}
