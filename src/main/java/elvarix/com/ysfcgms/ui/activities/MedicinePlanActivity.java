/*
 * Shows the user's medication plans grouped by time in a list and opens MedicineActivity to add or
 * edit them. onCreate binds the views, takes the plan map from the user profile and sets up the
 * title bar, adapter and an add footer; onStart then refreshes the list. The map is keyed by time,
 * each value a map of plans keyed by medicant, and the adapter turns each time key into one row
 * listing its plans. When the map is empty the list shows only the footer, whose click, like the
 * title's add button, starts MedicineActivity for a result.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.Collection;
import java.util.TreeMap;

import elvarix.com.ysfcgms.R;
import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.ZionActivity;
import elvarix.com.ysfcgms.entities.MedicalPlan;

public class MedicinePlanActivity extends ZionActivity {

    /**
     * Request code for adding a plan; onActivityResult only passes results on to the superclass,
     * so nothing here reacts to it.
     */
    private static final int CodeAddMedicinePlanItem = 123;

    @BindView(R.id.title_left)
    View mCancelView;
    @BindView(R.id.home_title)
    TextView mTitleView;
    @BindView(R.id.home_title_right_text)
    TextView mAddView;
    @BindView(R.id.medicine_plan_list)
    ListView mMedicalPlanListView;

    /**
     * 用药计划 <time, <medicant, medical plan> >
     */
    private TreeMap<String, TreeMap<String, MedicalPlan>> mMedicalPlans = new TreeMap<>();
    /**
     * Inflated once in initWidgets and added or removed by setMedicnePlanItemView depending on
     * whether any plans exist.
     */
    private View mFooterView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfigUtil.log_d("wy", "onCreate()");
        setContentView(R.layout.activity_medicine_plan);
        ButterKnife.bind(this);

        initData();
        initWidgets();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppConfigUtil.log_d("wy", "onStart()");

        // Runs on every start, including after returning from MedicineActivity, but works on the
        // map reference taken in onCreate.
        setWidgets();
    }

    private void initData(){
        // Runs once from onCreate; later refreshes reuse this same map reference.
        this.mMedicalPlans = AppConfigUtil.getUSERPROFILE().getMedicalPlanMap();
    }

    private void initWidgets(){
        mCancelView.setVisibility(View.VISIBLE);
        mAddView.setVisibility(View.VISIBLE);
        mAddView.setText(R.string.add);
        mTitleView.setText("治疗方案");
        mAddView.setTextColor(ContextCompat.getColor(this, R.color.main_theme_blue));
        mCancelView.setOnClickListener(this.mOnClickListener);
        mAddView.setOnClickListener(this.mOnClickListener);
        mMedicalPlanListView.setAdapter(this.mAdapter);

        // Inflated without a parent because ListView attaches it as a footer; its click has the
        // same effect as the title's add button.
        mFooterView = View.inflate(this, R.layout.footer_medical_plan_add, null);
        mFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMedicinePlanItem();
            }
        });

    }

    private void setWidgets(){
        setMedicnePlanItemView();
    }

    private void setMedicnePlanItemView(){
        // Only the number of time groups drives the decision below; the array itself is just
        // logged.
        TreeMap<String, MedicalPlan>[] mps = this.mMedicalPlans.values().toArray(new TreeMap[0]);
        AppConfigUtil.log_d("wy", "setMedicnePlanItemView() mMedicalPlans = "
                + AppConfigUtil.getGson().toJson(this.mMedicalPlans)
                + " " + mps.length
                + AppConfigUtil.getGson().toJson(mps));
        // The footer-count checks keep the footer from being added twice or removed when absent:
        // with two time groups the footer goes and the rows are redrawn, with zero it is added so
        // the user can start a first plan.
        if (mps.length > 0){
            if (this.mMedicalPlanListView.getFooterViewsCount() > 0)
                this.mMedicalPlanListView.removeFooterView(mFooterView);
            this.mAdapter.notifyDataSetChanged();
        }else {
            if (this.mMedicalPlanListView.getFooterViewsCount() == 0)
                this.mMedicalPlanListView.addFooterView(this.mFooterView);
        }
    }


    private void cancel(){
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 添加一个用药计划信息条目
     */
    private void addMedicinePlanItem() {
        Intent intent = new Intent(MedicinePlanActivity.this, MedicineActivity.class);
        intent.putExtra("TYPE", MedicineActivity.TYPE_MEDICINE_PLAN);
        startActivityForResult(intent, CodeAddMedicinePlanItem);
    }


    /**
     * Each row is one time key of mMedicalPlans, taken by index in the TreeMap's ascending key
     * order; a position is resolved by copying the values or keys to an array on every call.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mMedicalPlans.size();
        }

        @Override
        public Object getItem(int position) {
            return mMedicalPlans.values().toArray()[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row's plans are captured as a final collection so the click listener below sends
            // the same plans this row displays.
            final Collection<MedicalPlan> mps = ((TreeMap<String, MedicalPlan>)getItem(position)).values();
            if (convertView == null) {
                convertView = View.inflate(MedicinePlanActivity.this, R.layout.item_medicine_plan, null);
            }

            TextView timeView = (TextView) convertView.findViewById(R.id.medicine_time);
            LinearLayout mds = (LinearLayout) convertView.findViewById(R.id.medicine_list);

            // keySet and values iterate in the same sorted order, so index 1 of one array pairs
            // with index 1 of the other and the label matches the listed plans.
            timeView.setText(mMedicalPlans.keySet().toArray()[position].toString());
            // A recycled row still holds the previous row's dose views, so they are cleared before
            // rebuilding.
            mds.removeAllViews();
            for (MedicalPlan mp : mps) {
                View mdView = View.inflate(MedicinePlanActivity.this, R.layout.item_medicine_dose_display, null);
                TextView nameView = (TextView) mdView.findViewById(R.id.medicine_name);
                // Specifications are appended in parentheses only when present: name X with
                // specification 10mg reads X(10mg), without it just X.
                nameView.setText(mp.getMedicant_name() + (TextUtils.isEmpty(mp.getSpecifications()) ? "" : "(" + mp.getSpecifications() + ")"));
                TextView doseView = (TextView) mdView.findViewById(R.id.dose);
                doseView.setText(mp.getTaking_amount() + " " + mp.getTaking_unit());
                String url = mp.getIcon_url();
                // Without an icon URL the image comes from the plan's type image resource;
                // otherwise the URL is loaded, both scaled to fit the view.
                if(TextUtils.isEmpty(url)) {
                    Picasso.with(MedicinePlanActivity.this)
                            .load(mp.getTypeImgId())
                            .fit()
                            .into((ImageView) mdView.findViewById(R.id.medicine_type_image));
                }else{
                    Picasso.with(MedicinePlanActivity.this)
                            .load(mp.getIcon_url())
                            .fit()
                            .into((ImageView) mdView.findViewById(R.id.medicine_type_image));
                }

                mds.addView(mdView);
            }

            // The listener is set on every call because convertView may be recycled from another
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MedicinePlanActivity.this, MedicineActivity.class);
                    intent.putExtra("TYPE", MedicineActivity.TYPE_MEDICINE_PLAN);
                    // Sends the row's plans as a JSON array under PASSING_DATA; this launch does
                    // not request a result.
                    intent.putExtra("PASSING_DATA", AppConfigUtil.getGson().toJson(mps.toArray(new MedicalPlan[1])));
                    startActivity(intent);
                }
            });
            return convertView;
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches by id, matching the ids of mCancelView and mAddView that initWidgets
            // gives this listener; other ids are ignored.
            switch (v.getId()) {
                case R.id.title_left:
                    cancel();
                    break;
                case R.id.home_title_right_text:
                    addMedicinePlanItem();
                    break;
            }
        }
    };
}
