/*
 * Generated ButterKnife binding, created when the activity calls ButterKnife.bind(this). The
 * constructor looks up the title, back and WebView views by id and assigns them to the activity's
 * fields. unbind clears those fields and the target, and a second unbind throws.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import elvarix.com.ysfcgms.R;

public class WebviewLandscopeActivity_ViewBinding implements Unbinder {
  private WebviewLandscopeActivity target;

  @UiThread
  public WebviewLandscopeActivity_ViewBinding(WebviewLandscopeActivity target) {
    // Searches the whole window, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebviewLandscopeActivity_ViewBinding(WebviewLandscopeActivity target, View source) {
    this.target = target;

    // Throws with a message naming the field if the id is absent from the layout or the view has
    // the wrong type.
    target.mTitleLeftView = Utils.findRequiredView(source, R.id.title_left, "field 'mTitleLeftView'");
    target.mTitleContentView = Utils.findRequiredViewAsType(source, R.id.home_title, "field 'mTitleContentView'", TextView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebviewLandscopeActivity target = this.target;
    // Clearing the target first makes a second unbind fail instead of silently repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleLeftView = null;
    target.mTitleContentView = null;
    target.mWebView = null;
  }
}
