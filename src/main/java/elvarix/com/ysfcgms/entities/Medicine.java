/*
 * Describes a medicine entry stored in Medicine_Table under medicant_id, and sends user-defined
 * entries to the server. The taking amount, the taken state and the icon url have no database
 * column, so they exist only in memory and in JSON. getDuid returns the medicant id, so code that
 * works through the shared base class gets a key from both this class and MedicalPlan.
 * uploadAllDefinedMedicine selects the current user's defined entries that are not yet uploaded
 * and sends one async request per entry.
 */
package elvarix.com.ysfcgms.entities;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elvarix.com.ysfcgms.R;
import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.entities.httpEntities.HttpExchangeEntityBase;
import elvarix.com.ysfcgms.entities.httpEntities.MedicineExchangeEntity;
import elvarix.com.ysfcgms.service.MedicineService;
import elvarix.com.ysfcgms.service.ZionHttpClient;

@DatabaseTable(tableName = "Medicine_Table")
public class Medicine extends MedicineBase {
    public static final String uid_tag = "uid";
    public static final String is_defined_tag = "is_defined";
    public static final String is_deleted_tag = "is_deleted";
    public static final String is_uploaded_tag = "is_uploaded";

    /**
     * Values of medicant_type; getMedicant_type_display turns a stored type into text through the
     * medicant_type dictionary.
     */
    public static final int TYPE_MEDICINE = 1;
    public static final int TYPE_INSULIN = 2;
    public static final int TYPE_OTHER = 3;
    public static final int TYPE_MIX = -1;

    /**
     * Resolved once, when the class loads, by a dictionary lookup; if the lookup returns null,
     * initialising the class fails.
     */
    public static final String UNIT_INSULIN_DEFAULT = DictItem.getDictItemFromTypeAndItemId("taking_unit", "7").getValue();

    /**
     * Primary key for the table and the value returned by getDuid; createOrUpdate and delete match
     * rows on it.
     */
    @DatabaseField(id = true, canBeNull = false)
    @Expose(serialize = true)
    private String medicant_id;

    @DatabaseField(canBeNull = false)
    @Expose(serialize = true)
    private String medicant_name;

    @DatabaseField(canBeNull = false)
    @Expose(serialize = true)
    private Integer medicant_type;
    @DatabaseField(canBeNull = true)
    @Expose(serialize = true)
    private String common_name;

    @DatabaseField(canBeNull = true)
    @Expose(serialize = true)
    private String manufacture;

    @DatabaseField(canBeNull = true)
    @Expose(serialize = true)
    private String specifications;

    @DatabaseField(canBeNull = false)
    @Expose(serialize = true)
    private String taking_unit;

    /**
     * Not a database column, so the amount exists only in memory and in serialized JSON, and a row
     * read back from the table has it null.
     */
    @Expose(serialize = true)
    private Double taking_amount;

    /**
     * Also not stored; it defaults to false, but the MedicalPlan-based constructor overwrites it
     * with null.
     */
    @Expose(serialize = true)
    private Boolean is_taken = false;

    @Expose(serialize = true)
    private String icon_url;

    /**
     * Marks a user-defined medicine; uploadAllDefinedMedicine picks only rows where it is true. It
     * defaults to true, but the MedicalPlan-based constructor sets it to null.
     */
    @DatabaseField(canBeNull = true)
    @Expose(serialize = true)
    private Boolean is_defined = true;

    /**
     * Defaults to true; a row is picked for upload only when this is false. isUploaded unboxes it,
     * so a null stored value throws there.
     */
    @DatabaseField(canBeNull = true)
    @Expose(serialize = true)
    private Boolean is_uploaded = true;

    @DatabaseField(canBeNull = true)
    @Expose(serialize = true)
    private Boolean is_deleted = false;

    /**
     * Owner of the row, filtered on during upload; marked not to be serialized.
     */
    @DatabaseField(canBeNull = false)
    @Expose(serialize = false)
    private String uid;

    public Medicine() {
    }

    public Medicine(String medicant_name) {
        this.medicant_name = medicant_name;
    }

    public Medicine(String medicationId, String medicantName, String commonName, String manufacture, String specifications, String taking_unit, Double taking_amount, Boolean isTaken, Integer type, String iconUrl, Boolean isDefined) {
        this.setMedicant_id(medicationId);
        this.setMedicant_name(medicantName);
        this.setCommon_name(commonName);
        this.setManufacture(manufacture);
        this.setSpecifications(specifications);
        this.setTaking_unit(taking_unit);
        this.setTaking_amount(taking_amount);
        this.setIs_taken(isTaken);
        this.setMedicant_type(type);
        this.setIcon_url(iconUrl);
        this.setIs_defined(isDefined);

    }

    /**
     * Copies what a plan holds into a medicine. Common name, manufacturer, taken state and defined
     * flag come out null, a missing amount becomes 1, and uid stays unset.
     */
    public Medicine(MedicalPlan mp) {
        this(mp.getMedicant_id(), mp.getMedicant_name(), null, null, mp.getSpecifications(), mp.getTaking_unit(), mp.getTaking_amount() == null ? 1 : mp.getTaking_amount(), null, mp.getMedicant_type(), mp.getIcon_url(), null);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String getMedicant_name() {
        return medicant_name;
    }

    public void setMedicant_name(String medicant_name) {
        this.medicant_name = medicant_name;
    }

    @Override
    public String getMedicant_id() {
        return medicant_id;
    }

    public void setMedicant_id(String medicant_id) {
        this.medicant_id = medicant_id;
    }

    public String getCommon_name() {
        return common_name;
    }

    public void setCommon_name(String common_name) {
        this.common_name = common_name;
    }

    public String getManufacture() {
        return manufacture;
    }

    public void setManufacture(String manufacture) {
        this.manufacture = manufacture;
    }

    @Override
    public Double getTaking_amount() {
        return taking_amount;
    }

    @Override
    public void setTaking_amount(Double taking_amount) {
        this.taking_amount = taking_amount;
    }

    public Boolean getIs_taken() {
        return is_taken;
    }

    public void setIs_taken(Boolean is_taken) {
        this.is_taken = is_taken;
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

    /**
     * Looks up the display text in the medicant_type dictionary under the type number as a string,
     * e.g. type 2 under "2"; a null type throws.
     */
    public String getMedicant_type_display() {
        return DictItem.getDictItemFromTypeAndItemId("medicant_type", getMedicant_type().toString()).getValue();
    }

    @Override
    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    /**
     * Same rule as in MedicalPlan: the injection icon for the insulin default unit, ignoring case,
     * and the pill icon otherwise.
     */
    @Override
    public int getTypeImgId() {
        if (getTaking_unit().equalsIgnoreCase(Medicine.UNIT_INSULIN_DEFAULT)) {
            return R.mipmap.unit_inject;
        } else {
            return R.mipmap.unit_pill;
        }
    }

    public Boolean getIs_defined() {
        return is_defined;
    }

    public void setIs_defined(Boolean is_defined) {
        this.is_defined = is_defined;
    }

    /**
     * The medicine id also serves as the base class's unique id.
     */
    @Override
    public String getDuid() {
        return getMedicant_id();
    }

    /**
     * Medicines carry no schedule time, so this always returns 0.
     */
    @Override
    @Deprecated
    public long getTime() {
        return 0;
    }

    @Override
    public boolean isUploaded() {
        return is_uploaded;
    }

    public void setIs_uploaded(boolean iUploaded) {
        is_uploaded = iUploaded;
    }

    @Override
    public boolean isDeleted() {
        return is_deleted;
    }

    public void setIs_deleted(boolean isDeleted) {
        this.is_deleted = isDeleted;
    }

    /**
     * Upserts by medicant_id; errors are printed and swallowed.
     */
    @Override
    public void saveToDb() {
        try {
            AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getMedicineStringDao().createOrUpdate(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the row whose id matches this object's medicant_id; errors are printed and
     * swallowed.
     */
    public void deleteInDb() {
        try {
            AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getMedicineStringDao().delete(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each matching row gets its own request with a fresh random request id and the user's token,
     * and the loop does not wait for responses. When the server reports success, the local row is
     * deleted rather than marked uploaded. On any failure the row stays in place for a later call.
     */
    public static void uploadAllDefinedMedicine() {
        MedicineService medicineService = new ZionHttpClient().getMedicineService();
        try {
            QueryBuilder<Medicine, String> builder = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getMedicineStringDao().queryBuilder();
            builder.where().eq(uid_tag, AppConfigUtil.getUSERPROFILE().getUser_id()).and().eq(is_uploaded_tag, false).and().eq(is_defined_tag, true);
            for (final Medicine m : builder.query()) {
                MedicineExchangeEntity medicineExchangeEntity = new MedicineExchangeEntity(UUID.randomUUID().toString(), 0, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), m);
                AppConfigUtil.log_d("wy", "创建自定义药物 up = " + AppConfigUtil.getGson().toJson(m));
                medicineService.createPersonalMedicine(medicineExchangeEntity).enqueue(new Callback<HttpExchangeEntityBase>() {
                    @Override
                    public void onResponse(Call<HttpExchangeEntityBase> call, Response<HttpExchangeEntityBase> response) {
                        // The body is read only after a successful status; otherwise the failure
                        // log shows false instead of an error text.
                        if (response.isSuccessful() && response.body().getSuccess()) {
                            m.deleteInDb();
                            AppConfigUtil.log_d("wy", "创建自定义药物 成功 ");
                        } else {
                            AppConfigUtil.log_d("wy", "创建自定义药物 失败 " + (response.isSuccessful() ? response.body().getError().getDescription() : false));
                        }

                    }

                    @Override
                    public void onFailure(Call<HttpExchangeEntityBase> call, Throwable t) {
                        AppConfigUtil.log_d("wy", "创建自定义药物 onFailure " + t.getMessage());
                    }
                });
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


}
