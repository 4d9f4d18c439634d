/*
 * Connects the booking screen's widgets to fields of a BookOgmActivity and releases them again.
 * The constructor looks up six views by resource id under a source view and assigns them to the
 * target. When no source is passed, the source is the activity window's decor view. unbind sets
 * the same six fields to null and drops the target, so each binding can be cleared only once.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import elvarix.com.ysfcgms.R;

public class BookOgmActivity_ViewBinding implements Unbinder {
  private BookOgmActivity target;

  @UiThread
  public BookOgmActivity_ViewBinding(BookOgmActivity target) {
    // The whole window is the root for the lookups, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookOgmActivity_ViewBinding(BookOgmActivity target, View source) {
    this.target = target;

    // A lookup stops with an error naming the field when the id is absent. The AsType form also
    // casts the view to the given widget class.
    target.mTitleLeftView = Utils.findRequiredView(source, R.id.title_left, "field 'mTitleLeftView'");
    target.mTitleContentView = Utils.findRequiredViewAsType(source, R.id.home_title, "field 'mTitleContentView'", TextView.class);
    target.mCodeView = Utils.findRequiredViewAsType(source, R.id.code, "field 'mCodeView'", EditText.class);
    target.mStartTimeView = Utils.findRequiredViewAsType(source, R.id.start_time, "field 'mStartTimeView'", TextView.class);
    target.mCgmsTypeView = Utils.findRequiredViewAsType(source, R.id.cgms_type, "field 'mCgmsTypeView'", TextView.class);
    target.mBookView = Utils.findRequiredViewAsType(source, R.id.book, "field 'mBookView'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookOgmActivity target = this.target;
    // The first unbind nulls target, so a second call fails here before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleLeftView = null;
    target.mTitleContentView = null;
    target.mCodeView = null;
    target.mStartTimeView = null;
    target.mCgmsTypeView = null;
    target.mBookView = null;
  }
}
