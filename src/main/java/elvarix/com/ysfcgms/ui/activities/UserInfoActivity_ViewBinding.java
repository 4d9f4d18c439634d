/*
 * Connects UserInfoActivity's title bar, icon and profile rows to views found by id under a root
 * view, and clears them in unbind. Most profile entries get two bindings: a row container as a
 * plain View and a TextView for its value. The bmr value has no row view, and the start-time
 * divider is a plain View. The one-argument constructor searches the window's decor view, and
 * every lookup is required, so a missing id or a wrong view class fails in the constructor.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import elvarix.com.ysfcgms.R;

public class UserInfoActivity_ViewBinding implements Unbinder {
  private UserInfoActivity target;

  @UiThread
  public UserInfoActivity_ViewBinding(UserInfoActivity target) {
    // The decor view spans the whole window, so every id in the activity's content is reachable.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserInfoActivity_ViewBinding(UserInfoActivity target, View source) {
    this.target = target;

    // findRequiredView returns a plain View with no class check, which suits rows and the
    // title-left control. findRequiredViewAsType also checks the view against the given class and
    // fails when it differs.
    target.mTitleLeftView = Utils.findRequiredView(source, R.id.title_left, "field 'mTitleLeftView'");
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.home_title, "field 'mTitleView'", TextView.class);
    target.mIconView = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mIconView'", ImageView.class);
    target.mNameAreaView = Utils.findRequiredView(source, R.id.name_area, "field 'mNameAreaView'");
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'mNameView'", TextView.class);
    target.mLocationAreaView = Utils.findRequiredView(source, R.id.location_area, "field 'mLocationAreaView'");
    target.mLocationView = Utils.findRequiredViewAsType(source, R.id.location, "field 'mLocationView'", TextView.class);
    target.mGenderAreaView = Utils.findRequiredView(source, R.id.gender_area, "field 'mGenderAreaView'");
    target.mGenderView = Utils.findRequiredViewAsType(source, R.id.gender, "field 'mGenderView'", TextView.class);
    target.mBirthdayAreaView = Utils.findRequiredView(source, R.id.birthday_area, "field 'mBirthdayAreaView'");
    target.mBirthdayView = Utils.findRequiredViewAsType(source, R.id.birthday, "field 'mBirthdayView'", TextView.class);
    target.mDiabeteTypeAreaView = Utils.findRequiredView(source, R.id.diabete_type_area, "field 'mDiabeteTypeAreaView'");
    target.mDiabeteTypeView = Utils.findRequiredViewAsType(source, R.id.diabete_type, "field 'mDiabeteTypeView'", TextView.class);
    target.mDiabeteStartTimeAreaView = Utils.findRequiredView(source, R.id.diabete_start_time_area, "field 'mDiabeteStartTimeAreaView'");
    target.mDiabeteStartTimeView = Utils.findRequiredViewAsType(source, R.id.diabete_start_time, "field 'mDiabeteStartTimeView'", TextView.class);
    // The field named mDiabeteStartTimeDividerView is bound to the diabete_start_time_divider id.
    // The quoted name must match the field exactly for the error message.
    target.mDiabeteStartTimeDividerView = Utils.findRequiredView(source, R.id.diabete_start_time_divider, "field 'mDiabeteStartTimeDividerView'");
    // The field keeps the spelling mHeihtAreaView while its id is height_area. The quoted text
    // follows the field, so it stays misspelt too.
    target.mHeihtAreaView = Utils.findRequiredView(source, R.id.height_area, "field 'mHeihtAreaView'");
    target.mHeihtView = Utils.findRequiredViewAsType(source, R.id.height, "field 'mHeihtView'", TextView.class);
    target.mWeightAreaView = Utils.findRequiredView(source, R.id.weight_area, "field 'mWeightAreaView'");
    target.mWeightView = Utils.findRequiredViewAsType(source, R.id.weight, "field 'mWeightView'", TextView.class);
    target.mSportLevelAreaView = Utils.findRequiredView(source, R.id.sport_level_area, "field 'mSportLevelAreaView'");
    target.mSportLevelView = Utils.findRequiredViewAsType(source, R.id.sport_level, "field 'mSportLevelView'", TextView.class);
    // The only value here bound without a matching area view.
    target.mBMRView = Utils.findRequiredViewAsType(source, R.id.bmr, "field 'mBMRView'", TextView.class);
    target.mComplicationAreaView = Utils.findRequiredView(source, R.id.complication_area, "field 'mComplicationAreaView'");
    target.mComplicationView = Utils.findRequiredViewAsType(source, R.id.complication, "field 'mComplicationView'", TextView.class);
    target.mHab1cin3monthAreaView = Utils.findRequiredView(source, R.id.hab1cin3month_area, "field 'mHab1cin3monthAreaView'");
    target.mHab1cin3monthView = Utils.findRequiredViewAsType(source, R.id.hab1cin3month, "field 'mHab1cin3monthView'", TextView.class);
    // The field names use WX while the ids say weixin, so the ids in the layout and the fields in
    // UserInfoActivity must both stay as written here.
    target.mBindingWXAreaView = Utils.findRequiredView(source, R.id.binding_weixin_area, "field 'mBindingWXAreaView'");
    target.mBindingWXView = Utils.findRequiredViewAsType(source, R.id.binding_weixin, "field 'mBindingWXView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserInfoActivity target = this.target;
    // unbind works once. The target is dropped first, so a second call throws instead of nulling
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field set in the constructor is nulled here in the same order, so a field added to one
    // list must be added to the other.
    target.mTitleLeftView = null;
    target.mTitleView = null;
    target.mIconView = null;
    target.mNameAreaView = null;
    target.mNameView = null;
    target.mLocationAreaView = null;
    target.mLocationView = null;
    target.mGenderAreaView = null;
    target.mGenderView = null;
    target.mBirthdayAreaView = null;
    target.mBirthdayView = null;
    target.mDiabeteTypeAreaView = null;
    target.mDiabeteTypeView = null;
    target.mDiabeteStartTimeAreaView = null;
    target.mDiabeteStartTimeView = null;
    target.mDiabeteStartTimeDividerView = null;
    target.mHeihtAreaView = null;
    target.mHeihtView = null;
    target.mWeightAreaView = null;
    target.mWeightView = null;
    target.mSportLevelAreaView = null;
    target.mSportLevelView = null;
    target.mBMRView = null;
    target.mComplicationAreaView = null;
    target.mComplicationView = null;
    target.mHab1cin3monthAreaView = null;
    target.mHab1cin3monthView = null;
    target.mBindingWXAreaView = null;
    target.mBindingWXView = null;
  }
}
