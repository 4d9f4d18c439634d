/*
 * Shows the glucose criteria screen by inflating its layout, binding the header views, and reusing
 * or adding a GlucoseCriteriaFragment in the content container. A new GlucoseCriteriaPresenter is
 * then attached to that fragment, and the header's left view closes the activity.
 */
package elvarix.com.ysfcgms.ui.activities.glucoseCriteria;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import elvarix.com.ysfcgms.R;
import elvarix.com.ysfcgms.ZionActivity;

public class GlucoseCriteriaActivity extends ZionActivity {
    @BindView(R.id.home_title)
    TextView mTitleView;
    @BindView(R.id.title_left)
    View mCancelView;
    GlucoseCriteriaFragment mCriteriaFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, since binding searches it; initHeader
        // then needs the bound fields.
        setContentView(R.layout.activity_glucose_criteria);
        ButterKnife.bind(this);
        initHeader();
        // After recreation the fragment manager restores the earlier fragment, so looking it up
        // first avoids adding a second copy.
        mCriteriaFragment = (GlucoseCriteriaFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (mCriteriaFragment == null) {
            mCriteriaFragment = GlucoseCriteriaFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.content, mCriteriaFragment).commit();
        }
        // The presenter registers itself with the fragment through setPresenter in its
        // constructor, so the instance need not be kept here.
        new GlucoseCriteriaPresenter(mCriteriaFragment);

    }

    private void initHeader() {
        mTitleView.setText(getResources().getString(R.string.glucose_criteria));
        mCancelView.setVisibility(View.VISIBLE);
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    private void back() {
        finish();
    }
}
