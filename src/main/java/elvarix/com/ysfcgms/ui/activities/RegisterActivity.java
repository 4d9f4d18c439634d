package elvarix.com.ysfcgms.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import elvarix.com.ysfcgms.R;
import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.ZionActivity;
import elvarix.com.ysfcgms.presenters.RegisterPresenter;
import elvarix.com.ysfcgms.presenters.RegisterPresenterImpl;
import elvarix.com.ysfcgms.ui.views.RegisterView;

/**
 * Registration with an SMS code. The presenter drives the steps: request the code, verify it,
 * register, then log in with the same phone and password.
 */
public class RegisterActivity extends ZionActivity implements RegisterView {
  /**
   * ButterKnife fills these fields in onCreate; they stay null until then.
   */
  @BindView(R.id.title_left) View mTitleLeftView;
  @BindView(R.id.home_title) TextView mTitleView;
  @BindView(R.id.error_message) TextView mErrorMessageView;
  @BindView(R.id.username) EditText mUsernameView;
  @BindView(R.id.vcode) EditText mVCodeView;
  @BindView(R.id.require_vcode) Button mRequireVCodeView;
  @BindView(R.id.password) EditText mPasswordView;
  @BindView(R.id.user_agreement) CheckBox mUserAgreementView;
  @BindView(R.id.register) Button mRegisterView;

  private RegisterPresenter mPresenter;
  /**
   * Counts down the wait before another code may be requested.
   */
  private CountDownTimer mVCodeTimer;

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_register);
    ButterKnife.bind(this);
    mPresenter = new RegisterPresenterImpl(this);
    mTitleView.setText("注册");
    mTitleLeftView.setVisibility(View.VISIBLE);
    mTitleLeftView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick( View v ) {
        finish();
      }
    });
    mRequireVCodeView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick( View v ) {
        // Clears any earlier message, so an old error does not sit beside the result of this
        // attempt.
        showMsg("");
        mPresenter.requireVCode();
      }
    });
    mRegisterView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick( View v ) {
        showMsg("");
        // Restores the button label before the presenter starts, replacing any progress label left
        // by an earlier attempt.
        initRegister();
        mPresenter.Register();
      }
    });
    showMsg("");
    initRequireVCode();
    initRegister();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The timer would otherwise keep ticking after the screen is gone and write to its button. It
    // is null until the first successful code request.
    if (mVCodeTimer != null)
      mVCodeTimer.cancel();
  }

  @Override
  public void showMsg( String msg ) {
    mErrorMessageView.setText(msg);
  }

  @Override
  public String getUsername() {
    // Trimmed, so leading or trailing spaces typed by the user never reach the presenter.
    return mUsernameView.getText().toString().trim();
  }

  @Override
  public String getPassword() {
    return mPasswordView.getText().toString().trim();
  }

  @Override
  public String getVCode() {
    return mVCodeView.getText().toString().trim();
  }

  @Override
  public void clearPassword() {
    mPasswordView.setText("");
  }

  @Override
  public void clearUsername() {
    mUsernameView.setText("");
  }

  @Override
  public void clearVCode() {
    mVCodeView.setText("");
  }

  @Override
  public void initRequireVCode() {
    // Stops a running countdown so its later ticks or onFinish cannot overwrite the label restored
    // here.
    if (mVCodeTimer != null)
      mVCodeTimer.cancel();
    mRequireVCodeView.setEnabled(true);
    mRequireVCodeView.setText("获取验证码");
  }

  @Override
  public void requiringVCode() {
    mRequireVCodeView.setText("正在获取");
  }

  @Override
  public void requireVCodeFail() {
    initRequireVCode();
  }

  /**
   * A new code can be asked for again after 60 seconds. Only this wait disables the button, so a
   * request lost on the network can be tried again at once.
   */
  @Override
  public void requireVCodeSuccess() {
    showMsg("请求验证码成功！");
    mRequireVCodeView.setEnabled(false);
    // 60 000 ms in steps of 1000 ms. The label uses integer division, so 59 999 ms left shows 59.
    // The button stays disabled until onFinish re-enables it through initRequireVCode.
    mVCodeTimer = new CountDownTimer(60 * 1000L, 1000L) {
      @Override
      public void onTick( long millisUntilFinished ) {
        mRequireVCodeView.setText(millisUntilFinished / 1000 + "秒后重发");
      }

      @Override
      public void onFinish() {
        initRequireVCode();
      }
    }.start();
  }

  @Override
  public void verifyingVCode() {
    mRegisterView.setText("正在验证");
  }

  @Override
  public void verifyVCodeFail() {
    initRegister();
  }

  @Override
  public void verifyVCodeSuccess() {
    registering();
  }

  @Override
  public void initRegister() {
    mRegisterView.setText("注册");
  }

  @Override
  public void registering() {
    mRegisterView.setText("正在注册");
  }

  /**
   * A registered user is logged in straight away with the phone and password just entered.
   */
  @Override
  public void registerSuccess() {
    showMsg("注册成功，正在登录");
    mPresenter.login();
  }

  @Override
  public void registerFail() {
    initRegister();
  }

  @Override
  public void initVerifyVCode() {
    initRegister();
  }

  /**
   * Same ending as a password login: the model has stored the new profile, so its id becomes the
   * last user and the post-login sync starts in a new task.
   */
  @Override
  public void loginSuccess() {
    AppConfigUtil.log_d("_wy", "RegisterActivity.loginSuccess()");
    // getUSERPROFILE must already hold the newly stored profile here, or the previous user's id
    // would be recorded.
    AppConfigUtil.setmPreUserId(AppConfigUtil.getUSERPROFILE().getUser_id());
    AppConfigUtil.setIsLogedIn();
    Intent intent = new Intent(this, PostLoginActivity.class);
    // CLEAR_TASK takes effect only together with NEW_TASK. Together they remove this and every
    // earlier screen, so Back does not lead back to registration.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }

  @Override
  public boolean getUserAgreementCheckStatus() {
    return mUserAgreementView.isChecked();
  }
}
