/*
 * A screen for creating a user-defined medicine, or for picking one the user defined before, that
 * returns the choice to its caller as JSON under MEDICINE_DEFINED. On creation it builds a new
 * Medicine from optional intent extras and starts an asynchronous request for the user's defined
 * medicines. It then binds the views, wires the listeners and fills the widgets from that
 * Medicine. The name field and the type and unit pickers all edit the shared mMedicine, and the
 * add button validates it, saves it, triggers an upload and finishes. Tapping a list row finishes
 * with that fetched medicine instead.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Response;

import elvarix.com.ysfcgms.R;
import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.ZionActivity;
import elvarix.com.ysfcgms.entities.DictItem;
import elvarix.com.ysfcgms.entities.Medicine;
import elvarix.com.ysfcgms.entities.httpEntities.HttpExchangeEntityBase;
import elvarix.com.ysfcgms.entities.httpEntities.MedicineListExchangeEntity;
import elvarix.com.ysfcgms.service.MedicineService;
import elvarix.com.ysfcgms.service.ZionHttpClient;
import elvarix.com.ysfcgms.ui.widgets.UiHelper;

public class DefineMedicineActivity extends ZionActivity {
    public static final String MEDICINE_DEFINED = "RESULT_TO_MEDICINEACTIVITY";
    public static final String MEDICINE_NAME = "MEDICINE_NAME";
    public static final String MEDICINE_TYPE = "MEDICINE_TYPE";

    @BindView(R.id.title_left)
    View mCancelView;
    @BindView(R.id.home_title)
    TextView mTitleView;
    @BindView(R.id.medicine_name)
    EditText mMediNameView;
    @BindView(R.id.medicine_type_area)
    View mMediTypeAreaView;
    @BindView(R.id.medicine_type)
    TextView mMediTypeView;
    @BindView(R.id.dose_meter_area)
    View mDoseMeterAreaView;
    @BindView(R.id.dose_meter)
    TextView mDoseMeterView;
    @BindView(R.id.add)
    View mAddView;
    @BindView(R.id.my_defined_medicine_list)
    ListView mDefinedMediListView;

    /**
     * The medicine being defined; created in initData and edited by the name field and the pickers
     * until it is saved.
     */
    private Medicine mMedicine;
    /**
     * Rows for the list; empty until the server request succeeds, then replaced by the fetched
     * list as a whole.
     */
    private List<Medicine> mDefinedMedis = new LinkedList<>();
    private MedicineService mMedicineService = new ZionHttpClient().getMedicineService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_define_medicine);

        // initData touches no views, so it can run before binding. setWidgetValue needs both the
        // bound views and mMedicine, so it runs last.
        initData();
        ButterKnife.bind(this);
        initWidgets();
        setWidgetValue();
    }

    private void initData() {
        // get intent data
        String medicineName = getIntent().getStringExtra(MEDICINE_NAME);
        // -2 is the default that marks "no type extra", kept apart from any type passed in.
        int type = getIntent().getIntExtra(MEDICINE_TYPE, -2);
        if (!TextUtils.isEmpty(medicineName)) {
            mMedicine = new Medicine(medicineName);
        } else {
            mMedicine = new Medicine();
        }
        // generate instance data
        mMedicine.setUid(AppConfigUtil.getUSERPROFILE().getUser_id());
        // Each opening of the screen draws a fresh random id for the medicine it builds.
        mMedicine.setMedicant_id(UUID.randomUUID().toString());
        mMedicine.setIs_defined(true);
        mMedicine.setIs_deleted(false);
        mMedicine.setIs_uploaded(false);
        if (type != -2) {
            mMedicine.setMedicant_type(type);

            // Only insulin gets a preset unit. For example, passing Medicine.TYPE_INSULIN fills
            // the unit with UNIT_INSULIN_DEFAULT, while other types leave the unit for the user to
            // choose.
            if (type == Medicine.TYPE_INSULIN) {
                mMedicine.setTaking_unit(Medicine.UNIT_INSULIN_DEFAULT);
            }
        }

        // get user defined medi
        HttpExchangeEntityBase entityUp = new HttpExchangeEntityBase(UUID.randomUUID().toString(), 0,
                AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken());
        // the request carries the user token, so it is not logged
        AppConfigUtil.log_d("wy", "获取常用药物 up");
        // Retrofit on Android delivers this callback on the main thread, so the adapter can be
        // notified directly. mAdapter is a field set at construction, so it exists here even
        // though it is declared further down.
        mMedicineService.getPersonalMedicine(entityUp).enqueue(new retrofit2.Callback<MedicineListExchangeEntity>() {
            @Override
            public void onResponse(Call<MedicineListExchangeEntity> call, Response<MedicineListExchangeEntity> response) {
                // Only a successful HTTP status whose body is flagged as a success replaces the
                // list. Every other outcome is only logged and leaves the list as it was.
                if (response.isSuccessful() && response.body().getSuccess()) {
                    mDefinedMedis = response.body().getContent();
                    AppConfigUtil.log_d("wy", "获取常用药物 成功 = " +
                            AppConfigUtil.getGson().toJson(mDefinedMedis));
                    mAdapter.notifyDataSetChanged();
                } else {
                    AppConfigUtil.log_d("wy", "获取常用药物 失败 = " + (response.isSuccessful() ?
                            response.body().getError().getDescription() : false));
                }
            }

            @Override
            public void onFailure(Call<MedicineListExchangeEntity> call, Throwable t) {
                AppConfigUtil.log_d("wy", "获取常用药物 onFailure = " + t.getMessage());
            }
        });
    }

    private void initWidgets() {
        mCancelView.setVisibility(View.VISIBLE);
        mTitleView.setText("自定义药物");
        mMediNameView.clearFocus();

        mCancelView.setOnClickListener(mOnClickListener);
        mMediTypeAreaView.setOnClickListener(mOnClickListener);
        mDoseMeterAreaView.setOnClickListener(mOnClickListener);
        mAddView.setOnClickListener(mOnClickListener);
        // The adapter and the click listener are field initializers that run at construction,
        // before onCreate, so both are ready to attach here.
        mDefinedMediListView.setAdapter(mAdapter);
        mDefinedMediListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mDefinedMedis directly because the adapter maps its rows one to
                // one onto that list.
                finishWithMedicineJson(AppConfigUtil.getGson().toJson(mDefinedMedis.get(position)));
            }
        });
    }

    /**
     * Both a list pick and a successful save end here: RESULT_OK is set with the JSON in the
     * extras, and the screen closes.
     */
    private void finishWithMedicineJson(String medicineJson) {
        Bundle data = new Bundle();
        data.putString(MEDICINE_DEFINED, medicineJson);
        Intent intent = new Intent();
        intent.putExtras(data);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void setWidgetValue() {
        if (!TextUtils.isEmpty(mMedicine.getMedicant_name())) {
            mMediNameView.setText(mMedicine.getMedicant_name());
            // Places the cursor after the prefilled name.
            mMediNameView.setSelection(mMedicine.getMedicant_name().length());
        }
        // A null type or unit means nothing has been chosen yet, so the matching text view is left
        // untouched.
        if (mMedicine.getMedicant_type() != null) {
            mMediTypeView.setText(mMedicine.getMedicant_type_display());
        }
        if (mMedicine.getTaking_unit() != null) {
            mDoseMeterView.setText(mMedicine.getTaking_unit());
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // All four clickable views share this listener, so it dispatches on the clicked view's
            // id.
            switch (v.getId()) {
                case R.id.title_left:
                    cancel();
                    break;
                case R.id.medicine_type_area:
                    choseMediType();
                    break;
                case R.id.dose_meter_area:
                    choseDoseMeter();
                    break;
                case R.id.add:
                    saveDefinedMedicine();
                    break;
            }
        }
    };

    private void cancel() {
        finish();
    }

    private void choseMediType() {
        List<DictItem> dictItems = DictItem.getItemsFromType("medicant_type");
        // -1 means no item is preselected. It stays -1 when the type is unset or matches no key.
        int choseItem = -1;
        if (mMedicine.getMedicant_type() != null) {
            for (int i = 0; i < dictItems.size(); i++) {
                // Dictionary keys are strings, so the integer type is compared as text. For
                // example, type 2 selects the item whose key is "2".
                if (dictItems.get(i).getKey().equalsIgnoreCase(String.valueOf(mMedicine.getMedicant_type()))) {
                    choseItem = i;
                    break;
                }
            }
        }

        UiHelper.showSelectListDialog(DefineMedicineActivity.this, "选择药品类型", dictItems, choseItem, new UiHelper.DialogCallback() {
            @Override
            public void onDialogDone(Object[] values) {
                // values[0] holds the item's key, which is parsed as the integer type; values[1]
                // is the text shown in the view.
                mMedicine.setMedicant_type(Integer.parseInt(values[0].toString()));
                mMediTypeView.setText(values[1].toString());
            }
        });
    }

    private void choseDoseMeter() {
        // Unlike the type picker, this one preselects no item. The unit is stored as the chosen
        // item's display text, not its key.
        UiHelper.showSelectListDialog(DefineMedicineActivity.this, "选择剂量单位",
                DictItem.getItemsFromType("taking_unit"), -1,
                new UiHelper.DialogCallback() {
                    @Override
                    public void onDialogDone(Object[] values) {
                        mMedicine.setTaking_unit(values[1].toString());
                        mDoseMeterView.setText(values[1].toString());
                    }
                });
    }

    private void saveDefinedMedicine() {
        String warn = isOkToSave();

        // isOkToSave returns null when the medicine is valid. TextUtils.isEmpty treats null as
        // empty, so a null warning takes the save branch.
        if(!TextUtils.isEmpty(warn)) {
            Toast.makeText(DefineMedicineActivity.this, warn, Toast.LENGTH_SHORT).show();
        } else {
            // The local save comes before the upload call, and the caller then receives this same
            // medicine as JSON.
            mMedicine.saveToDb();
            Medicine.uploadAllDefinedMedicine();
            finishWithMedicineJson(AppConfigUtil.getGson().toJson(mMedicine));
        }

    }

    /**
     * 返回[null]-可以保存
     * 返回其他值-无法保存
     */
    private String isOkToSave() {
        // Only non-empty trimmed text overwrites the name. An emptied field therefore keeps the
        // earlier name, such as one passed in the intent.
        String mediName = mMediNameView.getText().toString().trim();
        if (!TextUtils.isEmpty(mediName)) {
            mMedicine.setMedicant_name(mediName);
        }

        // Checks run in order and return the first failure's message. For example, a named
        // medicine with no type gets the type prompt even when its unit is also missing.
        if (mMedicine.getMedicant_id() == null) {
            return "请补全信息";
        } else if (TextUtils.isEmpty(mMedicine.getMedicant_name())) {
            return "请输入药品名";
        } else if (mMedicine.getMedicant_type() == null) {
            return "请选择药品种类";
        } else if (mMedicine.getTaking_unit() == null) {
            return "请选择计量单位";
        } else {
            return null;
        }
    }

    private BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return mDefinedMedis.size();
        }

        @Override
        public Object getItem(int position) {
            return mDefinedMedis.get(position);
        }

        @Override
        public long getItemId(int position) {
            // A row's position doubles as its id, so ids are not stable when the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Medicine medicine = mDefinedMedis.get(position);

            // A recycled row is reused when one is given, and a new one is inflated only
            // otherwise. Each row shows just the medicine's name.
            if(convertView == null) {
                convertView = View.inflate(DefineMedicineActivity.this, R.layout.item_customized_medicine, null);
            }

            TextView mediNameView = (TextView) convertView.findViewById(R.id.medicine_name);
            mediNameView.setText(medicine.getMedicant_name());

            return convertView;
        }
    };
}
