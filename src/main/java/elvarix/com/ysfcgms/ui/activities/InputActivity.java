/*
 * Edits one profile field: the caller passes the field name as the title extra, the user types a
 * value, and pressing back sends it to the server and returns it. onBackPressed builds a
 * UserProfile holding only the user id and that field, posts it through ZionHttpClient, then
 * finishes with the key and value as the result.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elvarix.com.ysfcgms.R;
import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.ZionActivity;
import elvarix.com.ysfcgms.entities.UserProfile;
import elvarix.com.ysfcgms.entities.httpEntities.UpdateUserInfoHttpExchangeDownEntity;
import elvarix.com.ysfcgms.entities.httpEntities.UpdateUserInfoHttpExchangeUpEntity;
import elvarix.com.ysfcgms.service.ZionHttpClient;

public class InputActivity extends ZionActivity{
  /**
   * These key names are shared with callers: TITLE_TAG carries the field name in and back, and
   * VALUE_TAG carries the entered text, which HomeActivity reads from the result.
   */
  public static String TITLE_TAG="title";
  public static String VALUE_TAG="value";
  public String mKey;

  @BindView(R.id.home_title) TextView mTitleView;
  @BindView(R.id.content) EditText mContentView;

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_input);
    ButterKnife.bind(this);
    // The title string doubles as the JSON key, so it must match a UserProfile field name as Gson
    // sees it for the value to reach the server.
    mKey = getIntent().getStringExtra(TITLE_TAG);
    mTitleView.setText(mKey);
  }

  @Override
  public void onBackPressed(){
    JSONObject json     = new JSONObject();
    try {
      json.put(UserProfile.user_id_tag, AppConfigUtil.getUSERPROFILE().getUser_id());
      json.put(mKey,mContentView.getText().toString().trim());
    } catch ( JSONException e ) {
      e.printStackTrace();
    }
    // Gson fills only the fields whose names match; a key that matches none is dropped, and the
    // update then carries just the user id.
    UserProfile up = AppConfigUtil.getGson().fromJson(json.toString(), UserProfile.class);
    AppConfigUtil.log_d("_wy","修改个人信息：" + AppConfigUtil.getGson().toJson(up));

    // 调用接口
    ZionHttpClient client= new ZionHttpClient();
    // enqueue is asynchronous. The activity finishes without waiting, so the returned result does
    // not depend on the server's answer; a failed or refused update is told by a toast.
    client.getLoginService()
            .updateUserInfo(new UpdateUserInfoHttpExchangeUpEntity(UUID.randomUUID().toString(), ZionHttpClient.UPDATE_USER_INFO, AppConfigUtil.getVersion(),
                    AppConfigUtil.getUSERPROFILE().getToken(),
                    up))
            .enqueue(new Callback<UpdateUserInfoHttpExchangeDownEntity>() {
              @Override
              public void onResponse( Call<UpdateUserInfoHttpExchangeDownEntity> call, Response<UpdateUserInfoHttpExchangeDownEntity> response ) {
                AppConfigUtil.log_d("_wy","修改个人信息 返回");
                if ( response.isSuccessful() ) {
                  UpdateUserInfoHttpExchangeDownEntity res = response.body();
                  if(res.getSuccess()){
                    AppConfigUtil.log_d("_wy",AppConfigUtil.getGson().toJson(res));
                    return;
                  }
                }
                // A non-2xx status and a body whose success is false both end here, reusing
                // onFailure with a null throwable, which only shows a toast.
                onFailure(call, null);
              }

              @Override
              public void onFailure( Call<UpdateUserInfoHttpExchangeDownEntity> call, Throwable t ) {
                Toast.makeText(InputActivity.this, "上传失败，请稍后再试", Toast.LENGTH_SHORT).show();
              }
            });

    Intent intent = new Intent();
    intent.putExtra(TITLE_TAG, mKey);
    intent.putExtra(VALUE_TAG, mContentView.getText().toString().trim());
    AppConfigUtil.log_d("_wy","InputActivity.finish()" + intent.getExtras());
    // setResult must come before finish for the caller to receive the result; back is handled
    // entirely here, and the default handler is never called.
    setResult(Activity.RESULT_OK, intent);
    this.finish();
  }
}
