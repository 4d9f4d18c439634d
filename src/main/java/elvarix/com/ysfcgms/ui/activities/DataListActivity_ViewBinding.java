/*
 * Binds the views of the DataListActivity layout into the activity's fields, then releases them,
 * following the ButterKnife Unbinder contract. The constructor looks up each required view by id
 * under a root view and assigns it to the target. unbind detaches the target and nulls the same
 * fields, and it may be called only once.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import elvarix.com.ysfcgms.R;

public class DataListActivity_ViewBinding implements Unbinder {
  private DataListActivity target;

  @UiThread
  public DataListActivity_ViewBinding(DataListActivity target) {
    // Uses the window's decor view as the root, so every id is looked up across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DataListActivity_ViewBinding(DataListActivity target, View source) {
    this.target = target;

    // A lookup fails at once with an error naming the quoted field if the id is not in the layout.
    // The typed variant also casts, so a view of another class fails here rather than later in the
    // activity.
    target.mLeftView = Utils.findRequiredView(source, R.id.title_left, "field 'mLeftView'");
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.home_title, "field 'mTitleView'", TextView.class);
    target.mListHeadView = Utils.findRequiredView(source, R.id.list_head, "field 'mListHeadView'");
    target.mTimeLabelView = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTimeLabelView'", TextView.class);
    target.mGlucoseValueLabelView = Utils.findRequiredViewAsType(source, R.id.glucose_value, "field 'mGlucoseValueLabelView'", TextView.class);
    target.mElecValueLabelView = Utils.findRequiredViewAsType(source, R.id.elec_value, "field 'mElecValueLabelView'", TextView.class);
    target.mDataListView = Utils.findRequiredViewAsType(source, R.id.glucose_data_list, "field 'mDataListView'", ListView.class);
    target.mTypeView = Utils.findRequiredViewAsType(source, R.id.type_select, "field 'mTypeView'", RadioGroup.class);
    target.mCGMValueView = Utils.findRequiredViewAsType(source, R.id.cgm_value, "field 'mCGMValueView'", RadioButton.class);
    target.mNonCGMValue = Utils.findRequiredViewAsType(source, R.id.non_cgm_value, "field 'mNonCGMValue'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DataListActivity target = this.target;
    // A cleared target means unbind already ran, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes any repeat call reach the check above. Nulling the fields
    // below stops the activity from holding views after unbinding.
    this.target = null;

    target.mLeftView = null;
    target.mTitleView = null;
    target.mListHeadView = null;
    target.mTimeLabelView = null;
    target.mGlucoseValueLabelView = null;
    target.mElecValueLabelView = null;
    target.mDataListView = null;
    target.mTypeView = null;
    target.mCGMValueView = null;
    target.mNonCGMValue = null;
  }
}
