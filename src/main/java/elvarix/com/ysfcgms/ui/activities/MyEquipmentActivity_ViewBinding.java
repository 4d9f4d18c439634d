/*
 * Fills MyEquipmentActivity's three view fields by looking their ids up in a view tree, and clears
 * them again in unbind. The one-argument constructor searches the window's decor view, so the
 * layout must be set first.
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

public class MyEquipmentActivity_ViewBinding implements Unbinder {
  private MyEquipmentActivity target;

  @UiThread
  public MyEquipmentActivity_ViewBinding(MyEquipmentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyEquipmentActivity_ViewBinding(MyEquipmentActivity target, View source) {
    this.target = target;

    target.mCancelView = Utils.findRequiredView(source, R.id.title_left, "field 'mCancelView'");
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.home_title, "field 'mTitleView'", TextView.class);
    target.mEquipmentTypeListView = Utils.findRequiredViewAsType(source, R.id.equipment_type_list, "field 'mEquipmentTypeListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyEquipmentActivity target = this.target;
    // Unbinding works once: a second call finds target already null and throws instead of clearing
    // the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCancelView = null;
    target.mTitleView = null;
    target.mEquipmentTypeListView = null;
  }
}
