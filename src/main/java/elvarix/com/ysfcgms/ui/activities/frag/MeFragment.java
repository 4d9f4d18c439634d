/*
 * Builds the account tab from the stored user profile and routes taps on its rows to other
 * screens. onCreateView binds the views with ButterKnife and gives every clickable area one shared
 * listener, which switches on the view id. setWidgetValues fills in the names, photo and device
 * state from AppConfigUtil, and it runs both in onStart and whenever the fragment is shown again
 * after being hidden. Logging out notifies the server in the background, sets the local logout
 * state and restarts at LoginActivity in a fresh task.
 */
package elvarix.com.ysfcgms.ui.activities.frag;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elvarix.com.ysfcgms.R;
import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.entities.UserProfile;
import elvarix.com.ysfcgms.entities.device.MoniteringRecord;
import elvarix.com.ysfcgms.entities.httpEntities.HttpExchangeEntityBase;
import elvarix.com.ysfcgms.entities.httpEntities.LogOutHttpExchangeEntity;
import elvarix.com.ysfcgms.service.ZionHttpClient;
import elvarix.com.ysfcgms.ui.activities.AboutUsActivity;
import elvarix.com.ysfcgms.ui.activities.ExamineListActivity;
import elvarix.com.ysfcgms.ui.activities.GetLibreDataActivity;
import elvarix.com.ysfcgms.ui.activities.InputActivity;
import elvarix.com.ysfcgms.ui.activities.LoginActivity;
import elvarix.com.ysfcgms.ui.activities.MedicinePlanActivity;
import elvarix.com.ysfcgms.ui.activities.MyEquipmentActivity;
import elvarix.com.ysfcgms.ui.activities.OgmListActivity;
import elvarix.com.ysfcgms.ui.activities.UserInfoActivity;
import elvarix.com.ysfcgms.ui.activities.ZionDeviceScanActivity;
import elvarix.com.ysfcgms.ui.activities.glucoseCriteria.GlucoseCriteriaActivity;

/**
 * The "我" tab: the user's avatar, names and device state, one row per screen of the account, and
 * the logout button.
 */
public class MeFragment extends Fragment {
  /**
   * Request code for the password input screen, used to recognise its result.
   */
  private static final int INPUT_PASSWORD = 1;
  @BindView(R.id.icon_area) View mIconAreaView;
  @BindView(R.id.icon) ImageView mIconView;
  @BindView(R.id.name) TextView mNameView;
  @BindView(R.id.username) TextView mUserNameView;
  @BindView(R.id.username_password_area) View mUsernamePasswordView;
  @BindView(R.id.device_brief_area) View mDeviceAreaView;
  @BindView(R.id.device_brief) TextView mDeviceBriefView;
  @BindView(R.id.device_connect) TextView mDeviceConnectionView;
  @BindView(R.id.get_libre_area) View mGetLibreDataAreaView;
  @BindView(R.id.ogm_area) View mOGMAreaView;
  @BindView(R.id.diabete_goal_area) View mDiabeteGoalAreaView;
  @BindView(R.id.medicine_plan_area) View mMedicinePlanArea;
  @BindView(R.id.examine_area) View mExamineArea;
  @BindView(R.id.other_equipment_area) View mOtherEquipmentArea;
  @BindView(R.id.about_us_area) View mAboutUsArea;
  @BindView(R.id.logout) Button mLogOutView;

  /**
   * One listener serves every area; a view given this listener whose id has no case here does
   * nothing.
   */
  private View.OnClickListener mOnClickListener = new View.OnClickListener() {
    @Override
    public void onClick( View v ) {
      switch ( v.getId() ) {
        case R.id.icon_area:
          startActivity(new Intent(getContext(), UserInfoActivity.class));
          break;
        case R.id.username_password_area:
          // HomeActivity.onActivityResult receives the new value.
          startActivityForResult(new Intent(getContext(), InputActivity.class).putExtra(InputActivity.TITLE_TAG, UserProfile.password_tag), INPUT_PASSWORD);
          break;
        case R.id.device_brief_area:
          startActivity(new Intent(getContext(), ZionDeviceScanActivity.class));
          break;
        case R.id.get_libre_area:
          startActivity(new Intent(getContext(), GetLibreDataActivity.class).putExtra(GetLibreDataActivity.IS_COME_FROM_HOME, true));
          break;
        case R.id.ogm_area:
          startActivity(new Intent(getContext(), OgmListActivity.class));
          break;
        case R.id.diabete_goal_area:
          startActivity(new Intent(getContext(), GlucoseCriteriaActivity.class));
          break;
        case R.id.medicine_plan_area:
          startActivity(new Intent(getContext(), MedicinePlanActivity.class));
          break;
        case R.id.examine_area:
          startActivity(new Intent(getContext(), ExamineListActivity.class));
          break;
        case R.id.other_equipment_area:
          startActivity(new Intent(getContext(), MyEquipmentActivity.class));
          break;
        case R.id.about_us_area:
          startActivity(new Intent(getContext(), AboutUsActivity.class));
          break;
        case R.id.logout:
          logout();
          break;
      }
    }
  };

  public MeFragment() {
  }

  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
    View view = inflater.inflate(R.layout.fragment_me, container, false);
    // Binding must come before the listeners are attached, since the @BindView fields stay null
    // until then.
    ButterKnife.bind(this, view);
    mIconAreaView.setOnClickListener(mOnClickListener);
    mUsernamePasswordView.setOnClickListener(mOnClickListener);
    mDeviceAreaView.setOnClickListener(mOnClickListener);
    mGetLibreDataAreaView.setOnClickListener(mOnClickListener);
    mOGMAreaView.setOnClickListener(mOnClickListener);
    mDiabeteGoalAreaView.setOnClickListener(mOnClickListener);
    mMedicinePlanArea.setOnClickListener(mOnClickListener);
    mExamineArea.setOnClickListener(mOnClickListener);
    mOtherEquipmentArea.setOnClickListener(mOnClickListener);
    mAboutUsArea.setOnClickListener(mOnClickListener);
    mLogOutView.setOnClickListener(mOnClickListener);
    return view;
  }

  /**
   * The profile may have been edited and the device bound or unbound on another screen, so the
   * values are read again each time the tab comes back.
   */
  @Override
  public void onStart() {
    super.onStart();
    setWidgetValues();
  }

  @Override
  public void onHiddenChanged( boolean hidden ) {
    super.onHiddenChanged(hidden);
    // Hiding and showing through a FragmentManager does not restart the fragment, so onStart alone
    // would leave stale values when the tabs switch.
    if (!hidden)
      setWidgetValues();
  }

  private void setWidgetValues() {
    // The photo is a local file path. Picasso scales it to the view with fit() and falls back to
    // the default icon if the file cannot be loaded, while an empty path sets the default icon
    // directly.
    if (!TextUtils.isEmpty(AppConfigUtil.getUSERPROFILE().getPhoto()))
      Picasso.with(getContext()).load(new File(AppConfigUtil.getUSERPROFILE().getPhoto())).error(R.mipmap.icon_default).fit().into(mIconView);
    else
      mIconView.setImageResource(R.mipmap.icon_default);
    mNameView.setText(AppConfigUtil.getUSERPROFILE().getMembername());
    // A WeChat account may have no phone login; then the account row is hidden.
    if (TextUtils.isEmpty(AppConfigUtil.getUSERPROFILE().getUsername())) {
      mUsernamePasswordView.setVisibility(View.GONE);
    } else {
      mUsernamePasswordView.setVisibility(View.VISIBLE);
      mUserNameView.setText(AppConfigUtil.getUSERPROFILE().getUsername());
    }
    // No current record means no device is worn, and the second label then invites binding one;
    // with a record, the label shows AppConfigUtil's linked flag.
    MoniteringRecord record = AppConfigUtil.getUSERPROFILE().getCurrentMorteringRecord();
    if (record == null) {
      mDeviceBriefView.setText("未佩戴设备");
      mDeviceConnectionView.setText("绑定设备");
    } else {
      mDeviceBriefView.setText("发射器 " + record.getEmmitName());
      mDeviceConnectionView.setText(AppConfigUtil.getIsDeviceLinked() ? "已连接" : "未连接");
    }
  }

  /**
   * The server is told of the logout, but the local logout does not wait for its answer.
   */
  private void logout() {
    // The entity is built first, so it captures the token and user id before the local logout
    // state is set below.
    LogOutHttpExchangeEntity entity = new LogOutHttpExchangeEntity(UUID.randomUUID().toString(), 0, AppConfigUtil.getVersion(),
            AppConfigUtil.getUSERPROFILE().getToken(), AppConfigUtil.getUSERPROFILE().getUser_id());
    // The callbacks only log, so the user is logged out locally whether the server call succeeds
    // or fails.
    new ZionHttpClient().getLoginService().logOut(entity).enqueue(new Callback<HttpExchangeEntityBase>() {
      @Override
      public void onResponse( Call<HttpExchangeEntityBase> call, Response<HttpExchangeEntityBase> response ) {
        AppConfigUtil.log_d("_wy", "退出登录 返回 " + response.isSuccessful());
      }

      @Override
      public void onFailure( Call<HttpExchangeEntityBase> call, Throwable t ) {
        AppConfigUtil.log_d("_wy", "退出登录 onFailure() " + t.getMessage());
      }
    });
    AppConfigUtil.setLogOutStatus();
    Intent intent = new Intent(getContext(), LoginActivity.class);
    // CLEAR_TASK takes effect only together with NEW_TASK; the pair empties the back stack, so
    // Back from LoginActivity cannot return to the signed-in screens.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }

  /**
   * Implemented by the activity that holds this fragment (HomeActivity).
   */
  public interface OnFragmentInteractionListener {
    void onFragmentInteraction( Uri uri );
  }
}
