/*
 * Binds the activity's title TextView and left header view from a root view, and clears both
 * fields on unbind.
 */
package elvarix.com.ysfcgms.ui.activities.glucoseCriteria;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import elvarix.com.ysfcgms.R;

public class GlucoseCriteriaActivity_ViewBinding implements Unbinder {
    private GlucoseCriteriaActivity target;

    @UiThread
    public GlucoseCriteriaActivity_ViewBinding(GlucoseCriteriaActivity target) {
        // Uses the window's decor view as the search root, so it only finds the views once
        // setContentView has run.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public GlucoseCriteriaActivity_ViewBinding(GlucoseCriteriaActivity target, View source) {
        this.target = target;

        // Throws if home_title is missing or is not a TextView; title_left may be any View.
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.home_title, "field 'mTitleView'", TextView.class);
        target.mCancelView = Utils.findRequiredView(source, R.id.title_left, "field 'mCancelView'");
    }

    @Override
    @CallSuper
    public void unbind() {
        GlucoseCriteriaActivity target = this.target;
        // unbind works once per instance; the second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleView = null;
        target.mCancelView = null;
    }
}
