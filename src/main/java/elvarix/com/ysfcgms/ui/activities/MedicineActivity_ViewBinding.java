/*
 * Fills MedicineActivity's view fields from its layout and clears them again. The constructor
 * finds each of the fourteen ids under a root view and stores it in the matching field, casting
 * only where the field is a specific widget class; unbind nulls the same fields. Clearing works
 * once per binding, since unbind drops its target reference first.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import elvarix.com.ysfcgms.R;

public class MedicineActivity_ViewBinding implements Unbinder {
  private MedicineActivity target;

  @UiThread
  public MedicineActivity_ViewBinding(MedicineActivity target) {
    // The decor view is the search root, so the layout must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MedicineActivity_ViewBinding(MedicineActivity target, View source) {
    this.target = target;

    // A missing id throws with the quoted field name in its message; typed lookups also fail if
    // the found view has another class.
    target.mCancelView = Utils.findRequiredView(source, R.id.title_cancel, "field 'mCancelView'");
    target.mSaveView = Utils.findRequiredView(source, R.id.title_save, "field 'mSaveView'");
    target.mDeleteView = Utils.findRequiredView(source, R.id.title_delete, "field 'mDeleteView'");
    target.mMedicineTimeAreaView = Utils.findRequiredView(source, R.id.medicine_time_area, "field 'mMedicineTimeAreaView'");
    target.mMedicineTimeView = Utils.findRequiredViewAsType(source, R.id.medicine_time, "field 'mMedicineTimeView'", TextView.class);
    // mMDsView comes from the id medicne_dose_list and mMedInsulinDividerView from divider, so
    // renaming either layout id means changing these lines too.
    target.mMDsView = Utils.findRequiredViewAsType(source, R.id.medicne_dose_list, "field 'mMDsView'", LinearLayout.class);
    target.mAddMedicineView = Utils.findRequiredView(source, R.id.add_medicine, "field 'mAddMedicineView'");
    target.mMedInsulinDividerView = Utils.findRequiredView(source, R.id.divider, "field 'mMedInsulinDividerView'");
    target.mAddInsulinView = Utils.findRequiredView(source, R.id.add_insulin, "field 'mAddInsulinView'");
    target.mRemarkAreaView = Utils.findRequiredView(source, R.id.remark_area, "field 'mRemarkAreaView'");
    target.mRemarkView = Utils.findRequiredViewAsType(source, R.id.remark, "field 'mRemarkView'", EditText.class);
    target.mSearchKeyView = Utils.findRequiredViewAsType(source, R.id.search_key, "field 'mSearchKeyView'", EditText.class);
    target.mSearchKeyClearView = Utils.findRequiredView(source, R.id.search_key_clear, "field 'mSearchKeyClearView'");
    target.mUsualMedicinesView = Utils.findRequiredViewAsType(source, R.id.usual_medicine, "field 'mUsualMedicinesView'", GridLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MedicineActivity target = this.target;
    // Calling unbind twice throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any use of these fields in the activity sees null.
    target.mCancelView = null;
    target.mSaveView = null;
    target.mDeleteView = null;
    target.mMedicineTimeAreaView = null;
    target.mMedicineTimeView = null;
    target.mMDsView = null;
    target.mAddMedicineView = null;
    target.mMedInsulinDividerView = null;
    target.mAddInsulinView = null;
    target.mRemarkAreaView = null;
    target.mRemarkView = null;
    target.mSearchKeyView = null;
    target.mSearchKeyClearView = null;
    target.mUsualMedicinesView = null;
  }
}
