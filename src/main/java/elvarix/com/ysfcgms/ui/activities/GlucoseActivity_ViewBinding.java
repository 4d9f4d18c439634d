/*
 * Connects each view field of a GlucoseActivity to the matching view in its layout, and later
 * releases them. The constructor does every lookup in one pass against a root view, failing at
 * once if an id is absent or a view has the wrong class. unbind clears the same fields and can run
 * only once per binding.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import elvarix.com.ysfcgms.R;

public class GlucoseActivity_ViewBinding implements Unbinder {
    private GlucoseActivity target;

    /**
     * Uses the window's decor view as the root, so the activity's content view must already be set
     * when this runs, or the lookups find nothing and throw.
     */
    @UiThread
    public GlucoseActivity_ViewBinding( GlucoseActivity target ) {
        this( target, target.getWindow().getDecorView() );
    }

    @UiThread
    public GlucoseActivity_ViewBinding( GlucoseActivity target, View rootView ) {
        this.target = target;

        // Each lookup takes the view id, a label naming the field for the error message, and, for
        // typed fields, the expected class; a missing id or a wrong type raises an exception
        // naming the field instead of leaving it null.
        target.mCancelView = Utils.findRequiredViewAsType( rootView, R.id.title_cancel, "field 'mCancelView'", TextView.class );
        target.mDeleteView = Utils.findRequiredView( rootView, R.id.title_delete, "field 'mDeleteView'" );
        target.mSaveView = Utils.findRequiredView( rootView, R.id.title_save, "field 'mSaveView'" );
        target.mGlucoseValueView = Utils.findRequiredViewAsType( rootView, R.id.glucose_value, "field 'mGlucoseValueView'", EditText.class );
        target.mGlucoseTimeView = Utils.findRequiredViewAsType( rootView, R.id.glucose_time, "field 'mGlucoseTimeView'", TextView.class );
        target.mGlucoseTimePointAreaView = Utils.findRequiredView( rootView, R.id.glucose_time_point_area, "field 'mGlucoseTimePointAreaView'" );
        target.mGlucoseTimePointView = Utils.findRequiredViewAsType( rootView, R.id.glucose_time_point, "field 'mGlucoseTimePointView'", TextView.class );
        target.mRemarkView = Utils.findRequiredViewAsType( rootView, R.id.remark, "field 'mRemarkView'", EditText.class );
        target.mGlucoseIsRefAreaView = Utils.findRequiredView( rootView, R.id.glucose_is_ref_area, "field 'mGlucoseIsRefAreaView'" );
        target.mGlucoseIsRefView = Utils.findRequiredViewAsType( rootView, R.id.Glucose_is_ref, "field 'mGlucoseIsRefView'", ToggleButton.class );
    }

    @Override
    @CallSuper
    public void unbind() {
        GlucoseActivity target = this.target;
        // Clearing the target first marks this binding as spent, so a second unbind fails here
        // rather than repeating.
        if ( target == null ) throw new IllegalStateException( "Bindings already cleared." );
        this.target = null;

        target.mCancelView = null;
        target.mDeleteView = null;
        target.mSaveView = null;
        target.mGlucoseValueView = null;
        target.mGlucoseTimeView = null;
        target.mGlucoseTimePointAreaView = null;
        target.mGlucoseTimePointView = null;
        target.mRemarkView = null;
        target.mGlucoseIsRefAreaView = null;
        target.mGlucoseIsRefView = null;
    }
}
