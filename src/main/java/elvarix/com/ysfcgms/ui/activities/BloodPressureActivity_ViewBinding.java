/*
 * Connects each view field of BloodPressureActivity to the view with the matching id, and later
 * clears those fields again. The one-argument constructor searches the activity window's decor
 * view, while the two-argument one searches any root it is given. unbind nulls every field and
 * drops its target, so it can run only once per binding.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import elvarix.com.ysfcgms.R;

public class BloodPressureActivity_ViewBinding implements Unbinder {
  private BloodPressureActivity target;

  @UiThread
  public BloodPressureActivity_ViewBinding(BloodPressureActivity target) {
    // Uses the window's decor view as the search root, so the activity's layout must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BloodPressureActivity_ViewBinding(BloodPressureActivity target, View source) {
    this.target = target;

    // findRequiredView throws if the id is not found, and the text argument names the field in
    // that error; the AsType variants also cast the view to the given class.
    target.mCancelView = Utils.findRequiredView(source, R.id.title_cancel, "field 'mCancelView'");
    target.mDeleteView = Utils.findRequiredView(source, R.id.title_delete, "field 'mDeleteView'");
    target.mSaveView = Utils.findRequiredView(source, R.id.title_save, "field 'mSaveView'");
    target.mCommentView = Utils.findRequiredViewAsType(source, R.id.bp_comment, "field 'mCommentView'", TextView.class);
    target.mTimeView = Utils.findRequiredViewAsType(source, R.id.bloodpressure_time, "field 'mTimeView'", TextView.class);
    target.mSysPressureView = Utils.findRequiredViewAsType(source, R.id.sys_pressure, "field 'mSysPressureView'", EditText.class);
    target.mDiaPressureView = Utils.findRequiredViewAsType(source, R.id.dia_pressure, "field 'mDiaPressureView'", EditText.class);
    target.mHeartRateView = Utils.findRequiredViewAsType(source, R.id.heart_rate, "field 'mHeartRateView'", EditText.class);
    target.mBloodPressureTypeView = Utils.findRequiredViewAsType(source, R.id.bp_type, "field 'mBloodPressureTypeView'", RadioGroup.class);
    target.mBPTypeGetUpView = Utils.findRequiredViewAsType(source, R.id.bp_type_get_up, "field 'mBPTypeGetUpView'", RadioButton.class);
    target.mBPTypeBeforeLunchView = Utils.findRequiredViewAsType(source, R.id.bp_type_before_lunch, "field 'mBPTypeBeforeLunchView'", RadioButton.class);
    target.mBPTypeBeforeSupperView = Utils.findRequiredViewAsType(source, R.id.bp_type_before_supper, "field 'mBPTypeBeforeSupperView'", RadioButton.class);
    target.mBPTypeBeforeSleepView = Utils.findRequiredViewAsType(source, R.id.bp_type_before_sleep, "field 'mBPTypeBeforeSleepView'", RadioButton.class);
    target.mBPTypeRandom = Utils.findRequiredViewAsType(source, R.id.bp_type_random, "field 'mBPTypeRandom'", RadioButton.class);
    target.mRemarkView = Utils.findRequiredViewAsType(source, R.id.remark, "field 'mRemarkView'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BloodPressureActivity target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding no longer holds the activity once unbind returns.
    this.target = null;

    target.mCancelView = null;
    target.mDeleteView = null;
    target.mSaveView = null;
    target.mCommentView = null;
    target.mTimeView = null;
    target.mSysPressureView = null;
    target.mDiaPressureView = null;
    target.mHeartRateView = null;
    target.mBloodPressureTypeView = null;
    target.mBPTypeGetUpView = null;
    target.mBPTypeBeforeLunchView = null;
    target.mBPTypeBeforeSupperView = null;
    target.mBPTypeBeforeSleepView = null;
    target.mBPTypeRandom = null;
    target.mRemarkView = null;
  }
}
