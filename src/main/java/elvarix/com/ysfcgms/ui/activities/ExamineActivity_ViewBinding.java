/*
 * Binds the views of an ExamineActivity into its fields by resource id, and releases them again.
 * The one-argument constructor uses the window's decor view as the search root and passes it to
 * the second constructor, which does every lookup. unbind nulls the same twelve fields and can run
 * only once per binding object.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import elvarix.com.ysfcgms.R;

public class ExamineActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null here marks the binding as already
   * released.
   */
  private ExamineActivity target;

  @UiThread
  public ExamineActivity_ViewBinding(ExamineActivity target) {
    // The decor view is the root of the whole window, so ids in the activity's content layout are
    // found from it only once that layout has been set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ExamineActivity_ViewBinding(ExamineActivity target, View source) {
    this.target = target;

    target.mCancelView = Utils.findRequiredViewAsType(source, R.id.title_cancel, "field 'mCancelView'", TextView.class);
    // The delete and save controls are bound as plain View, so only View methods are available
    // without a cast; a missing id fails with an error naming the field from the description
    // string.
    target.mDeleteView = Utils.findRequiredView(source, R.id.title_delete, "field 'mDeleteView'");
    target.mSaveView = Utils.findRequiredView(source, R.id.title_save, "field 'mSaveView'");
    target.mImgView0 = Utils.findRequiredViewAsType(source, R.id.i0, "field 'mImgView0'", ImageView.class);
    target.mImgView1 = Utils.findRequiredViewAsType(source, R.id.i1, "field 'mImgView1'", ImageView.class);
    target.mImgView2 = Utils.findRequiredViewAsType(source, R.id.i2, "field 'mImgView2'", ImageView.class);
    target.mImgView3 = Utils.findRequiredViewAsType(source, R.id.i3, "field 'mImgView3'", ImageView.class);
    target.mExamineTimeAreaView = Utils.findRequiredView(source, R.id.examine_time_area, "field 'mExamineTimeAreaView'");
    target.mExamineTimeView = Utils.findRequiredViewAsType(source, R.id.examine_time, "field 'mExamineTimeView'", TextView.class);
    target.mExamineTypeAreaView = Utils.findRequiredView(source, R.id.examine_type_area, "field 'mExamineTypeAreaView'");
    target.mExamineTypeView = Utils.findRequiredViewAsType(source, R.id.examine_type, "field 'mExamineTypeView'", TextView.class);
    target.mExamineItemView = Utils.findRequiredViewAsType(source, R.id.examine_item_list, "field 'mExamineItemView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExamineActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCancelView = null;
    target.mDeleteView = null;
    target.mSaveView = null;
    target.mImgView0 = null;
    target.mImgView1 = null;
    target.mImgView2 = null;
    target.mImgView3 = null;
    target.mExamineTimeAreaView = null;
    target.mExamineTimeView = null;
    target.mExamineTypeAreaView = null;
    target.mExamineTypeView = null;
    target.mExamineItemView = null;
  }
}
