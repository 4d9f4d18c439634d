/*
 * Lets the user create, edit or delete either a timed medication plan or a medication record, with
 * the mode set by the TYPE extra and the existing data by the PASSING_DATA JSON extra. onCreate
 * loads the model and starts background fetches of common medicines and medicine hierarchies, then
 * wires and fills the widgets. Medicines picked from the common grid, the hierarchy wheel or the
 * search screen all pass through addToList, which rejects duplicates and redraws the editable dose
 * rows. Those rows write doses straight into the shared model objects (mMedicalPlans or
 * mMediRecord's items). Save validates and drops zero doses, writes to the database, updates the
 * profile cache and triggers an upload; cancel and back compare against the stored copy before
 * discarding.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.Date;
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
import elvarix.com.ysfcgms.Utils.StringDisplayUtil;
import elvarix.com.ysfcgms.ZionActivity;
import elvarix.com.ysfcgms.entities.MediRecord;
import elvarix.com.ysfcgms.entities.MedicalPlan;
import elvarix.com.ysfcgms.entities.Medicine;
import elvarix.com.ysfcgms.entities.MedicineBase;
import elvarix.com.ysfcgms.entities.MedicineHierarchy;
import elvarix.com.ysfcgms.entities.httpEntities.CommonMedicineTypeContent;
import elvarix.com.ysfcgms.entities.httpEntities.CommonMedicineTypeEntity;
import elvarix.com.ysfcgms.entities.httpEntities.MedicineHierarchyExchangeEntity;
import elvarix.com.ysfcgms.entities.httpEntities.MedicineListExchangeEntity;
import elvarix.com.ysfcgms.entities.httpEntities.MedicineTypeContent;
import elvarix.com.ysfcgms.entities.httpEntities.MedicineTypeEntity;
import elvarix.com.ysfcgms.service.MedicineService;
import elvarix.com.ysfcgms.service.ZionHttpClient;
import elvarix.com.ysfcgms.ui.widgets.TimePopupWindow;
import elvarix.com.ysfcgms.ui.widgets.UiHelper;

/**
 * Holds one of two models for its whole life: mMedicalPlans with mDeleteMPs in plan mode, or
 * mMediRecord in any record mode; most handlers switch on mType to pick which one to touch.
 */
public class MedicineActivity extends ZionActivity  {

    /**
     * Mode codes read from the TYPE extra; 0 edits a plan, while 1, 2, 3 and -1 all edit a
     * MediRecord and differ only in which catalogues are fetched and which add entries are shown.
     */
    public static final int TYPE_MEDICINE_PLAN = 0;
    public static final int TYPE_RECORD_MEDICINE = 1;
    public static final int TYPE_RECORD_INSULIN = 2;
    public static final int TYPE_RECORD_OTHER = 3;
    public static final int TYPE_RECORD_MIX = -1;
    /**
     * Request code that onActivityResult matches to accept a medicine picked in
     * SearchMedicineActivity.
     */
    public static final int SEARCH_MEDICINE = 1234;

    public static final String TYPE = "TYPE";
    public static final String PASSING_DATA = "PASSING_DATA";

    private MedicineService mMedicineService;

    /**
     * False once PASSING_DATA carried JSON; it decides whether the delete button shows and whether
     * cancel compares against stored data.
     */
    private boolean mIsNewData = true;
    /**
     * Overwritten in initData before any use, so this initial value never takes effect.
     */
    private int mType = TYPE_RECORD_MEDICINE;

    /**
     * Used only in the record modes; it stays null in plan mode.
     */
    private MediRecord mMediRecord;

    /**
     * Filled asynchronously by pullMH; it stays null until the matching response arrives, and
     * showMedicinePicker checks for that.
     */
    private MedicineHierarchy mMedicineHierarchy;
    private MedicineHierarchy mInsulinHierarchy;


    /**
     * Each plan in this list shares the same HH:mm taking time; save stores them under that time
     * in the profile's plan map.
     */
    private List<MedicalPlan> mMedicalPlans;
    /**
     * Plans removed from the screen or dropped for a zero dose, already flagged as deleted, so
     * that save or delete writes the flag to the database. Only created in plan mode.
     */
    private List<MedicalPlan> mDeleteMPs;
    /**
     * Current plan time as an HH:mm string; setTime changes it and pushes it into every plan.
     */
    private String mPlanTime;
    /**
     * Time key the plans were stored under when the screen opened, so save and delete can remove
     * the old profile map entry even after the time was changed.
     */
    private String mPlanTimePassingIn;


    // title area
    @BindView(R.id.title_save)
    View mSaveView;

    @BindView(R.id.title_cancel)
    View mCancelView;

    @BindView(R.id.title_delete)
    View mDeleteView;

    // medicine time area
    @BindView(R.id.medicine_time_area)
    View mMedicineTimeAreaView;
    @BindView(R.id.medicine_time)
    TextView mMedicineTimeView;

    // remark area
    @BindView(R.id.remark_area)
    View mRemarkAreaView;
    @BindView(R.id.remark)
    EditText mRemarkView;

    // 搜索药物
    @BindView(R.id.search_key_clear)
    View mSearchKeyClearView;
    @BindView(R.id.search_key)
    EditText mSearchKeyView;
    // 剂量加减步长
    private static final int STEP = 1;
    // 添加药物
    @BindView(R.id.add_medicine)
    View mAddMedicineView;
    // 添加胰岛素
    @BindView(R.id.add_insulin)
    View mAddInsulinView;
    // 药物与胰岛素之间的分割线
    @BindView(R.id.divider)
    View mMedInsulinDividerView;

    // 添加药物信息
    @BindView(R.id.medicne_dose_list)
    LinearLayout mMDsView;

    //默认常用
    @BindView(R.id.usual_medicine)
    GridLayout mUsualMedicinesView;


    /**
     * The order matters: initData sets mType, mIsNewData and the model that initWidgets and
     * setWidgetValue both read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine);

        ButterKnife.bind(this);

        // Network fetches start here but finish later on callbacks, so the widgets are built
        // before any catalogue data exists.
        initData();
        initWidgets();
        setWidgetValue();

    }

    /**
     * Builds the model from the intent. For an existing plan the first element's time becomes
     * mPlanTime, and String.valueOf keeps a separate copy of the original key. A new record gets a
     * random id, the current time and the profile's default items for that time.
     */
    private void initData() {

        mMedicineService = new ZionHttpClient().getMedicineService();

        // A missing TYPE extra falls back to plan mode.
        mType = getIntent().getIntExtra(TYPE, TYPE_MEDICINE_PLAN);
        switch (mType) {
            case TYPE_MEDICINE_PLAN:
                // Created before any deletion can happen, because both the row delete handler and
                // isOkToSave append to it.
                mDeleteMPs = new LinkedList<>();
                String mpStr = getIntent().getStringExtra(PASSING_DATA);
                if (!TextUtils.isEmpty(mpStr)) {
                    mIsNewData = false;
                    mMedicalPlans = AppConfigUtil.getGson().fromJson(mpStr, new TypeToken<List<MedicalPlan>>() {
                    }.getType());
                    // Assumes a non-empty passed-in list; every plan in it is expected to carry
                    // the same time.
                    mPlanTime = mMedicalPlans.get(0).getTaking_time();
                    mPlanTimePassingIn = String.valueOf(mPlanTime);
                } else {
                    mIsNewData = true;
                    // A new plan starts at the current clock time in HH:mm.
                    mPlanTime = DateTimeUtil.getHHmmFromTime(System.currentTimeMillis());
                    mMedicalPlans = new LinkedList<>();
                }

                // 下拉 常用药物
                pullCM(TYPE_RECORD_OTHER);
                // 下拉 药物分类
                pullMH(TYPE_RECORD_INSULIN);
                // Plan and mix modes need both wheels, so both hierarchies are fetched, and common
                // medicines are requested with TYPE_RECORD_OTHER.
                pullMH(TYPE_RECORD_MEDICINE);

                break;
            case TYPE_RECORD_MEDICINE:
            case TYPE_RECORD_INSULIN:
            case TYPE_RECORD_OTHER:
            case TYPE_RECORD_MIX:
                // Every record mode shares this loading path; only the fetches below differ.
                String mrStr = getIntent().getStringExtra(PASSING_DATA);
                if (!TextUtils.isEmpty(mrStr)) {
                    mIsNewData = false;
                    mMediRecord = AppConfigUtil.getGson().fromJson(mrStr, MediRecord.class);
                } else {
                    mIsNewData = true;
                    // A new record is flagged as neither deleted nor uploaded, so the upload step
                    // treats it as pending.
                    mMediRecord = new MediRecord(AppConfigUtil.getUSERPROFILE().getUser_id(),
                            UUID.randomUUID().toString(), new Date(), null, new LinkedList<Medicine>()
                    );
                    // Pre-fills the new record with the items the profile links to its taking
                    // time, replacing the empty list passed to the constructor.
                    mMediRecord.setItems(AppConfigUtil.getUSERPROFILE().getMediRecordItemsOfTimeSpec(mMediRecord.getTaking_time()));
                    mMediRecord.setIsDeleted(false);
                    mMediRecord.setIsUpload(false);
                }

                // 下拉 常用药物
                if (mType != TYPE_RECORD_MIX) {
                    // A single-kind record fetches common medicines and the hierarchy of its own
                    // kind only.
                    pullCM(mType);
                    // 下拉 药物分类
                    pullMH(mType);
                } else {
                    // Mix mode mirrors plan mode: common medicines under the other type plus both
                    // hierarchies.
                    pullCM(TYPE_RECORD_OTHER);
                    // 下拉 药物分类
                    pullMH(TYPE_RECORD_INSULIN);
                    pullMH(TYPE_RECORD_MEDICINE);
                }
                break;
        }
    }


    /**
     * Posts a common-medicine query for the given type, with a random request id, the app version
     * and the user's token. On a successful response whose body reports success it builds the chip
     * grid; every other outcome is only logged.
     */
    private void pullCM(final int type) {
        CommonMedicineTypeEntity upEntity = new CommonMedicineTypeEntity(UUID.randomUUID().toString(),
                0,
                AppConfigUtil.getVersion(),
                AppConfigUtil.getUSERPROFILE().getToken(),
                new CommonMedicineTypeContent(type));
        AppConfigUtil.log_d("wy", "下拉常用药物 type = " + type);

        // The enqueue runs asynchronously, so the grid fills whenever the reply arrives, possibly
        // after the user has started editing.
        mMedicineService.getCommonMedicineOfType(upEntity)
                .enqueue(new Callback<MedicineListExchangeEntity>() {
                    @Override
                    public void onResponse(Call<MedicineListExchangeEntity> call, Response<MedicineListExchangeEntity> response) {
                        // Both HTTP success and the body's own success flag are required; an HTTP
                        // error logs false rather than reading the body.
                        if (response.isSuccessful() && response.body().getSuccess()) {
                            AppConfigUtil.log_d("wy", "下拉常用药物 成功 = ");

                            // Each returned Medicine becomes a chip whose tag is that same object.
                            List<Medicine> content = response.body().getContent();

                            setCommonMedicineView(content);

                        } else {
                            AppConfigUtil.log_d("wy", "下拉常用药物 失败 = "
                                    + (response.isSuccessful() ? response.body().getError().getDescription() : false));

                        }
                    }

                    @Override
                    public void onFailure(Call<MedicineListExchangeEntity> call, Throwable t) {
                        AppConfigUtil.log_d("wy", "下拉常用药物 onfalure = " + t.getMessage());
                    }
                });
    }


    /**
     * Fetches a medicine hierarchy for one type and stores it in the field for that type. A reply
     * for any other type is logged as a success but not kept.
     */
    private void pullMH(final int type) {
        MedicineTypeEntity upEntity = new MedicineTypeEntity(UUID.randomUUID().toString(),
                0,
                AppConfigUtil.getVersion(),
                AppConfigUtil.getUSERPROFILE().getToken(),
                new MedicineTypeContent(type));
        AppConfigUtil.log_d("wy", "下拉药物分类 type = " + type);
        mMedicineService.getMedicineHierarchyOfType(upEntity)
                .enqueue(new Callback<MedicineHierarchyExchangeEntity>() {
                    @Override
                    public void onResponse(Call<MedicineHierarchyExchangeEntity> call, Response<MedicineHierarchyExchangeEntity> response) {
                        if (response.isSuccessful() && response.body().getSuccess()) {
                            AppConfigUtil.log_d("wy", "下拉药物分类 成功 = ");

                            // The captured type decides which field receives the reply, so two
                            // concurrent requests never overwrite each other.
                            if (type == TYPE_RECORD_MEDICINE) {
                                mMedicineHierarchy = response.body().getContent();
                            } else if (type == TYPE_RECORD_INSULIN) {
                                mInsulinHierarchy = response.body().getContent();
                            }
                        } else {
                            AppConfigUtil.log_d("wy", "下拉药物分类 失败 = "
                                    + (response.isSuccessful() ? response.body().getError().getDescription() : false));

                        }
                    }

                    @Override
                    public void onFailure(Call<MedicineHierarchyExchangeEntity> call, Throwable t) {
                        AppConfigUtil.log_d("wy", "下拉药物分类 onfalure = " + t.getMessage());
                    }
                });
    }


    /**
     * Appends one tappable chip per medicine to the grid. Tapping a chip adds the chip's tagged
     * object to the model through addToList.
     */
    private void setCommonMedicineView(List<Medicine> content) {
        // Chips are appended without clearing the grid, so each call adds to whatever is already
        // shown.
        for (final Medicine m : content) {
            TextView tv = new TextView(MedicineActivity.this);
            tv.setText(m.getMedicant_name());
            tv.setBackgroundResource(R.drawable.shape_border_login);
            GridLayout.LayoutParams p = new GridLayout.LayoutParams();
            p.setMargins(8, 8, 8, 8);
            tv.setPadding(16, 0, 16, 0);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.button_text_size));
            tv.setTag(m);

            // Medicines the server marks as taken are highlighted in the theme blue.
            if (m.getIs_taken()) {
                tv.setTextColor(ContextCompat.getColor(MedicineActivity.this, R.color.main_theme_blue));
            }
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In record mode this same instance goes into the record's items, so later
                    // dose edits in its row also change the chip's tagged object.
                    Medicine mt = (Medicine) v.getTag();
                    // A null or zero amount becomes 1, so a chip added after its dose was edited
                    // down to 0 starts again at 1.
                    if (mt.getTaking_amount() == null || mt.getTaking_amount() == 0) {
                        mt.setTaking_amount(1d);
                    }
                    if (mType != TYPE_MEDICINE_PLAN) {
                        addToList(mMediRecord.getItems(), mt);
                    } else {
                        addToList(mMedicalPlans, mt);
                    }
                }
            });
            // Margins travel in the GridLayout params, while the padding and text size are set on
            // the view itself.
            mUsualMedicinesView.addView(tv, p);
        }

    }


    // 常用药物、选择及搜索得到的药物统一处理，看集合中是否已经存在
    private <T extends MedicineBase> void addToList(List<T> t, Medicine m) {
        // The list argument is used only for the duplicate check; the actual append goes to
        // mMedicalPlans or the record's items according to mType, so callers must pass the list
        // that matches the mode.
        if (AppConfigUtil.indexInMBList(t, m) == -1) {
            // Plan mode wraps the medicine in a new MedicalPlan at the current plan time, so every
            // plan row shares mPlanTime.
            if(mType == TYPE_MEDICINE_PLAN){
                mMedicalPlans.add(new MedicalPlan(m, mPlanTime));
                setChosenMedicineArea(mMedicalPlans);
            }else{
                // A null amount becomes 1, so every record item has an amount before it reaches a
                // dose row.
                if (m.getTaking_amount() == null) {
                    m.setTaking_amount(1d);
                }
                AppConfigUtil.log_d("wy", "添加药物！" + AppConfigUtil.getGson().toJson(m));
                mMediRecord.getItems().add(m);
                setChosenMedicineArea(mMediRecord.getItems());
            }
        } else {
            Toast.makeText(MedicineActivity.this, "该药物已经添加", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Rebuilds every dose row from the list, each followed by a 1px grey divider. Each row binds
     * its controls to one model object, so edits act on the list's elements directly and not on
     * copies.
     */
    private <T extends MedicineBase> void setChosenMedicineArea(final List<T> t) {
        // Clearing first keeps repeated calls from stacking duplicate rows.
        mMDsView.removeAllViews();
        for(final T mb: t){
            final View mdView = View.inflate(MedicineActivity.this, R.layout.item_medicine_dose_edit, null);
            // The row's tag is the model object, matching the chip grid's tag-as-data approach.
            mdView.setTag(mb);
            ImageView icon = ((ImageView) mdView.findViewById(R.id.icon));
            TextView medicineName = ((TextView) mdView.findViewById(R.id.medicine_name));
            View sub = mdView.findViewById(R.id.sub);
            final EditText doseView = ((EditText) mdView.findViewById(R.id.dose));
            View add = mdView.findViewById(R.id.add);
            TextView doseMeterView = ((TextView) mdView.findViewById(R.id.dose_meter));
            View delete = mdView.findViewById(R.id.delete);

            AppConfigUtil.log_d("wy", "剂量））） = " + mb.getIcon_url());
            // An icon URL is loaded from the network; otherwise the type's local image resource is
            // used.
            if (!TextUtils.isEmpty(mb.getIcon_url())) {
                Picasso.with(MedicineActivity.this).load(mb.getIcon_url()).fit().into(icon);
            } else {
                Picasso.with(MedicineActivity.this).load(mb.getTypeImgId()).fit().into(icon);
            }
            // The specification, when present, is appended in parentheses, e.g. "name(spec)".
            medicineName.setText(mb.getMedicant_name()
                    + (TextUtils.isEmpty(mb.getSpecifications()) ? "" : ("(" + mb.getSpecifications() + ")")));
            // The amount is shown with two-decimal precision, matching the two-decimal limit that
            // the text watcher enforces.
            doseView.setText(StringDisplayUtil.precise(2, mb.getTaking_amount()));
            sub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The regex matches "", "-", "." and "-.", so partial input is ignored instead
                    // of reaching parseDouble. Example: "0.5" minus STEP is -0.5, which clamps to
                    // 0 and shows "0.0".
                    if(!TextUtils.isEmpty(doseView.getText()) && !doseView.getText().toString().matches("-?\\.?")){
                        Double newDose = Double.parseDouble(doseView.getText().toString()) - STEP;
                        // The clamp keeps doses from going negative; a zero dose is later removed
                        // by isOkToSave.
                        newDose = newDose > 0 ? newDose : 0;
                        doseView.setText(String.valueOf(newDose));
                        doseView.setSelection(String.valueOf(newDose).length());
                    }
                }
            });
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adding has no upper bound; "1.5" becomes "2.5". The new text reaches the
                    // model through the watcher below.
                    if(!TextUtils.isEmpty(doseView.getText()) && !doseView.getText().toString().matches("-?\\.?")){
                        double newDose = Double.parseDouble(doseView.getText().toString()) + STEP;
                        doseView.setText(String.valueOf(newDose));
                        doseView.setSelection(String.valueOf(newDose).length());
                    }
                }
            });
            // Writes every valid edit into the row's model object, so save reads the doses from
            // the model and never from the views.
            doseView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Text that is not a partial number is parsed and stored; the guard is the
                    // same regex used by the plus and minus buttons.
                    if (!TextUtils.isEmpty(s) && !s.toString().matches("-?\\.?")) {
                        String temp = s.toString();
                        // 最多保留两位小数
                        if (temp.indexOf(".") != -1 && (temp.length() - temp.indexOf(".") > 3)) {
                            // Example: "1.2345" has its dot at index 1 and length 6, and 6 - 1 = 5
                            // > 3, so it is cut to "1.23". The setText call re-enters this watcher
                            // with the short text, which stores the value, so returning here
                            // avoids a second store.
                            temp = temp.substring(0, temp.indexOf(".") + 3);
                            doseView.setText(temp);
                            doseView.setSelection(temp.length());
                            return;
                        }
                        // Input such as "1e5" passes the regex and the decimal check, and
                        // parseDouble accepts it.
                        Double dose = Double.parseDouble(temp);
                        mb.setTaking_amount(dose);
                    } else {
                        // Empty text, or a lone "." or "-" begun on the way to a number, means a
                        // zero dose, which is why the save checks can treat amounts as set.
                        mb.setTaking_amount(0d);
                    }

                }
            });
            doseMeterView.setText(mb.getTaking_unit());

            // Removing a row takes its model object out of the list. A MedicalPlan is also flagged
            // deleted and queued, so the database row is marked deleted on save or on delete.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the row view is removed here; the divider added after it stays in the
                    // layout.
                    mMDsView.removeView(mdView);
                    t.remove(mb);
                    // Record items are only dropped from the list, since a record is saved as a
                    // whole.
                    if (mb instanceof MedicalPlan) {
                        ((MedicalPlan) mb).setIsDeleted(true);
                        mDeleteMPs.add((MedicalPlan) mb);
                    }
                }
            });
            mMDsView.addView(mdView);

            // A divider is added after every row, including the last one.
            View divider = new View(MedicineActivity.this);
            divider.setBackground(new ColorDrawable(ContextCompat.getColor(MedicineActivity.this, R.color.divider_grey)));
            LinearLayout.LayoutParams dividerParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            mMDsView.addView(divider, dividerParam);
        }
    }


    /**
     * Sets up listeners and the mode-dependent visibility. It reads mIsNewData and mType, so it
     * must run after initData.
     */
    private void initWidgets() {
        // 去除备注框自动得到焦点
        mRemarkView.clearFocus();

        // 点击取消 事件
        mCancelView.setOnClickListener(mOnClickListener);
        // 点击保存 事件
        mSaveView.setOnClickListener(mOnClickListener);
        // 点击删除 事件
        if(!mIsNewData){
            // Deletion is offered only for data passed in; a new entry has nothing stored to
            // delete.
            mDeleteView.setVisibility(View.VISIBLE);
            mDeleteView.setOnClickListener(mOnClickListener);
        }else{
            mDeleteView.setVisibility(View.GONE);
        }

        // 服药时间
        mMedicineTimeAreaView.setOnClickListener(mOnClickListener);

        // 添加药物 入口
        mAddMedicineView.setOnClickListener(mOnClickListener);
        // 添加胰岛素 入口
        mAddInsulinView.setOnClickListener(mOnClickListener);
        // 搜索药物
        mSearchKeyClearView.setOnClickListener(mOnClickListener);
        // The clear button is shown only while the search box has text.
        mSearchKeyView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(TextUtils.isEmpty(s)){
                    mSearchKeyClearView.setVisibility(View.INVISIBLE);
                }else{
                    mSearchKeyClearView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Only the IME search action starts a search, but returning true consumes every editor
        // action, so none of them reach the default handling.
        mSearchKeyView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    search(mSearchKeyView.getText().toString());
                }
                // An empty key is still passed to the search screen.
                return true;
            }
        });
        mSearchKeyView.clearFocus();
        // A pure medicine record hides the insulin entry and a pure insulin record hides the
        // medicine entry. Every other mode, plan included, keeps both entries and hides the remark
        // area, so only these two record types show a remark.
        if(mType == TYPE_RECORD_MEDICINE){
            mAddInsulinView.setVisibility(View.GONE);
            mMedInsulinDividerView.setVisibility(View.GONE);
        }else if(mType == TYPE_RECORD_INSULIN){
            mAddMedicineView.setVisibility(View.GONE);
            mMedInsulinDividerView.setVisibility(View.GONE);
        }else{

            // The remark area is hidden in plan, other and mix modes; save still copies the remark
            // box into the record.
            mRemarkAreaView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the search screen for a result; the chosen medicine comes back through
     * onActivityResult under SEARCH_MEDICINE.
     */
    private void search(String key){
        Intent i = new Intent(MedicineActivity.this, SearchMedicineActivity.class);
        i.putExtra("KEY", key);
        startActivityForResult(i, SEARCH_MEDICINE);
    }


    /**
     * Copies the model into the views: record modes show the formatted taking time, the remark and
     * the item rows; plan mode shows the HH:mm time and the plan rows.
     */
    private void setWidgetValue() {
        switch (mType) {
            case TYPE_RECORD_INSULIN:
            case TYPE_RECORD_MEDICINE:
            case TYPE_RECORD_OTHER:
            case TYPE_RECORD_MIX:
                mMedicineTimeView.setText(mMediRecord.getTaking_timeDisplay());
                mRemarkView.setText(mMediRecord.getRemark());
                setChosenMedicineArea(mMediRecord.getItems());
                break;
            case TYPE_MEDICINE_PLAN:
                mMedicineTimeView.setText(mPlanTime);
                setChosenMedicineArea(mMedicalPlans);
                break;
        }
    }


    /**
     * Single listener shared by every clickable view; it dispatches on the view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_cancel:
                    cancel();
                    break;
                case R.id.title_save:
                    save();
                    break;
                case R.id.title_delete:
                    delete();
                    break;
                case R.id.medicine_time_area:
                    setTime();
                    break;
                case R.id.add_medicine:
                    addMedicine();
                    break;
                case R.id.add_insulin:
                    addInsulin();
                    break;
                case R.id.search_key_clear:
                    clearSearchKey();
                    break;
            }
        }
    };

    /**
     * Sends plan mode and record modes to their own discard checks; the log calls record the model
     * state at the time of leaving.
     */
    private void cancel() {
        switch (mType) {
            case TYPE_MEDICINE_PLAN:
                cancelWithMedicalPlan();
                AppConfigUtil.log_d("wy", "返回时服药计划：" + AppConfigUtil.getGson().toJson(mMedicalPlans));
                break;
            case TYPE_RECORD_MEDICINE:
            case TYPE_RECORD_INSULIN:
            case TYPE_RECORD_OTHER:
            case TYPE_RECORD_MIX:
                cancelWithMediRecord();
                AppConfigUtil.log_d("wy", "返回时服药或胰岛素记录：" + AppConfigUtil.getGson().toJson(mMediRecord));
                break;
        }
    }

    /**
     * Finishes at once when nothing would be lost. Otherwise it asks whether to discard, and for
     * edits its negative button saves instead.
     */
    private void cancelWithMediRecord() {
        // A new record with no items finishes without a prompt; one with items asks first.
        if (mIsNewData) {
            if (mMediRecord.getItems().size() > 0) {
                new AlertDialog.Builder(MedicineActivity.this)
                        .setTitle("是否放弃添加该记录？")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setNegativeButton("否", null)
                        .show();
            } else {
                finish();
            }
        } else {
            // The edited record is compared with the copy stored in the database under the same
            // id.
            MediRecord ori = MediRecord.queryById(mMediRecord.getDuid());
            if (ori != null) {
                // The comparison rule is that of equalTo; an equal record finishes silently.
                if (!ori.equalTo(mMediRecord)) {
                    new AlertDialog.Builder(MedicineActivity.this)
                            .setTitle("是否放弃此次修改？")
                            .setPositiveButton("是,我放弃", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).setNegativeButton("不，我要保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            save();
                        }
                    })
                            .show();
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Asks before discarding a plan. For existing plans it compares the screen against the
     * profile's plans for the same time, paired by medicine name, and treats the data as unchanged
     * only if every pair matches.
     */
    private void cancelWithMedicalPlan() {
        if (mIsNewData) {
            if (mMedicalPlans.size() > 0) {
                new AlertDialog.Builder(MedicineActivity.this)
                        .setTitle("是否放弃添加该服药计划？")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setNegativeButton("否", null)
                        .show();
            } else {
                finish();
            }

        } else {
            // 与Profile中的服药计划对比，只有确认完全一致时才视为未修改
            boolean isModified = true;

            // 当前页面包含的
            TreeMap<String, MedicalPlan> cur = new TreeMap<>();
            // An empty plan list skips the comparison and leaves isModified true, so the prompt
            // appears.
            if (mMedicalPlans.size() != 0) {
                for (MedicalPlan mp : mMedicalPlans) {
                    cur.put(mp.getMedicant_name(), mp);
                }
                // Profile中原有的
                TreeMap<String, MedicalPlan> ori = AppConfigUtil.getUSERPROFILE().getMedicalPlanMap().get(mMedicalPlans.get(0).getTaking_time());
                // The lookup uses the current time. After a time change it finds nothing, because
                // setTime accepts only times absent from the map, so any time change counts as a
                // modification.
                if (ori != null) {
                    // Both maps are TreeMaps keyed by medicine name, so their values come out in
                    // the same name order and index i pairs plans of the same name.
                    MedicalPlan[] curMps = cur.values().toArray(new MedicalPlan[0]);
                    MedicalPlan[] oriMps = ori.values().toArray(new MedicalPlan[0]);

                    // Different counts mean a plan was added or removed. With equal counts, each
                    // pair must match in id (ignoring case) and dose. Example: stored {A:1, B:2}
                    // against screen {A:1, B:3} breaks at B.
                    if (curMps.length == oriMps.length) {
                        isModified = false;
                        // 再查看每个服药计划包含的数据内容是否一致
                        for (int i = 0; i < curMps.length; i++) {
                            MedicalPlan mp = curMps[i];
                            MedicalPlan orimp = oriMps[i];
                            // 比较药物id与剂量
                            if (mp.getMedicant_id().equalsIgnoreCase(orimp.getMedicant_id())) {
                                // The != test compares Double references; compareTo then decides
                                // whenever both amounts are non-null, and one null amount counts
                                // as a change.
                                if (mp.getTaking_amount() != orimp.getTaking_amount()) {
                                    if (mp.getTaking_amount() != null && orimp.getTaking_amount() != null) {
                                        if (mp.getTaking_amount().compareTo(orimp.getTaking_amount()) != 0) {
                                            isModified = true;
                                            break;
                                        }
                                    } else {
                                        isModified = true;
                                        break;
                                    }
                                }
                            } else {
                                isModified = true;
                                break;
                            }
                        }
                    }
                }
            }
            // Unlike the new-plan prompt, this one offers saving as its negative choice.
            if (isModified) {
                new AlertDialog.Builder(MedicineActivity.this)
                        .setTitle("是否放弃添加该服药计划？")
                        .setPositiveButton("是，我放弃", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setNegativeButton("不，我要保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        save();
                    }
                })
                        .show();
            } else {
                finish();
            }
        }
    }

    /**
     * Validates the model, and only if that passes: disables save against double taps, writes to
     * the database, refreshes the profile cache, starts the upload and finishes. On failure it
     * shows the validation message and stays open.
     */
    private void save() {
        switch (mType) {
            case TYPE_RECORD_MEDICINE:
            case TYPE_RECORD_INSULIN:
            case TYPE_RECORD_OTHER:
            case TYPE_RECORD_MIX:
                // The remark is copied before validation, so it is part of the saved record in
                // every record mode.
                mMediRecord.setRemark(mRemarkView.getText().toString());
                String result = isOkToSave(mMediRecord);
                if (TextUtils.isEmpty(result)) {
                    // Save is disabled only after validation passes, so a rejected save can be
                    // retried.
                    mSaveView.setEnabled(false);
                    AppConfigUtil.log_d("wy", "完整的服药记录：" + AppConfigUtil.getGson().toJson(mMediRecord));
                    mMediRecord.setIsUpload(false);
                    mMediRecord.setIsDeleted(false);
                    // The flags are reset first so that the upload step sends this record again as
                    // a live, pending entry.
                    mMediRecord.saveToDb();

                    // The upload is started here; save does not wait for it before finishing.
                    MediRecord.uploadMRs();

                    // 更新至Profile缓存
                    AppConfigUtil.removeFromIEntityList(AppConfigUtil.getUSERPROFILE().getMediRecords(), mMediRecord);
                    // Removing before inserting replaces any cached copy of this record instead of
                    // listing it twice.
                    AppConfigUtil.insertIntoEntityList(AppConfigUtil.getUSERPROFILE().getMediRecords(), mMediRecord);

                    finish();
                } else {
                    Toast.makeText(MedicineActivity.this, result, Toast.LENGTH_SHORT).show();
                }
                break;
            case TYPE_MEDICINE_PLAN:
                // Validation may remove zero-dose plans and queue them in mDeleteMPs, so both
                // loops below see the reduced list.
                String mpResult = isOkToSave(mMedicalPlans);
                if (TextUtils.isEmpty(mpResult)) {
                    mSaveView.setEnabled(false);
                    AppConfigUtil.log_d("wy", "完整的服药计划：" + AppConfigUtil.getGson().toJson(mMedicalPlans));
                    // A fresh name-keyed map is built in the same shape cancelWithMedicalPlan
                    // compares against.
                    TreeMap<String, MedicalPlan> curMps = new TreeMap<>();
                    for (MedicalPlan m : mMedicalPlans) {
                        m.setIsUploaded(false);
                        m.saveToDb();
                        curMps.put(m.getMedicant_name(), m);
                    }
                    // Writes the deleted flag of every plan removed by row deletion or by a zero
                    // dose.
                    for(MedicalPlan mp: mDeleteMPs){
                        mp.saveToDb();
                    }
                    // The old key is removed first because the time may have changed; for an
                    // unchanged time the put below restores it.
                    if(!mIsNewData){
                        AppConfigUtil.getUSERPROFILE().getMedicalPlanMap().remove(mPlanTimePassingIn);
                    }
                    // Safe to index 0: validation rejects an empty list, since 0 plans equal 0
                    // abandoned ones.
                    AppConfigUtil.getUSERPROFILE().getMedicalPlanMap().put(mMedicalPlans.get(0).getTaking_time(), curMps);
                    AppConfigUtil.log_d("wy", "创建服药计划 成功0 " + AppConfigUtil.getGson().toJson(AppConfigUtil.getUSERPROFILE().getMedicalPlanMap()));
                    // Uploads after the database and the cache are both updated.
                    MedicalPlan.uploadMedicalPlans();
                    finish();
                } else {
                    Toast.makeText(MedicineActivity.this, mpResult, Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * After a yes/no prompt, marks the data deleted, saves it and starts the upload. Record mode
     * also drops the record from the cached list; plan mode removes the profile map entry under
     * the original time.
     */
    private void delete() {
        switch (mType) {
            case TYPE_RECORD_MEDICINE:
            case TYPE_RECORD_INSULIN:
            case TYPE_RECORD_OTHER:
            case TYPE_RECORD_MIX:
                // Only reachable for existing data, since initWidgets hides the delete button
                // otherwise.
                UiHelper.showYesNoChooseDialog(MedicineActivity.this, "是否删除该服药记录",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mSaveView.setEnabled(false);
                                // The passed-in copy may predate its upload; the stored row knows.
                                mMediRecord.setIsUpload(MediRecord.queryById(mMediRecord.getDuid()).isUploaded());
                                // The record is saved flagged deleted instead of being removed, so
                                // the upload can report the deletion.
                                mMediRecord.setIsDeleted(true);
                                mMediRecord.saveToDb();
                                MediRecord.uploadMRs();

                                // 更新至Profile缓存
                                AppConfigUtil.removeFromIEntityList(AppConfigUtil.getUSERPROFILE().getMediRecords(), mMediRecord);

                                finish();

                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                break;
            case TYPE_MEDICINE_PLAN:

                UiHelper.showYesNoChooseDialog(MedicineActivity.this, "是否删除该服药计划",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mSaveView.setEnabled(false);
                                // Every plan still on screen is flagged deleted; the plans removed
                                // earlier already carry the flag from their row delete.
                                for(MedicalPlan mp: mMedicalPlans){
                                    mp.setIsDeleted(true);
                                    mp.saveToDb();
                                }
                                // Queued plans are written too, so rows deleted before this delete
                                // are not missed.
                                for(MedicalPlan mp: mDeleteMPs){
                                    mp.saveToDb();
                                }
                                AppConfigUtil.log_d("wy", "待删除的Plans = " + AppConfigUtil.getGson().toJson(mDeleteMPs));
                                AppConfigUtil.log_d("wy", "待删除的Plans 时间 = " + mPlanTimePassingIn);

                                // Uses the original key, because a time changed on screen would
                                // not match the stored entry.
                                AppConfigUtil.getUSERPROFILE().getMedicalPlanMap().remove(mPlanTimePassingIn);

                                MedicalPlan.uploadMedicalPlans();

                                finish();

                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                break;
        }
    }


    // 剂量为0的服药计划会被移除并标记删除，注：剂量为空时外面已经填0！
    private String isOkToSave(List<MedicalPlan> list) {
        // Plans with a zero dose are gathered first and removed only after the whole list passes,
        // so a failed check leaves the list unchanged.
        List<MedicalPlan> mpsToAbandon = new LinkedList<>();
        // A plan missing its type, dose, name or id fails the whole save at once.
        for(MedicalPlan m: list){
            if(m.getMedicant_type() == null || m.getTaking_amount() == null
                    || m.getMedicant_name() == null || m.getMedicant_id() == null){
                return "请添加药物或胰岛素！";
            }
            // Unboxing is safe here because the null check above has already returned for a null
            // dose.
            if(m.getTaking_amount() == 0){
                mpsToAbandon.add(m);
            }
        }
        // Also fails for an empty list, since 0 equals 0. Example: [A:0, B:0] fails, while [A:0,
        // B:2] keeps B.
        if(list.size() == mpsToAbandon.size()){
            return "请服用至少一种药物";
        }
        // The dropped plans are flagged and queued so save writes their deletion to the database.
        for(MedicalPlan m: mpsToAbandon){
            list.remove(m);
            m.setIsDeleted(true);
            mDeleteMPs.add(m);
        }
        return null;
    }


    // 看药品和胰岛素，注：剂量为空时外面已经填0！
    private String isOkToSave(MediRecord mr) {
        // Checks run in order: taking time, id, then a non-empty item list; the first failure's
        // message is returned, and null means the record can be saved.
        if (mr.getTaking_time() == null) {
            return "请输入服药时间";
        } else if (mr.getDuid() == null) {
            return "请补足信息";
        } else if (mr.getItems() == null || mr.getItems().size() == 0) {
            return "请添加药物信息";
        } else {
            // Unboxes every amount, relying on the rows having stored 0 for empty input and on
            // addToList defaulting null to 1.
            List<Medicine> msToAbandon = new LinkedList<>();
            for (Medicine m : mr.getItems()) {
                if (m.getTaking_amount() == 0) {
                    msToAbandon.add(m);
                }
            }
            // If every item has a zero dose the record is refused and keeps all of its items.
            if (msToAbandon.size() == mr.getItems().size()) {
                // 剩下的必须至少一个
                return "请服用至少一种药物";
            } else {
                // Otherwise zero-dose items are removed from the record itself before it is saved.
                for (Medicine m : msToAbandon) {
                    mr.getItems().remove(m);
                }
            }
        }
        return null;
    }


    /**
     * Shows a time picker. Record mode picks a full date and time and then adds the profile's
     * items for the new time. Plan mode picks hours and minutes and refuses any time that already
     * has a plan.
     */
    private void setTime() {
        switch (mType) {
            case TYPE_RECORD_MEDICINE:
            case TYPE_RECORD_INSULIN:
            case TYPE_RECORD_OTHER:
            case TYPE_RECORD_MIX:
                // The current record time seeds the picker.
                long time = mMediRecord.getTaking_time().getTime();

                UiHelper.showDateTimePickerLikeIos(MedicineActivity.this,
                        mMedicineTimeAreaView, time,
                        new UiHelper.DialogCallback() {
                            @Override
                            public void onDialogDone(Object[] args) {
                                // The callback returns the chosen time in milliseconds as its
                                // first argument.
                                long newTime = Long.parseLong(args[0].toString());
                                mMediRecord.setTaking_time(new Date(newTime));

                                // 把新时间点对应的药物补充进来

                                List<Medicine> newMs = AppConfigUtil.getUSERPROFILE().getMediRecordItemsOfTimeSpec(mMediRecord.getTaking_time());

                                // Items for the new time slot that are not already in the record
                                // are appended; existing items and their doses are kept.
                                for (Medicine mNew : newMs) {
                                    // 不在原来队列中
                                    if (AppConfigUtil.indexInMBList(mMediRecord.getItems(), mNew) == -1) {
                                        // 是个新的
                                        mMediRecord.getItems().add(mNew);
                                    }
                                }

                                // The rows are rebuilt so the appended items become editable.
                                setChosenMedicineArea(mMediRecord.getItems());

                                mMedicineTimeView.setText(DateTimeUtil.getyyyyMMddHHmm(newTime));
                            }
                        });
                break;
            case TYPE_MEDICINE_PLAN:
                // HH:mm is placed on 1970-01-01 to give the picker a millisecond value; only its
                // hours and minutes matter.
                long temp = DateTimeUtil.parseTimeFromyyyyMMddHHmmss("1970-01-01 " + mPlanTime + ":00");
                UiHelper.showDateTimePickerLikeIos(MedicineActivity.this,
                        mMedicineTimeAreaView, TimePopupWindow.Type.HOURS_MINS, temp, new UiHelper.DialogCallback() {
                            @Override
                            public void onDialogDone(Object[] args) {
                                long newTime = Long.parseLong(args[0].toString());

                                // The profile's plans keyed by HH:mm, then by medicine name.
                                TreeMap<String, TreeMap<String, MedicalPlan>> existedMPs = AppConfigUtil.getUSERPROFILE().getMedicalPlanMap();
                                // This also rejects the plan's own stored time, since that key is
                                // still in the map while editing.
                                if(existedMPs.containsKey(DateTimeUtil.getHHmmFromTime(newTime))){
                                    Toast.makeText(MedicineActivity.this, "已经存在该时间的服药计划，请选择其他时间！", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // The new time is stored in HH:mm form; the original key remains
                                // in mPlanTimePassingIn.
                                mPlanTime = DateTimeUtil.getHHmmFromTime(newTime);

                                // Every plan takes the new time, keeping all of them on one key
                                // for save.
                                for(MedicalPlan mp: mMedicalPlans){
                                    mp.setTaking_time(mPlanTime);
                                }

                                mMedicineTimeView.setText(mPlanTime);
                            }
                        });
                break;
        }
    }

    /**
     * Both entries share showMedicinePicker and differ only in the anchor view and the hierarchy
     * they pass.
     */
    private void addMedicine(){
        showMedicinePicker(mAddMedicineView, mMedicineHierarchy);
    }
    private void addInsulin(){
        showMedicinePicker(mAddInsulinView, mInsulinHierarchy);
    }

    /**
     * Opens the wheel for a hierarchy and adds the chosen medicine to the current model,
     * defaulting a null dose to 1.
     */
    private void showMedicinePicker(View anchor, MedicineHierarchy mh){
        // The hierarchy is null until pullMH succeeds, and stays null if the fetch failed, so the
        // user is asked to retry later.
        if (mh == null) {
            Toast.makeText(MedicineActivity.this, "无法获得药物信息，请检查网络连接并稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        UiHelper.showMediWheel(MedicineActivity.this, anchor, mh,
                new UiHelper.DialogCallback() {
                    @Override
                    public void onDialogDone(Object[] args) {
                        Medicine m = (Medicine) args[0];
                        // Defaulted here as well as in addToList, because plan mode's addToList
                        // branch does no defaulting itself.
                        if (m.getTaking_amount() == null) {
                            m.setTaking_amount(1d);
                        }

                        switch (mType) {
                            case TYPE_RECORD_MEDICINE:
                            case TYPE_RECORD_INSULIN:
                            case TYPE_RECORD_OTHER:
                            case TYPE_RECORD_MIX:
                                addToList(mMediRecord.getItems(), m);
                                break;
                            case TYPE_MEDICINE_PLAN:
                                addToList(mMedicalPlans, m);
                                break;
                        }
                    }
                });
    }

    /**
     * Clearing the text also hides the clear button through the search box's watcher.
     */
    private void clearSearchKey(){
        mSearchKeyView.setText("");
    }

    /**
     * super is not called, so back never finishes on its own and always goes through the same
     * discard checks as the cancel button.
     */
    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the search screen is handled; a cancelled search adds
        // nothing.
        if(resultCode == RESULT_OK && requestCode == SEARCH_MEDICINE){
            String medicine = data.getStringExtra("RESULT_TO_MEDICINEACTIVITY");
            // The chosen medicine arrives as JSON and is routed through addToList like the other
            // sources, so duplicates are rejected the same way.
            Medicine m = AppConfigUtil.getGson().fromJson(medicine, Medicine.class);
            switch (mType) {
                case TYPE_RECORD_MEDICINE:
                case TYPE_RECORD_INSULIN:
                case TYPE_RECORD_OTHER:
                case TYPE_RECORD_MIX:
                    addToList(mMediRecord.getItems(), m);
                    break;
                case TYPE_MEDICINE_PLAN:
                    addToList(mMedicalPlans, m);
                    break;
            }
        }
    }
}
