/*
 * Binds the layout views of DefineMedicineActivity into its fields through ButterKnife and clears
 * them on unbind. Construction looks up each view by id under a root view and assigns it to the
 * target. unbind releases the target, nulls every bound field, and throws if it is called a second
 * time.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import elvarix.com.ysfcgms.R;

public class DefineMedicineActivity_ViewBinding implements Unbinder {
  private DefineMedicineActivity target;

  @UiThread
  public DefineMedicineActivity_ViewBinding(DefineMedicineActivity target) {
    // The decor view is the root, so ids are searched across the activity's whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DefineMedicineActivity_ViewBinding(DefineMedicineActivity target, View source) {
    this.target = target;

    // A missing id fails at once with an error naming the quoted field. Typed lookups also cast,
    // so they fail if the view is of another class.
    target.mCancelView = Utils.findRequiredView(source, R.id.title_left, "field 'mCancelView'");
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.home_title, "field 'mTitleView'", TextView.class);
    target.mMediNameView = Utils.findRequiredViewAsType(source, R.id.medicine_name, "field 'mMediNameView'", EditText.class);
    target.mMediTypeAreaView = Utils.findRequiredView(source, R.id.medicine_type_area, "field 'mMediTypeAreaView'");
    target.mMediTypeView = Utils.findRequiredViewAsType(source, R.id.medicine_type, "field 'mMediTypeView'", TextView.class);
    target.mDoseMeterAreaView = Utils.findRequiredView(source, R.id.dose_meter_area, "field 'mDoseMeterAreaView'");
    target.mDoseMeterView = Utils.findRequiredViewAsType(source, R.id.dose_meter, "field 'mDoseMeterView'", TextView.class);
    target.mAddView = Utils.findRequiredView(source, R.id.add, "field 'mAddView'");
    target.mDefinedMediListView = Utils.findRequiredViewAsType(source, R.id.my_defined_medicine_list, "field 'mDefinedMediListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DefineMedicineActivity target = this.target;
    // A cleared target means unbind already ran, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields makes any repeat call reach the check above. Nulling
    // the fields below keeps the activity from holding views after unbinding.
    this.target = null;

    target.mCancelView = null;
    target.mTitleView = null;
    target.mMediNameView = null;
    target.mMediTypeAreaView = null;
    target.mMediTypeView = null;
    target.mDoseMeterAreaView = null;
    target.mDoseMeterView = null;
    target.mAddView = null;
    target.mDefinedMediListView = null;
  }
}
