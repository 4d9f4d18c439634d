/*
 * Fills each @BindView field of BindEquipmentActivity from a view hierarchy and clears those
 * fields again on unbind. Every lookup is required, so a missing id stops construction with an
 * exception that names the field. The typed lookups also check the view class.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import elvarix.com.ysfcgms.R;

public class BindEquipmentActivity_ViewBinding implements Unbinder {
  private BindEquipmentActivity target;

  @UiThread
  public BindEquipmentActivity_ViewBinding(BindEquipmentActivity target) {
    // Without an explicit source, views are looked up under the activity window's decor view, so
    // the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindEquipmentActivity_ViewBinding(BindEquipmentActivity target, View source) {
    this.target = target;

    // Plain View fields use findRequiredView; the rest use findRequiredViewAsType, which also
    // casts to the given class.
    target.mCancelView = Utils.findRequiredView(source, R.id.title_left, "field 'mCancelView'");
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.home_title, "field 'mTitleView'", TextView.class);
    target.mUnbindView = Utils.findRequiredViewAsType(source, R.id.home_title_right_text, "field 'mUnbindView'", TextView.class);
    target.mBindedArea = Utils.findRequiredView(source, R.id.binded_area, "field 'mBindedArea'");
    target.mBindedAreaTitleView = Utils.findRequiredViewAsType(source, R.id.binded_area_title, "field 'mBindedAreaTitleView'", TextView.class);
    target.mBindedAreaSerialNoView = Utils.findRequiredViewAsType(source, R.id.binded_area_serial_no, "field 'mBindedAreaSerialNoView'", TextView.class);
    target.mBindedAreaExpireView = Utils.findRequiredViewAsType(source, R.id.binded_area_expire_at, "field 'mBindedAreaExpireView'", TextView.class);
    target.mBindedAreatRecordNum = Utils.findRequiredViewAsType(source, R.id.binded_area_record_num, "field 'mBindedAreatRecordNum'", TextView.class);
    target.mBindingArea = Utils.findRequiredView(source, R.id.binding_area, "field 'mBindingArea'");
    target.mBindingDeviceTitleView = Utils.findRequiredViewAsType(source, R.id.binding_device_title, "field 'mBindingDeviceTitleView'", TextView.class);
    target.mSNNumView = Utils.findRequiredViewAsType(source, R.id.binding_sn_position, "field 'mSNNumView'", EditText.class);
    target.mBindView = Utils.findRequiredViewAsType(source, R.id.binding_bind_button, "field 'mBindView'", Button.class);
    target.mGetEquipmentView = Utils.findRequiredView(source, R.id.binding_get_equipment_button, "field 'mGetEquipmentView'");
  }

  /**
   * unbind may run only once: the target reference is dropped first, so a second call finds null
   * and throws. Subclasses that override it must call super.
   */
  @Override
  @CallSuper
  public void unbind() {
    BindEquipmentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field means the activity no longer references these views after unbinding.
    target.mCancelView = null;
    target.mTitleView = null;
    target.mUnbindView = null;
    target.mBindedArea = null;
    target.mBindedAreaTitleView = null;
    target.mBindedAreaSerialNoView = null;
    target.mBindedAreaExpireView = null;
    target.mBindedAreatRecordNum = null;
    target.mBindingArea = null;
    target.mBindingDeviceTitleView = null;
    target.mSNNumView = null;
    target.mBindView = null;
    target.mGetEquipmentView = null;
  }
}
