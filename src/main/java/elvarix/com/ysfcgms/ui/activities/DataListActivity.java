/*
 * Shows the user's recorded health data in one list, switched by a radio group between continuous
 * glucose averages, single glucose readings, meals, sports, medicine records and blood pressure.
 * onStart reloads every list, querying the database for continuous glucose when a monitoring
 * record exists, and then tells the shared adapter to redraw. The adapter and the group listener
 * both key off the checked radio button id. The adapter picks which list to count and draw. The
 * listener sets the column header and the row click handler that opens a detail screen with the
 * chosen item as JSON. The IS_CGM extra only picks the tab checked at start.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.j256.ormlite.stmt.QueryBuilder;

import java.util.LinkedList;
import java.util.List;

import elvarix.com.ysfcgms.R;
import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.Utils.StringDisplayUtil;
import elvarix.com.ysfcgms.ZionActivity;
import elvarix.com.ysfcgms.entities.BloodPressure;
import elvarix.com.ysfcgms.entities.Glucose;
import elvarix.com.ysfcgms.entities.Meal;
import elvarix.com.ysfcgms.entities.MediRecord;
import elvarix.com.ysfcgms.entities.Sport;
import elvarix.com.ysfcgms.entities.device.AverageGlucose;
import elvarix.com.ysfcgms.entities.device.MoniteringRecord;
import elvarix.com.ysfcgms.ui.views.GlucoseDataView;

/**
 * 数据列表界面
 */

public class DataListActivity extends ZionActivity implements GlucoseDataView {
    /**
     * Intent extra key read in init. When the extra is absent, the continuous glucose tab is
     * checked first.
     */
    public static final String IS_CGM = "IS_CGM";

    @BindView(R.id.title_left)
    View mLeftView;
    @BindView(R.id.home_title)
    TextView mTitleView;
    @BindView(R.id.type_select)
    RadioGroup mTypeView;
    @BindView(R.id.cgm_value)
    RadioButton mCGMValueView;
    @BindView(R.id.non_cgm_value)
    RadioButton mNonCGMValue;
    @BindView(R.id.time)
    TextView mTimeLabelView;
    @BindView(R.id.glucose_value)
    TextView mGlucoseValueLabelView;
    @BindView(R.id.elec_value)
    TextView mElecValueLabelView;
    @BindView(R.id.glucose_data_list)
    ListView mDataListView;
    @BindView(R.id.list_head)
    View mListHeadView;
    /**
     * Holds the IS_CGM extra and is used only to choose the first tab.
     */
    private boolean mIsCGM = true;

    /**
     * All lists start empty so the adapter can count before the first load. getData replaces these
     * references rather than adding to them.
     */
    private List<AverageGlucose> mContinualGlucoseList = new LinkedList<>();
    private List<Glucose> mGlucoseList = new LinkedList<>();
    private List<Meal> mMealList = new LinkedList<>();
    private List<Sport> mSportList = new LinkedList<>();
    private List<MediRecord> mMediRecordList = new LinkedList<>();
    private List<BloodPressure> mBloodPressureList = new LinkedList<>();

    /**
     * One adapter serves all six tabs, and every method switches on the checked id in mTypeView.
     * mTypeView must be bound before the list asks for rows, and notifyDataSetChanged must follow
     * each tab change or reload.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            int ret = 0;
            // An id matching none of the six cases, such as no button checked, leaves the count at
            // 0 and the list empty.
            switch (mTypeView.getCheckedRadioButtonId()) {
                case R.id.cgm_value:
                    ret = mContinualGlucoseList.size();
                    break;
                case R.id.non_cgm_value:
                    ret = mGlucoseList.size();
                    break;
                case R.id.meal_value:
                    ret = mMealList.size();
                    break;
                case R.id.sport_value:
                    ret = mSportList.size();
                    break;
                case R.id.medicine_value:
                    ret = mMediRecordList.size();
                    break;
                case R.id.bloodpressure_value:
                    ret = mBloodPressureList.size();
                    break;
            }
            return ret;
        }

        @Override
        public Object getItem(int position) {
            Object ret = null;
            // For an unknown id this returns null, and getView then hands back convertView
            // unchanged.
            switch (mTypeView.getCheckedRadioButtonId()) {
                case R.id.cgm_value:
                    ret = mContinualGlucoseList.get(position);
                    break;
                case R.id.non_cgm_value:
                    ret = mGlucoseList.get(position);
                    break;
                case R.id.meal_value:
                    ret = mMealList.get(position);
                    break;
                case R.id.sport_value:
                    ret = mSportList.get(position);
                    break;
                case R.id.medicine_value:
                    ret = mMediRecordList.get(position);
                    break;
                case R.id.bloodpressure_value:
                    ret = mBloodPressureList.get(position);
                    break;
            }
            return ret;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions. The click handlers in init also index their lists by
            // position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row layout is chosen from the item's runtime class, not from the tab. Every
            // matching branch inflates a fresh row rather than reusing convertView.
            Object obj = getItem(position);
            View ret = convertView;
            if (obj instanceof Glucose) {
                final Glucose glucose = (Glucose) obj;
                ret = View.inflate(DataListActivity.this, R.layout.item_glucose_data, null);
                // Even positions are white and odd ones use item_background. For example, rows 0,
                // 2 and 4 are white and rows 1 and 3 are shaded.
                if (position % 2 == 0) {
                    ret.setBackgroundColor(ContextCompat.getColor(DataListActivity.this, R.color.white));
                } else {
                    ret.setBackgroundColor(ContextCompat.getColor(DataListActivity.this, R.color.item_background));
                }
                TextView timeView = (TextView) ret.findViewById(R.id.time);
                TextView glucoseView = (TextView) ret.findViewById(R.id.glucose_value);
                TextView refTagView = (TextView) ret.findViewById(R.id.is_ref_tag);
                TextView elecView = (TextView) ret.findViewById(R.id.elec_value);

                timeView.setText(glucose.getCheckTimeDisplay());
                glucoseView.setText(StringDisplayUtil.preciseWithDotZero(glucose.getGlucoseValue()));
                // Single readings show the reference tag only when marked as reference, and it
                // takes no space otherwise.
                if (glucose.getIsRef()) {
                    refTagView.setVisibility(View.VISIBLE);
                } else {
                    refTagView.setVisibility(View.GONE);
                }
                // Single readings have no current value. This column only carries the arrow that
                // marks the row as clickable.
                elecView.setText("");
                Drawable rightDrawable = ContextCompat.getDrawable(DataListActivity.this, R.mipmap.home_me_arrow);
                // setCompoundDrawables draws with the drawable's own bounds. Without setBounds
                // first, the arrow would have empty bounds and not show.
                rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                elecView.setCompoundDrawables(null, null, rightDrawable, null);

            } else if (obj instanceof AverageGlucose) {
                AverageGlucose glucose = (AverageGlucose) obj;
                ret = View.inflate(DataListActivity.this, R.layout.item_glucose_data, null);
                if (position % 2 == 0) {
                    ret.setBackgroundColor(ContextCompat.getColor(DataListActivity.this, R.color.white));
                } else {
                    ret.setBackgroundColor(ContextCompat.getColor(DataListActivity.this, R.color.item_background));
                }
                View refTagView = ret.findViewById(R.id.is_ref_tag);
                // INVISIBLE keeps the tag's space, so the time, glucose and current columns sit
                // where they do in single-reading rows.
                refTagView.setVisibility(View.INVISIBLE);
                TextView timeView = (TextView) ret.findViewById(R.id.time);
                TextView glucoseView = (TextView) ret.findViewById(R.id.glucose_value);
                TextView elecView = (TextView) ret.findViewById(R.id.elec_value);

                timeView.setText(glucose.getCollectTimeDisplay());
                glucoseView.setText(StringDisplayUtil.preciseWithDotZero(glucose.getGlucoseValue()));
                // Continuous rows put the electric value in the current column instead of an
                // arrow. This tab clears the click listener, so these rows open nothing.
                elecView.setText(StringDisplayUtil.precise(glucose.getElectricValue()));
            } else if (obj instanceof Meal) {
                Meal meal = (Meal) obj;
                ret = View.inflate(DataListActivity.this, R.layout.item_meal, null);
                TextView timeView = (TextView) ret.findViewById(R.id.meal_time);
                TextView typeEnergyView = (TextView) ret.findViewById(R.id.meal_type_energy);

                timeView.setText(meal.getMeal_time_display());
                // The text is the meal type, a slash, then the energy value followed by 大卡.
                typeEnergyView.setText(meal.getMeal_type_string() + "/" + StringDisplayUtil.precise(meal.getEnergy()) + "大卡");
            } else if (obj instanceof Sport) {
                Sport sport = (Sport) obj;
                ret = View.inflate(DataListActivity.this, R.layout.item_sport, null);
                TextView timeView = (TextView) ret.findViewById(R.id.sport_time);
                TextView typeLengthView = (TextView) ret.findViewById(R.id.sport_type_length);

                timeView.setText(sport.getStart_time_display());
                // The text is the intensity text and the duration display, joined by a slash.
                typeLengthView.setText(sport.getSport_intensity_string() + "/" + sport.getLong_time_display());
            } else if (obj instanceof MediRecord) {
                MediRecord record = (MediRecord) obj;
                ret = View.inflate(DataListActivity.this, R.layout.item_medicine_dose_in_datalist, null);
                TextView timeView = (TextView) ret.findViewById(R.id.medicine_time);
                TextView briefView = (TextView) ret.findViewById(R.id.medicine_brief);

                timeView.setText(record.getTaking_timeDisplay());

                // Logs the whole record as Gson JSON together with its description before the
                // description is shown.
                AppConfigUtil.log_d("wy", "getRecord_description = " + AppConfigUtil.getGson().toJson(record) + " " + record.getRecord_description());
                briefView.setText(record.getRecord_description());
            } else if (obj instanceof BloodPressure) {
                BloodPressure bloodPressure = (BloodPressure) obj;
                ret = View.inflate(DataListActivity.this, R.layout.item_bloodpressure, null);
                TextView timeView = (TextView) ret.findViewById(R.id.bloodpressure_time);
                TextView valueView = (TextView) ret.findViewById(R.id.bloodpressure_value);

                timeView.setText(bloodPressure.getCheckTimeDisplay());

                // Formats as systolic/diastolic (heart rate). For 120, 80 and 72 this gives 120/80
                // (72).
                valueView.setText(bloodPressure.getSystolicPressure() + "/" + bloodPressure.getDiastolicPressure() + " (" + bloodPressure.getHeartRate() + ")");
            }
            return ret;
        }
    };

    /**
     * 初始化。
     *
     * @param savedInstanceState SavedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before init, because ButterKnife.bind looks up the views in
        // this content.
        setContentView(R.layout.activity_glucose_data_list);
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppConfigUtil.log_d("wy", "DataListActivity().onStart()");
        // Runs each time the activity becomes visible again, such as after a detail screen opened
        // from a row closes. The lists are therefore reread and the current tab is redrawn.
        getData();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces each list reference with what the user profile returns. Only the continuous glucose
     * list can come from a database query.
     */
    private void getData() {
        mGlucoseList = AppConfigUtil.getUSERPROFILE().getGlucoses();
        mMealList = AppConfigUtil.getUSERPROFILE().getMeals();
        mSportList = AppConfigUtil.getUSERPROFILE().getSports();
        mMediRecordList = AppConfigUtil.getUSERPROFILE().getMediRecords();
        mBloodPressureList = AppConfigUtil.getUSERPROFILE().getBloodPressures();

        AppConfigUtil.log_d("wy", "血压 " + AppConfigUtil.getGson().toJson(mBloodPressureList));
        // Without a current monitoring record on the profile, the continuous averages come
        // straight from the profile.
        if (AppConfigUtil.getUSERPROFILE().getCurrentMorteringRecord() == null) {
            mContinualGlucoseList = AppConfigUtil.getUSERPROFILE().getAGs();
        } else {
            try {
                QueryBuilder<MoniteringRecord, String> recordQb = AppConfigUtil.getDatabaseHelper(DataListActivity.this).getMoniteringRecordStringDao().queryBuilder();
                // Finds this user's records whose status equals STATUS_MONITERING.
                recordQb.where().eq("status", MoniteringRecord.STATUS_MONITERING).and().eq("user_id", AppConfigUtil.getUSERPROFILE().getUser_id());
                List<MoniteringRecord> moniteringRecordList = recordQb.query();

                // If several match, only the first returned is used. Its averages are sorted by
                // dataIndex, largest first.
                if (moniteringRecordList.size() > 0) {
                    MoniteringRecord moniteringRecord = moniteringRecordList.get(0);
                    QueryBuilder<AverageGlucose, String> glucoseQb = AppConfigUtil.getDatabaseHelper(DataListActivity.this).getAverageGlucoseStringDao().queryBuilder();
                    glucoseQb.where().eq("user_id", AppConfigUtil.getUSERPROFILE().getUser_id()).and().eq("moniteringRecordId", moniteringRecord.getDuid());
                    glucoseQb.orderBy("dataIndex", false);
                    mContinualGlucoseList = glucoseQb.query();
                } else {
                    // With no matching record, every average of the user is listed, newest
                    // collectTime first.
                    QueryBuilder<AverageGlucose, String> glucoseQb = AppConfigUtil.getDatabaseHelper(DataListActivity.this).getAverageGlucoseStringDao().queryBuilder();
                    glucoseQb.where().eq("user_id", AppConfigUtil.getUSERPROFILE().getUser_id());
                    glucoseQb.orderBy("collectTime", false);
                    mContinualGlucoseList = glucoseQb.query();
                }


            } catch (Exception e) {
                // On any query error the trace is printed and mContinualGlucoseList keeps whatever
                // it held before.
                e.printStackTrace();
            }
        }
    }

    private void init() {
        // Fills all @BindView fields. The adapter reads mTypeView, so binding must come before
        // setAdapter.
        ButterKnife.bind(this);

        mLeftView.setVisibility(View.VISIBLE);
        mLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataListActivity.this.finish();
            }
        });

        // A missing extra gives true, which selects the continuous glucose tab.
        mIsCGM = getIntent().getBooleanExtra(IS_CGM, true);
        mTitleView.setText(getResources().getString(R.string.data));

        mDataListView.setAdapter(mAdapter);

        // Each branch sets the header for its tab, refreshes the adapter so it switches lists, and
        // sets or clears the row click listener. A listener left from an earlier tab would index
        // the wrong list.
        mTypeView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.cgm_value:
                        mListHeadView.setVisibility(View.VISIBLE);
                        mTimeLabelView.setText("日期时间");
                        mGlucoseValueLabelView.setText("mmol/L\n血糖");
                        mElecValueLabelView.setVisibility(View.VISIBLE);
                        mElecValueLabelView.setText("nA\n电流");
                        // With no listener, continuous glucose rows open no detail screen.
                        mDataListView.setOnItemClickListener(null);
                        mAdapter.notifyDataSetChanged();
                        break;
                    case R.id.non_cgm_value:
                        mListHeadView.setVisibility(View.VISIBLE);
                        mTimeLabelView.setText("日期时间");
                        mGlucoseValueLabelView.setText("mmol/L\n血糖");
                        // INVISIBLE keeps the current column's width, so the header still lines up
                        // with rows whose current cell holds the arrow.
                        mElecValueLabelView.setVisibility(View.INVISIBLE);
                        mAdapter.notifyDataSetChanged();
                        mDataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // position indexes mGlucoseList, the list the adapter draws on
                                // this tab. The reading goes to GlucoseActivity as Gson JSON under
                                // GLUCOSE_DATA.
                                Glucose glucose = mGlucoseList.get(position);
                                Intent glucoseActivityIntent = new Intent(DataListActivity.this, GlucoseActivity.class);
                                glucoseActivityIntent.putExtra("GLUCOSE_DATA", AppConfigUtil.getGson().toJson(glucose));
                                startActivity(glucoseActivityIntent);
                            }
                        });
                        break;
                    case R.id.meal_value:
                        // Other tabs hide the shared column header; the glucose tabs show it again.
                        mListHeadView.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                        mDataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Meal meal = mMealList.get(position);
                                Intent mealActivityIntent = new Intent(DataListActivity.this, MealActivity.class);
                                // The meal, sport and medicine screens all receive their item
                                // under the PASSING_DATA key.
                                mealActivityIntent.putExtra("PASSING_DATA", AppConfigUtil.getGson().toJson(meal));
                                startActivity(mealActivityIntent);
                            }
                        });
                        break;
                    case R.id.sport_value:
                        mListHeadView.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                        mDataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Sport sport = mSportList.get(position);
                                Intent sportActivityIntent = new Intent(DataListActivity.this, SportActivity.class);
                                sportActivityIntent.putExtra("PASSING_DATA", AppConfigUtil.getGson().toJson(sport));
                                startActivity(sportActivityIntent);
                            }
                        });
                        break;
                    case R.id.medicine_value:
                        mListHeadView.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                        mDataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                MediRecord record = mMediRecordList.get(position);
                                Intent medicineActivityIntent = new Intent(DataListActivity.this, MedicineActivity.class);
                                medicineActivityIntent.putExtra("PASSING_DATA", AppConfigUtil.getGson().toJson(record));
                                // The medicine screen also gets the record's item type under TYPE.
                                medicineActivityIntent.putExtra("TYPE", record.getItemMediType());
                                startActivity(medicineActivityIntent);
                            }
                        });
                        break;
                    case R.id.bloodpressure_value:
                        mListHeadView.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                        mDataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                BloodPressure bloodPressure = mBloodPressureList.get(position);
                                Intent bloodPressureActivityIntent = new Intent(DataListActivity.this, BloodPressureActivity.class);
                                // Blood pressure uses its own key, data_passing_in.
                                bloodPressureActivityIntent.putExtra("data_passing_in", AppConfigUtil.getGson().toJson(bloodPressure));
                                startActivity(bloodPressureActivityIntent);
                            }
                        });
                        break;
                }
            }
        });
        // The listener is already registered, so a selection change made here is configured
        // through it like a user tap.
        if (mIsCGM) {
            mTypeView.check(R.id.cgm_value);
        } else {
            mTypeView.check(R.id.non_cgm_value);
        }
    }

    @Override
    public void setTitle(String title) {
        // Writes the text into the bound title bar view.
        mTitleView.setText(title);
    }

}
