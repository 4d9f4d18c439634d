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
 * Binds AboutUsActivity's title bar, text, QR code image and version label by id.
 */
public class AboutUsActivity_ViewBinding implements Unbinder {
  private AboutUsActivity target;

  @UiThread
  public AboutUsActivity_ViewBinding(AboutUsActivity target) {
    // The one-argument form binds against the activity's decor view, so setContentView must
    // already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutUsActivity_ViewBinding(AboutUsActivity target, View source) {
    this.target = target;

    // Each lookup throws when the id is missing from the layout, or when the view is not of the
    // given class.
    target.mCancelView = Utils.findRequiredView(source, R.id.title_left, "field 'mCancelView'");
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.home_title, "field 'mTitleView'", TextView.class);
    target.mAboutUsContentView = Utils.findRequiredViewAsType(source, R.id.about_us_content, "field 'mAboutUsContentView'", TextView.class);
    target.mServiceZBarView = Utils.findRequiredViewAsType(source, R.id.service_zbar, "field 'mServiceZBarView'", ImageView.class);
    target.mVersionView = Utils.findRequiredViewAsType(source, R.id.version, "field 'mVersionView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutUsActivity target = this.target;
    // A second unbind fails loudly. The target is cleared before the fields, so any later call
    // also sees null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCancelView = null;
    target.mTitleView = null;
    target.mAboutUsContentView = null;
    target.mServiceZBarView = null;
    target.mVersionView = null;
  }
}
