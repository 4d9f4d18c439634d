/*
 * Binds four pairs of views in the criteria fragment, an area container and a TextView each for
 * hypoglycemia, fasting, glu1 and glu2, searching from the given root view. unbind nulls all eight
 * fields, so the fragment holds them only between construction and that call.
 */
package elvarix.com.ysfcgms.ui.activities.glucoseCriteria;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import elvarix.com.ysfcgms.R;

public class GlucoseCriteriaFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from the constructor until the first unbind; unbind uses null to detect a second
     * call.
     */
    private GlucoseCriteriaFragment target;

    @UiThread
    public GlucoseCriteriaFragment_ViewBinding(GlucoseCriteriaFragment target, View source) {
        this.target = target;

        // Area containers are bound as plain View, so any view class fits there; only the value
        // views must be TextView, or the lookup throws naming the quoted field.
        target.mHypoglycemiaArea = Utils.findRequiredView(source, R.id.hypoglycemia_area, "field 'mHypoglycemiaArea'");
        target.mHypoglycemiaView = Utils.findRequiredViewAsType(source, R.id.hypoglycemia, "field 'mHypoglycemiaView'", TextView.class);
        target.mFastingArea = Utils.findRequiredView(source, R.id.fasting_area, "field 'mFastingArea'");
        target.mFastingView = Utils.findRequiredViewAsType(source, R.id.fasting, "field 'mFastingView'", TextView.class);
        target.mGlu1Area = Utils.findRequiredView(source, R.id.glu1_area, "field 'mGlu1Area'");
        target.mGlu1View = Utils.findRequiredViewAsType(source, R.id.glu1, "field 'mGlu1View'", TextView.class);
        target.mGlu2Area = Utils.findRequiredView(source, R.id.glu2_area, "field 'mGlu2Area'");
        target.mGlu2View = Utils.findRequiredViewAsType(source, R.id.glu2, "field 'mGlu2View'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The local copy keeps the fragment reachable while its fields are cleared after
        // this.target is set to null.
        GlucoseCriteriaFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // From here on the fragment must not touch these fields until it is bound again.
        target.mHypoglycemiaArea = null;
        target.mHypoglycemiaView = null;
        target.mFastingArea = null;
        target.mFastingView = null;
        target.mGlu1Area = null;
        target.mGlu1View = null;
        target.mGlu2Area = null;
        target.mGlu2View = null;
    }
}
