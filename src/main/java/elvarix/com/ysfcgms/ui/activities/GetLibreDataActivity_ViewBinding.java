/*
 * Binds the views of a GetLibreDataActivity into its fields by resource id. These are the title
 * bar controls, the start and end time rows, a message text and two buttons. The one-argument
 * constructor searches from the window's decor view, and the second does every lookup. unbind
 * nulls the same fourteen fields and can succeed only once per binding object.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import elvarix.com.ysfcgms.R;

public class GetLibreDataActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; the null check in unbind relies on this.
   */
  private GetLibreDataActivity target;

  @UiThread
  public GetLibreDataActivity_ViewBinding(GetLibreDataActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GetLibreDataActivity_ViewBinding(GetLibreDataActivity target, View source) {
    this.target = target;

    // Areas, dividers and the cancel control are bound as plain View, and the rest as TextView or
    // Button. A missing id, or a view of the wrong class, makes construction fail with an error
    // naming the field.
    target.mCancelView = Utils.findRequiredView(source, R.id.title_left, "field 'mCancelView'");
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.home_title, "field 'mTitleView'", TextView.class);
    target.mReconnectView = Utils.findRequiredViewAsType(source, R.id.home_title_right_text, "field 'mReconnectView'", TextView.class);
    target.mStartTimeArea = Utils.findRequiredView(source, R.id.start_time_area, "field 'mStartTimeArea'");
    target.mStartTimeLabelView = Utils.findRequiredViewAsType(source, R.id.start_time_label, "field 'mStartTimeLabelView'", TextView.class);
    target.mStartTimeView = Utils.findRequiredViewAsType(source, R.id.start_time, "field 'mStartTimeView'", TextView.class);
    target.mStartTimeDivider = Utils.findRequiredView(source, R.id.start_time_divider, "field 'mStartTimeDivider'");
    target.mEndTimeArea = Utils.findRequiredView(source, R.id.end_time_area, "field 'mEndTimeArea'");
    target.mEndTimeLabelView = Utils.findRequiredViewAsType(source, R.id.end_time_label, "field 'mEndTimeLabelView'", TextView.class);
    target.mEndTimeView = Utils.findRequiredViewAsType(source, R.id.end_time, "field 'mEndTimeView'", TextView.class);
    target.mEndTimeDivider = Utils.findRequiredView(source, R.id.end_time_divider, "field 'mEndTimeDivider'");
    target.mMessageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessageView'", TextView.class);
    target.mUploadView = Utils.findRequiredViewAsType(source, R.id.upload, "field 'mUploadView'", Button.class);
    target.mStopView = Utils.findRequiredViewAsType(source, R.id.stop, "field 'mStopView'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GetLibreDataActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means a repeated call stops at the check above instead of
    // touching the activity again.
    this.target = null;

    target.mCancelView = null;
    target.mTitleView = null;
    target.mReconnectView = null;
    target.mStartTimeArea = null;
    target.mStartTimeLabelView = null;
    target.mStartTimeView = null;
    target.mStartTimeDivider = null;
    target.mEndTimeArea = null;
    target.mEndTimeLabelView = null;
    target.mEndTimeView = null;
    target.mEndTimeDivider = null;
    target.mMessageView = null;
    target.mUploadView = null;
    target.mStopView = null;
  }
}
