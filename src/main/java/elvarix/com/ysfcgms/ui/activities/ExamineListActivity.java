/*
 * Shows the user's examination reports in a list, each row with a thumbnail, date and type, and
 * opens ExamineActivity either with one report or to add a new one. onCreate binds the views,
 * reads the report list from the user profile, and wires the adapter, title bar and footer.
 * onStart then refreshes the list each time the screen becomes visible. The footer with the add
 * hint is shown only while the list is empty.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import elvarix.com.ysfcgms.R;
import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.ZionActivity;
import elvarix.com.ysfcgms.entities.Examine;

/**
 * 检查报告列表
 */


public class ExamineListActivity extends ZionActivity {


    @BindView(R.id.home_title_right_text)
    TextView mAddView;

    @BindView(R.id.home_title)
    TextView mTitleView;

    @BindView(R.id.title_left)
    View mCancelView;


    @BindView(R.id.examine_list)
    ListView mExamineListView;

    /**
     * Taken once from the user profile in initData and not reassigned afterwards; the adapter and
     * setExamineItemView both read it.
     */
    private List<Examine> mExamines;
    /**
     * Inflated once in initWidgets and then attached or removed by setExamineItemView, so at most
     * one copy is on the list view.
     */
    private View mFooterView;

    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mExamines.size();
        }

        @Override
        public Object getItem(int position) {
            return mExamines.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // Rows are recycled: when convertView is reused, the image, both texts and the click
        // listener must all be set again, or the row would keep the content of the report it
        // showed before.
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Examine examine = (Examine) getItem(position);
            if (convertView == null) {
                convertView = View.inflate(ExamineListActivity.this, R.layout.item_examine, null);
            }

            ImageView img = (ImageView) convertView.findViewById(R.id.examine_img);
            TextView time = (TextView) convertView.findViewById(R.id.examine_time);
            TextView type = (TextView) convertView.findViewById(R.id.examine_type);

            // A report with pictures shows its first picture file, with the default image if that
            // file fails to load; a report without pictures shows the default image directly.
            if(examine.getPicFileList().size()>0){
                Picasso.with(ExamineListActivity.this)
                        .load(new File(examine.getPicFileList().get(0)))
                        .error(R.mipmap.examin_img).fit().into(img);
            }else{
                Picasso.with(ExamineListActivity.this)
                        .load(R.mipmap.examin_img).fit().into(img);
            }

            time.setText(examine.getDone_date_display());
            type.setText(examine.getGroupsDisplay());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ExamineListActivity.this, ExamineActivity.class);
                    // The report is sent as a JSON string under the key PASSING_DATA, so the
                    // receiving screen rebuilds its own object rather than holding this list's
                    // entry.
                    intent.putExtra("PASSING_DATA", AppConfigUtil.getGson().toJson(examine));
                    startActivity(intent);
                }
            });

            return convertView;
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.title_left:
                    cancel();
                    break;
                case R.id.home_title_right_text:
                    addExamine();
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfigUtil.log_d("wy", "onCreate()");
        setContentView(R.layout.activity_examine_list);
        ButterKnife.bind(this);
        initData();
        initWidgets();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppConfigUtil.log_d("wy", "onStart()");
        // Runs on every return to the screen, for example after ExamineActivity closes, so footer
        // and rows match the current contents of mExamines.
        setWidgets();
    }

    private void initData() {
        mExamines = AppConfigUtil.getUSERPROFILE().getExamines();
    }

    private void initWidgets() {
        mCancelView.setVisibility(View.VISIBLE);
        mAddView.setVisibility(View.VISIBLE);
        mAddView.setText(R.string.add);
        mTitleView.setText("检查报告");
        mAddView.setTextColor(ContextCompat.getColor(this, R.color.main_theme_blue));

        mCancelView.setOnClickListener(mOnClickListener);
        mAddView.setOnClickListener(mOnClickListener);

        mExamineListView.setAdapter(mAdapter);

        mFooterView = View.inflate(this, R.layout.footer_medical_plan_add, null);
        TextView text = (TextView) mFooterView.findViewById(R.id.text);
        text.setText("添加您的检查报告，\n点击右上角");
        mFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addExamine();
            }
        });
    }

    private void setWidgets() {

        setExamineItemView();
    }


    private void setExamineItemView() {
        if (mExamines.size() > 0) {
            // With reports present, the hint footer is removed if it is attached and the rows are
            // redrawn. With an empty list, the footer is added only when none is attached, so
            // repeated onStart calls do not stack copies.
            if (mExamineListView.getFooterViewsCount() > 0) {
                mExamineListView.removeFooterView(mFooterView);
            }
            mAdapter.notifyDataSetChanged();
        } else {
            if (mExamineListView.getFooterViewsCount() == 0) {
                mExamineListView.addFooterView(mFooterView);
            }
        }
    }

    private void cancel() {
        finish();
    }

    private void addExamine() {
        Intent intent = new Intent(ExamineListActivity.this, ExamineActivity.class);
        // Unlike a row click, this start sends no PASSING_DATA extra.
        startActivity(intent);
    }

}
