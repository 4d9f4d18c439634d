/*
 * Connects SynWithDeviceActivity's title, cancel text and three step rows to views found by id
 * under a root view, and clears them again in unbind. The one-argument constructor uses the
 * window's decor view as that root. Each lookup is required, so a missing id or a view of the
 * wrong class fails in the constructor, with the quoted field name in the message.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import elvarix.com.ysfcgms.R;

public class SynWithDeviceActivity_ViewBinding implements Unbinder {
  private SynWithDeviceActivity target;

  @UiThread
  public SynWithDeviceActivity_ViewBinding(SynWithDeviceActivity target) {
    // The decor view spans the whole window, so ids anywhere in the content view set in onCreate
    // are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SynWithDeviceActivity_ViewBinding(SynWithDeviceActivity target, View source) {
    this.target = target;

    // These lines write the activity's fields directly, so those fields must keep these exact
    // names and stay non-private.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.home_title, "field 'mTitleView'", TextView.class);
    target.mCancelView = Utils.findRequiredViewAsType(source, R.id.home_title_right_text, "field 'mCancelView'", TextView.class);
    target.mStep0TextView = Utils.findRequiredViewAsType(source, R.id.step_0, "field 'mStep0TextView'", TextView.class);
    target.mStep0okView = Utils.findRequiredViewAsType(source, R.id.step_0_ok, "field 'mStep0okView'", ImageView.class);
    target.mStep0ProgressView = Utils.findRequiredViewAsType(source, R.id.step_0_progress, "field 'mStep0ProgressView'", ProgressBar.class);
    target.mStep1TextView = Utils.findRequiredViewAsType(source, R.id.step_1, "field 'mStep1TextView'", TextView.class);
    target.mStep1okView = Utils.findRequiredViewAsType(source, R.id.step_1_ok, "field 'mStep1okView'", ImageView.class);
    target.mStep1ProgressView = Utils.findRequiredViewAsType(source, R.id.step_1_progress, "field 'mStep1ProgressView'", ProgressBar.class);
    target.mStep2TextView = Utils.findRequiredViewAsType(source, R.id.step_2, "field 'mStep2TextView'", TextView.class);
    target.mStep2okView = Utils.findRequiredViewAsType(source, R.id.step_2_ok, "field 'mStep2okView'", ImageView.class);
    target.mStep2ProgressView = Utils.findRequiredViewAsType(source, R.id.step_2_progress, "field 'mStep2ProgressView'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SynWithDeviceActivity target = this.target;
    // unbind works once. The target is cleared first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field releases the views. Activity code that reads them after unbinding gets
    // null.
    target.mTitleView = null;
    target.mCancelView = null;
    target.mStep0TextView = null;
    target.mStep0okView = null;
    target.mStep0ProgressView = null;
    target.mStep1TextView = null;
    target.mStep1okView = null;
    target.mStep1ProgressView = null;
    target.mStep2TextView = null;
    target.mStep2okView = null;
    target.mStep2ProgressView = null;
  }
}
