/*
 * Assigns ZionDeviceScanActivity's five view fields from a layout root and clears them on unbind.
 * The single-argument constructor searches the activity's decor view.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import elvarix.com.ysfcgms.R;

/**
 * Binds each annotated field of ZionDeviceScanActivity to its view by id.
 */
public class ZionDeviceScanActivity_ViewBinding implements Unbinder {
  private ZionDeviceScanActivity target;

  @UiThread
  public ZionDeviceScanActivity_ViewBinding(ZionDeviceScanActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ZionDeviceScanActivity_ViewBinding(ZionDeviceScanActivity target, View source) {
    this.target = target;

    // A missing id, or a view of the wrong type in the typed lookups, makes ButterKnife fail here,
    // naming the quoted field.
    target.mTitleLeftView = Utils.findRequiredView(source, R.id.title_left, "field 'mTitleLeftView'");
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.home_title, "field 'mTitleView'", TextView.class);
    target.mTitleRightView = Utils.findRequiredViewAsType(source, R.id.home_title_right_text, "field 'mTitleRightView'", TextView.class);
    target.mMessageView = Utils.findRequiredViewAsType(source, R.id.error_message, "field 'mMessageView'", TextView.class);
    target.mDeviceListView = Utils.findRequiredViewAsType(source, R.id.device_list, "field 'mDeviceListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is nulled first, so calling unbind a second time throws instead of repeating.
    ZionDeviceScanActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references lets the views be released with the window.
    target.mTitleLeftView = null;
    target.mTitleView = null;
    target.mTitleRightView = null;
    target.mMessageView = null;
    target.mDeviceListView = null;
  }
}
