/*
 * Looks up the four views of the medicine search screen by layout id, stores them in the
 * activity's fields, and sets those fields back to null when unbind is called. The lookup walks
 * the given root view, so the layout must already be set.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import elvarix.com.ysfcgms.R;

public class SearchMedicineActivity_ViewBinding implements Unbinder {
  private SearchMedicineActivity target;

  @UiThread
  public SearchMedicineActivity_ViewBinding(SearchMedicineActivity target) {
    // With no root given, the window's decor view is searched, which holds all of the activity's
    // content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchMedicineActivity_ViewBinding(SearchMedicineActivity target, View source) {
    this.target = target;

    target.mCancelView = Utils.findRequiredView(source, R.id.cancel, "field 'mCancelView'");
    target.mSearchKeyView = Utils.findRequiredViewAsType(source, R.id.search_key, "field 'mSearchKeyView'", EditText.class);
    target.mSearchKeyClearView = Utils.findRequiredView(source, R.id.search_key_clear, "field 'mSearchKeyClearView'");
    target.mMedicineListView = Utils.findRequiredViewAsType(source, R.id.medicine_list, "field 'mMedicineListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchMedicineActivity target = this.target;
    // Clearing target before the fields makes a second unbind throw instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCancelView = null;
    target.mSearchKeyView = null;
    target.mSearchKeyClearView = null;
    target.mMedicineListView = null;
  }
}
