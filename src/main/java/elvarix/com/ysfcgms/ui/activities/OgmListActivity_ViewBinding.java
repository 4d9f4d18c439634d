/*
 * Fills OgmListActivity's four view fields by looking their ids up in a view tree, and clears them
 * in unbind. The one-argument constructor searches the window's decor view, so it must run after
 * setContentView.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import elvarix.com.ysfcgms.R;

public class OgmListActivity_ViewBinding implements Unbinder {
  private OgmListActivity target;

  @UiThread
  public OgmListActivity_ViewBinding(OgmListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OgmListActivity_ViewBinding(OgmListActivity target, View source) {
    this.target = target;

    target.mTitleLeftView = Utils.findRequiredView(source, R.id.title_left, "field 'mTitleLeftView'");
    target.mTitleRightView = Utils.findRequiredViewAsType(source, R.id.home_title_right_text, "field 'mTitleRightView'", TextView.class);
    target.mTitleContentView = Utils.findRequiredViewAsType(source, R.id.home_title, "field 'mTitleContentView'", TextView.class);
    // The view under ogm_list must exist and be a RecyclerView, or binding fails before initView
    // runs.
    target.mOgmListView = Utils.findRequiredViewAsType(source, R.id.ogm_list, "field 'mOgmListView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OgmListActivity target = this.target;
    // A second unbind throws because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleLeftView = null;
    target.mTitleRightView = null;
    target.mTitleContentView = null;
    target.mOgmListView = null;
  }
}
