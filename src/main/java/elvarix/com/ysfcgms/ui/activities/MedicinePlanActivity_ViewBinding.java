/*
 * Fills MedicinePlanActivity's four view fields from its layout and clears them again. The
 * constructor searches the given root, or the window's decor view by default, and throws if an id
 * is missing or, for the typed fields, has another class; unbind nulls the fields and throws if
 * called a second time, since it clears its target reference first.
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

public class MedicinePlanActivity_ViewBinding implements Unbinder {
  private MedicinePlanActivity target;

  @UiThread
  public MedicinePlanActivity_ViewBinding(MedicinePlanActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MedicinePlanActivity_ViewBinding(MedicinePlanActivity target, View source) {
    this.target = target;

    // The cancel view only needs a click listener and visibility, so it is kept as plain View.
    target.mCancelView = Utils.findRequiredView(source, R.id.title_left, "field 'mCancelView'");
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.home_title, "field 'mTitleView'", TextView.class);
    target.mAddView = Utils.findRequiredViewAsType(source, R.id.home_title_right_text, "field 'mAddView'", TextView.class);
    target.mMedicalPlanListView = Utils.findRequiredViewAsType(source, R.id.medicine_plan_list, "field 'mMedicalPlanListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MedicinePlanActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCancelView = null;
    target.mTitleView = null;
    target.mAddView = null;
    target.mMedicalPlanListView = null;
  }
}
