/*
 * Stores a user's scheduled medicine doses in Medical_Table through ORMLite and keeps them in step
 * with the server. Each row is keyed by duid and holds the owning uid, a taking_time clock string
 * and the isDeleted and isUploaded flags. Local changes are written with saveToDb, which upserts.
 * getAllMedicalPlans reads the current user's live rows into a map keyed by time and then by name.
 * uploadMedicalPlans uses the two flags to decide whether each row is dropped, deleted on the
 * server or pushed to it, and its callbacks update the rows once the server replies.
 */
package elvarix.com.ysfcgms.entities;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elvarix.com.ysfcgms.R;
import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.Utils.DateTimeUtil;
import elvarix.com.ysfcgms.entities.httpEntities.HttpExchangeEntityBase;
import elvarix.com.ysfcgms.entities.httpEntities.MedicalPlanListExchangeEntity;
import elvarix.com.ysfcgms.service.MedicineService;
import elvarix.com.ysfcgms.service.ZionHttpClient;

@DatabaseTable(tableName = "Medical_Table")
public class MedicalPlan extends MedicineBase {
    /**
     * Wrapped around taking_time in getTime to make a full date-time string on one fixed day, so
     * only the clock part varies; e.g. "08:30" becomes "1970-01-01 08:30:00".
     */
    private static final String TIME_PREFIX = "1970-01-01 ";
    private static final String TIME_POSTFIX = ":00";

    /**
     * Column names used in the where clauses below; they must match the field names, which ORMLite
     * uses as column names by default.
     */
    public static final String uid_tag = "uid";
    public static final String time_tag = "time";
    public static final String taking_time_tag = "taking_time";
    public static final String isUploaded_tag = "isUploaded";
    public static final String isDeleted_tag = "isDeleted";

    @DatabaseField(canBeNull = true)
    @Expose(serialize = true)
    private String icon_url;

    @DatabaseField(canBeNull = false)
    @Expose(serialize = true)
    private String medicant_name;

    @DatabaseField(canBeNull = false)
    @Expose(serialize = true)
    private String taking_unit;

    /**
     * Primary key: createOrUpdate in saveToDb matches rows on it, and the Medicine-based
     * constructor fills it with a random UUID, so each new plan becomes a new row.
     */
    @DatabaseField(id = true, canBeNull = false)
    @Expose(serialize = true)
    private String duid;

    /**
     * Set to true in uploadMedicalPlans once the server accepts the plan; together with isDeleted
     * it decides which of the three upload steps handles the row.
     */
    @DatabaseField(canBeNull = false)
    @Expose(serialize = false)
    private boolean isUploaded = false;

    /**
     * Soft-delete marker: rows with true are left out by getAllMedicalPlans and removed by
     * uploadMedicalPlans, either at once or after the server confirms.
     */
    @DatabaseField(canBeNull = false)
    @Expose(serialize = false)
    private Boolean isDeleted = false;


    @DatabaseField(canBeNull = false)
    @Expose(serialize = true)
    private String uid;

    @DatabaseField(canBeNull = false)
    @Expose(serialize = true)
    private String medicant_id;

    @DatabaseField(canBeNull = false)
    @Expose(serialize = true)
    private Integer medicant_type;

    @DatabaseField(canBeNull = false)
    @Expose(serialize = true)
    private Double taking_amount;

    @DatabaseField(canBeNull = true)
    @Expose(serialize = true)
    private String specifications;

    /**
     * Clock time of the dose, in the hour:minute form that getTime completes with a date and
     * seconds; also the outer key in getAllMedicalPlans.
     */
    @DatabaseField(canBeNull = false)
    @Expose(serialize = true)
    private String taking_time;

    public MedicalPlan() {
    }

    public MedicalPlan(String uid, String duid, String taking_time, String medicant_id, String medicantName, Double taking_amount, String taking_unit, String specifications, Integer type, String iconUrl) {
        this.setUid(uid);
        this.setDuid(duid);
        this.setTaking_time(taking_time);
        this.setMedicant_id(medicant_id);
        this.setMedicant_name(medicantName);
        this.setTaking_amount(taking_amount);
        this.setTaking_unit(taking_unit);
        this.setSpecifications(specifications);
        this.setMedicant_type(type);
        this.icon_url = iconUrl;
    }

    /**
     * Builds a new plan for the current user from a medicine. The duid is a fresh random UUID, a
     * missing taking amount becomes 1, and both sync flags start false, so the next upload pass
     * sends the plan.
     */
    public MedicalPlan(Medicine medicine, String taking_time) {
        this(AppConfigUtil.getUSERPROFILE().getUser_id(), UUID.randomUUID().toString(), taking_time, medicine.getMedicant_id(), medicine.getMedicant_name(), medicine.getTaking_amount() == null ? 1 : medicine.getTaking_amount(), medicine.getTaking_unit(), medicine.getSpecifications(), medicine.getMedicant_type(), medicine.getIcon_url());
        this.setIsDeleted(false);
        this.setIsUploaded(false);
    }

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

    public void setIsUploaded(boolean iUploaded) {
        isUploaded = iUploaded;
    }

    /**
     * The date part is always the fixed prefix day, so plans compare by time of day only; the
     * millisecond value depends on how DateTimeUtil parses the string.
     */
    @Override
    public long getTime() {
        return DateTimeUtil.parseTimeFromyyyyMMddHHmmss(TIME_PREFIX + taking_time + TIME_POSTFIX);
    }

    @Override
    public boolean isUploaded() {
        return false;
    }

    @Override
    public boolean isDeleted() {
        return getIsDeleted();
    }

    /**
     * Upserts by duid; a SQLException is printed and swallowed, so callers get no sign that the
     * write failed.
     */
    @Override
    public void saveToDb() {
        try {
            AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getMedicalPlanStringDao().createOrUpdate(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void setTaking_time(String taking_time) {
        this.taking_time = taking_time;
    }

    public String getTaking_time() {
        return taking_time;
    }

    @Override
    public String getMedicant_id() {
        return medicant_id;
    }

    public void setMedicant_id(String medicant_id) {
        this.medicant_id = medicant_id;
    }

    @Override
    public String getMedicant_name() {
        return medicant_name;
    }

    public void setMedicant_name(String medicant_name) {
        this.medicant_name = medicant_name;
    }

    @Override
    public Double getTaking_amount() {
        return taking_amount;
    }

    @Override
    public void setTaking_amount(Double taking_amount) {
        this.taking_amount = taking_amount;
    }

    @Override
    public String getTaking_unit() {
        return taking_unit;
    }

    public void setTaking_unit(String taking_unit) {
        this.taking_unit = taking_unit;
    }

    @Override
    public String getSpecifications() {
        return specifications;
    }

    public void setSpecifications(String specifications) {
        this.specifications = specifications;
    }

    public Integer getMedicant_type() {
        return medicant_type;
    }

    public void setMedicant_type(Integer medicant_type) {
        this.medicant_type = medicant_type;
    }

    @Override
    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    /**
     * Picks the injection icon when the unit equals the insulin default unit, ignoring case, and
     * the pill icon otherwise; a null taking_unit throws here.
     */
    @Override
    public int getTypeImgId() {
        if (getTaking_unit().equalsIgnoreCase(Medicine.UNIT_INSULIN_DEFAULT)) {
            return R.mipmap.unit_inject;
        } else {
            return R.mipmap.unit_pill;
        }
    }

    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(Boolean IsDeleted) {
        this.isDeleted = IsDeleted;
    }


    /**
     * Returns the current user's plans that are not marked deleted, grouped first by taking_time
     * and then by medicant name; both keys are kept in string order. If the query fails, the error
     * is printed and an empty map is returned. Two plans with the same time and name collapse into
     * one entry, and the one read later wins.
     */
    public static TreeMap<String, TreeMap<String, MedicalPlan>> getAllMedicalPlans() {
        TreeMap<String, TreeMap<String, MedicalPlan>> tmp = new TreeMap<>();
        List<MedicalPlan> mps = new LinkedList<>();
        try {
            QueryBuilder<MedicalPlan, String> builder = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getMedicalPlanStringDao().queryBuilder();
            builder.where().eq(uid_tag, AppConfigUtil.getUSERPROFILE().getUser_id()).and().eq(isDeleted_tag, false);
            mps = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        for (MedicalPlan mp : mps) {
            if (tmp.containsKey(mp.getTaking_time())) {
                tmp.get(mp.getTaking_time()).put(mp.getMedicant_name(), mp);
            } else {
                TreeMap<String, MedicalPlan> mp2 = new TreeMap<>();
                mp2.put(mp.getMedicant_name(), mp);
                tmp.put(mp.getTaking_time(), mp2);
            }
        }
        return tmp;
    }


    /**
     * Runs three local queries for the current user and sends at most two async requests. The
     * method returns before any response arrives, and the callbacks change the database later. All
     * three steps share one catch, so a failing local query skips the steps after it.
     */
    public static void uploadMedicalPlans() {
        MedicineService medicineService = new ZionHttpClient().getMedicineService();
        try {
            final Dao<MedicalPlan, String> dao = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getMedicalPlanStringDao();
            QueryBuilder<MedicalPlan, String> builder = dao.queryBuilder();

            //1 删除的 本地未上传的
            builder.where().eq(uid_tag, AppConfigUtil.getUSERPROFILE().getUser_id()).and().eq(isDeleted_tag, true).and().eq(isUploaded_tag, false);
            // Rows that were deleted before ever reaching the server need no remote call, so they
            // are removed at once.
            dao.delete(builder.query());

            //2 删除的 本地已上传的
            builder.reset();
            // The reset above clears the earlier where clause, so this condition replaces it
            // instead of being added to it.
            builder.where().eq(uid_tag, AppConfigUtil.getUSERPROFILE().getUser_id()).and().eq(isDeleted_tag, true).and().eq(isUploaded_tag, true);
            final List<MedicalPlan> mps = builder.query();
            if (mps.size() > 0) {
                // All rows that are deleted and already uploaded go in one batch, sent with a
                // fresh random request id and the user's token.
                MedicalPlanListExchangeEntity up = new MedicalPlanListExchangeEntity(UUID.randomUUID().toString(), 0, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), mps);
                AppConfigUtil.log_d("wy", "删除服药计划 up = " + AppConfigUtil.getGson().toJson(mps));
                medicineService.deleteMedicalPlan(up).enqueue(new Callback<HttpExchangeEntityBase>() {
                    @Override
                    public void onResponse(Call<HttpExchangeEntityBase> call, Response<HttpExchangeEntityBase> response) {
                        // The body is read only after a successful HTTP status. Local rows are
                        // removed only when the server reports success, so a failed call leaves
                        // them for the next pass.
                        if (response.isSuccessful() && response.body().getSuccess()) {
                            AppConfigUtil.log_d("wy", "删除服药计划 成功 ");
                            try {
                                dao.delete(mps);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // With an unsuccessful status there is no body to read, so the log
                            // shows false instead of an error text.
                            AppConfigUtil.log_d("wy", "删除服药计划 失败" + (response.isSuccessful() ? response.body().getError().getDescription() : false));
                        }
                    }

                    @Override
                    public void onFailure(Call<HttpExchangeEntityBase> call, Throwable t) {
                        AppConfigUtil.log_d("wy", "删除服药计划 onFailure = " + t.getMessage());
                    }
                });
            }

            //3 没删除的 本地未上传的
            builder.reset();
            // Live rows whose isUploaded is still false are sent together in one create-or-update
            // batch.
            builder.where().eq(uid_tag, AppConfigUtil.getUSERPROFILE().getUser_id()).and().eq(isDeleted_tag, false).and().eq(isUploaded_tag, false);
            final List<MedicalPlan> mpus = builder.query();
            if (mpus.size() > 0) {
                MedicalPlanListExchangeEntity up = new MedicalPlanListExchangeEntity(UUID.randomUUID().toString(), 0, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), mpus);
                AppConfigUtil.log_d("wy", "创建服药计划 up = " + AppConfigUtil.getGson().toJson(mpus));
                medicineService.createOrUpdateMedicalPlan(up).enqueue(new Callback<HttpExchangeEntityBase>() {
                    @Override
                    public void onResponse(Call<HttpExchangeEntityBase> call, Response<HttpExchangeEntityBase> response) {
                        if (response.isSuccessful() && response.body().getSuccess()) {
                            AppConfigUtil.log_d("wy", "创建服药计划 成功 ");
                            for (MedicalPlan mp : mpus) {
                                // A plan edited or deleted while the request was out is left for the next pass.
                                try {
                                    // Compares the JSON of the object that was sent with the JSON
                                    // of the row now stored under the same duid. If reading that
                                    // row throws, the check is skipped and the plan is still
                                    // marked uploaded.
                                    if (!AppConfigUtil.getGson().toJson(mp).equals(AppConfigUtil.getGson().toJson(dao.queryForId(mp.getDuid())))) continue;
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                // The stored row is updated first, then the matching object in the
                                // profile's in-memory map.
                                mp.setIsUploaded(true);
                                mp.saveToDb();
                                // Found by time and then by name; the profile map must hold both
                                // keys, or a get returns null and this line throws.
                                MedicalPlan mp2 = AppConfigUtil.getUSERPROFILE().getMedicalPlanMap().get(mp.getTaking_time()).get(mp.getMedicant_name());
                                mp2.setIsUploaded(true);
                                AppConfigUtil.log_d("wy", "创建服药计划 成功2 " + AppConfigUtil.getGson().toJson(AppConfigUtil.getUSERPROFILE().getMedicalPlanMap()));
                            }
                        } else {
                            AppConfigUtil.log_d("wy", "创建服药计划 失败" + (response.isSuccessful() ? response.body().getError().getDescription() : false));
                        }
                    }

                    @Override
                    public void onFailure(Call<HttpExchangeEntityBase> call, Throwable t) {
                        AppConfigUtil.log_d("wy", "创建服药计划 onFailure = " + t.getMessage());

                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the whole table with raw SQL for every uid, unlike the other queries here, which
     * filter on the current user.
     */
    public static void deleteAllMp() {
        try {
            AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getMedicalPlanStringDao().executeRawNoArgs("delete from Medical_Table;");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Medicine toMedicineItemInMediRecord(){
        return new Medicine();
    }
}
