/*
 * Looks up each view of the fragment's layout by resource id, stores it in the matching field of
 * the fragment, and clears all those fields on unbind. Every lookup happens in the constructor, so
 * a missing id or a view of the wrong class fails at once rather than when the field is first
 * used. unbind may run only once per instance, because it drops the stored target and a second
 * call throws.
 */
package elvarix.com.ysfcgms.ui.activities.frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import elvarix.com.ysfcgms.R;

public class MeFragment_ViewBinding implements Unbinder {
    /**
     * Holds the fragment until unbind runs; null afterwards marks this binding as cleared.
     */
    private MeFragment target;

    @UiThread
    public MeFragment_ViewBinding(MeFragment target, View source) {
        this.target = target;

        // findRequiredView throws if the id is absent under source, and the quoted field name goes
        // into that error; the AsType variant also casts, failing if the view is not an ImageView.
        target.mIconAreaView = Utils.findRequiredView(source, R.id.icon_area, "field 'mIconAreaView'");
        target.mIconView = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mIconView'", ImageView.class);
        target.mNameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'mNameView'", TextView.class);
        target.mUserNameView = Utils.findRequiredViewAsType(source, R.id.username, "field 'mUserNameView'", TextView.class);
        target.mUsernamePasswordView = Utils.findRequiredView(source, R.id.username_password_area, "field 'mUsernamePasswordView'");
        target.mDeviceAreaView = Utils.findRequiredView(source, R.id.device_brief_area, "field 'mDeviceAreaView'");
        target.mDeviceBriefView = Utils.findRequiredViewAsType(source, R.id.device_brief, "field 'mDeviceBriefView'", TextView.class);
        target.mDeviceConnectionView = Utils.findRequiredViewAsType(source, R.id.device_connect, "field 'mDeviceConnectionView'", TextView.class);
        target.mGetLibreDataAreaView = Utils.findRequiredView(source, R.id.get_libre_area, "field 'mGetLibreDataAreaView'");
        target.mOGMAreaView = Utils.findRequiredView(source, R.id.ogm_area, "field 'mOGMAreaView'");
        target.mDiabeteGoalAreaView = Utils.findRequiredView(source, R.id.diabete_goal_area, "field 'mDiabeteGoalAreaView'");
        target.mMedicinePlanArea = Utils.findRequiredView(source, R.id.medicine_plan_area, "field 'mMedicinePlanArea'");
        target.mExamineArea = Utils.findRequiredView(source, R.id.examine_area, "field 'mExamineArea'");
        target.mOtherEquipmentArea = Utils.findRequiredView(source, R.id.other_equipment_area, "field 'mOtherEquipmentArea'");
        target.mAboutUsArea = Utils.findRequiredView(source, R.id.about_us_area, "field 'mAboutUsArea'");
        // The logout view must be a Button or a subclass of it, or this lookup throws.
        target.mLogOutView = Utils.findRequiredViewAsType(source, R.id.logout, "field 'mLogOutView'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copying to a local lets the field be nulled before the view fields are cleared, so a
        // repeated call sees null and throws.
        MeFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling drops the fragment's references to the old view hierarchy; these fields must not
        // be used again until a new binding is made.
        target.mIconAreaView = null;
        target.mIconView = null;
        target.mNameView = null;
        target.mUserNameView = null;
        target.mUsernamePasswordView = null;
        target.mDeviceAreaView = null;
        target.mDeviceBriefView = null;
        target.mDeviceConnectionView = null;
        target.mGetLibreDataAreaView = null;
        target.mOGMAreaView = null;
        target.mDiabeteGoalAreaView = null;
        target.mMedicinePlanArea = null;
        target.mExamineArea = null;
        target.mOtherEquipmentArea = null;
        target.mAboutUsArea = null;
        target.mLogOutView = null;
    }
}
