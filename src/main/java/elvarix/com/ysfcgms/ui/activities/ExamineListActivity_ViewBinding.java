/*
 * Binds the title bar's cancel, title and add views and the report list of an ExamineListActivity
 * by resource id. The decor view is the default search root. unbind clears the same four fields
 * and may run only once per binding.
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

public class ExamineListActivity_ViewBinding implements Unbinder {
  private ExamineListActivity target;

  @UiThread
  public ExamineListActivity_ViewBinding(ExamineListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ExamineListActivity_ViewBinding(ExamineListActivity target, View source) {
    this.target = target;

    target.mCancelView = Utils.findRequiredView(source, R.id.title_left, "field 'mCancelView'");
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.home_title, "field 'mTitleView'", TextView.class);
    target.mAddView = Utils.findRequiredViewAsType(source, R.id.home_title_right_text, "field 'mAddView'", TextView.class);
    target.mExamineListView = Utils.findRequiredViewAsType(source, R.id.examine_list, "field 'mExamineListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExamineListActivity target = this.target;
    // A second unbind finds target already null and throws, so callers must release the views just
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCancelView = null;
    target.mTitleView = null;
    target.mAddView = null;
    target.mExamineListView = null;
  }
}
