/*
 * Connects LoginActivity's @BindView fields to views in the inflated layout, and disconnects them
 * on unbind. ButterKnife.bind in LoginActivity.init creates it with the activity as the target.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import elvarix.com.ysfcgms.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled in. Set to null by unbind, which marks this binding as
   * used up.
   */
  private LoginActivity target;

  /**
   * Uses the window's decor view as the search root, so setContentView must already have run.
   */
  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup is a required lookup: ButterKnife throws if an id is missing from the layout or
   * the view is not of the expected class. The quoted field name is used in that error message.
   */
  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    target.mUserIconView = Utils.findRequiredViewAsType(source, R.id.user_icon, "field 'mUserIconView'", ImageView.class);
    target.mWaveView = Utils.findRequiredViewAsType(source, R.id.user_icon_wave, "field 'mWaveView'", ImageView.class);
    target.mErrorMessageView = Utils.findRequiredViewAsType(source, R.id.error_message, "field 'mErrorMessageView'", TextView.class);
    target.mResetPasswordView = Utils.findRequiredViewAsType(source, R.id.reset_password, "field 'mResetPasswordView'", TextView.class);
    target.mUsernameView = Utils.findRequiredViewAsType(source, R.id.username, "field 'mUsernameView'", EditText.class);
    target.mUsernameClearView = Utils.findRequiredViewAsType(source, R.id.username_clear, "field 'mUsernameClearView'", ImageView.class);
    target.mPasswordView = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPasswordView'", EditText.class);
    target.mPasswordClearView = Utils.findRequiredViewAsType(source, R.id.password_clear, "field 'mPasswordClearView'", ImageView.class);
    target.mLoginButton = Utils.findRequiredViewAsType(source, R.id.login, "field 'mLoginButton'", Button.class);
    target.mRegisterView = Utils.findRequiredViewAsType(source, R.id.register, "field 'mRegisterView'", Button.class);
    target.mTrialView = Utils.findRequiredViewAsType(source, R.id.trial, "field 'mTrialView'", Button.class);
    target.mQQView = Utils.findRequiredViewAsType(source, R.id.login_qq, "field 'mQQView'", ImageView.class);
    target.mWeixinView = Utils.findRequiredViewAsType(source, R.id.login_weixin, "field 'mWeixinView'", ImageView.class);
    target.mWeiboView = Utils.findRequiredViewAsType(source, R.id.login_weibo, "field 'mWeiboView'", ImageView.class);
    target.mVersionView = Utils.findRequiredViewAsType(source, R.id.version, "field 'mVersionView'", TextView.class);
  }

  /**
   * Nulls every bound field so the activity no longer holds its views after unbinding.
   */
  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second call finds target already null and throws, so a binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUserIconView = null;
    target.mWaveView = null;
    target.mErrorMessageView = null;
    target.mResetPasswordView = null;
    target.mUsernameView = null;
    target.mUsernameClearView = null;
    target.mPasswordView = null;
    target.mPasswordClearView = null;
    target.mLoginButton = null;
    target.mRegisterView = null;
    target.mTrialView = null;
    target.mQQView = null;
    target.mWeixinView = null;
    target.mWeiboView = null;
    target.mVersionView = null;
  }
}
