/*
 * Wires RegisterActivity's view fields to the views of a layout and later releases them. One
 * constructor uses the activity's decor view as the lookup root, the other takes any root. Fields
 * are looked up by id and assigned directly, so they must not be private. unbind reverses the
 * assignment once.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import elvarix.com.ysfcgms.R;

/**
 * Binds each annotated field of RegisterActivity to its view by id.
 */
public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // The decor view holds the whole window content, so every id set by setContentView can be
    // found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
    this.target = target;

    // The quoted field name goes into ButterKnife's error when the id is missing, so a layout
    // lacking any of these ids fails here at bind time rather than later on first use.
    target.mTitleLeftView = Utils.findRequiredView(source, R.id.title_left, "field 'mTitleLeftView'");
    // The typed lookup also casts, and it fails the same way if the view under the id is not the
    // declared type.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.home_title, "field 'mTitleView'", TextView.class);
    target.mErrorMessageView = Utils.findRequiredViewAsType(source, R.id.error_message, "field 'mErrorMessageView'", TextView.class);
    target.mUsernameView = Utils.findRequiredViewAsType(source, R.id.username, "field 'mUsernameView'", EditText.class);
    target.mVCodeView = Utils.findRequiredViewAsType(source, R.id.vcode, "field 'mVCodeView'", EditText.class);
    target.mRequireVCodeView = Utils.findRequiredViewAsType(source, R.id.require_vcode, "field 'mRequireVCodeView'", Button.class);
    target.mPasswordView = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPasswordView'", EditText.class);
    target.mUserAgreementView = Utils.findRequiredViewAsType(source, R.id.user_agreement, "field 'mUserAgreementView'", CheckBox.class);
    target.mRegisterView = Utils.findRequiredViewAsType(source, R.id.register, "field 'mRegisterView'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing target before the fields makes a second unbind call throw instead of running twice.
    RegisterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to the views.
    target.mTitleLeftView = null;
    target.mTitleView = null;
    target.mErrorMessageView = null;
    target.mUsernameView = null;
    target.mVCodeView = null;
    target.mRequireVCodeView = null;
    target.mPasswordView = null;
    target.mUserAgreementView = null;
    target.mRegisterView = null;
  }
}
