package elvarix.com.ysfcgms.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import elvarix.com.ysfcgms.R;

/**
 * Binds HomeActivity's title bar views by id.
 */
public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    // The views are looked up in the decor view, so HomeActivity must set its content view before
    // binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    // A missing id, or a view of another class, makes binding throw rather than leave a field
    // null.
    target.mHomeTitleAreaView = Utils.findRequiredView(source, R.id.home_title_area, "field 'mHomeTitleAreaView'");
    target.mHomeTitleView = Utils.findRequiredViewAsType(source, R.id.home_title, "field 'mHomeTitleView'", TextView.class);
    target.mTitleRightView = Utils.findRequiredViewAsType(source, R.id.home_title_right, "field 'mTitleRightView'", ImageView.class);
    target.mHomeTitleIconView = Utils.findRequiredViewAsType(source, R.id.home_title_icon, "field 'mHomeTitleIconView'", ImageView.class);
    target.mTitleLeftView = Utils.findRequiredViewAsType(source, R.id.title_left, "field 'mTitleLeftView'", ImageView.class);
    target.mTitleLeft1View = Utils.findRequiredViewAsType(source, R.id.title_left_1, "field 'mTitleLeft1View'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeActivity target = this.target;
    // Unbind may run once only. After it the fields are null, and the activity must not touch
    // them.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHomeTitleAreaView = null;
    target.mHomeTitleView = null;
    target.mTitleRightView = null;
    target.mHomeTitleIconView = null;
    target.mTitleLeftView = null;
    target.mTitleLeft1View = null;
  }
}
