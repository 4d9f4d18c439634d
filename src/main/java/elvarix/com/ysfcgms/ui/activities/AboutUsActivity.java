/*
 * Shows a screen with a title bar, an image and a version label, and wires up three gestures. The
 * left title control closes the screen. A long press on the image offers to save a bundled bitmap
 * to a picture file. A tap on the title uploads the error log file as a multipart request and
 * deletes it once the server confirms success. The widget fields are filled by ButterKnife in
 * onCreate, so initWidgets must run after binding.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elvarix.com.ysfcgms.R;
import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.Utils.FileUtil;
import elvarix.com.ysfcgms.ZionActivity;
import elvarix.com.ysfcgms.entities.httpEntities.HttpExchangeEntityBase;
import elvarix.com.ysfcgms.service.ZionHttpClient;

public class AboutUsActivity extends ZionActivity {

    @BindView(R.id.title_left)
    View mCancelView;
    @BindView(R.id.home_title)
    TextView mTitleView;
    @BindView(R.id.about_us_content)
    TextView mAboutUsContentView;
    @BindView(R.id.service_zbar)
    ImageView mServiceZBarView;
    @BindView(R.id.version)
    TextView mVersionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // The layout must be set before ButterKnife.bind, which looks up each @BindView id in it;
        // initWidgets then relies on those fields being non-null.
        ButterKnife.bind(this);
        initWidgets();
    }

    private void initWidgets(){
        mTitleView.setText(getString(R.string.about_us));
        // The shared title bar's left control is shown and used as a back button that only
        // finishes this activity.
        mCancelView.setVisibility(View.VISIBLE);
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mServiceZBarView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // A long press opens a cancelable, untitled dialog whose only button saves;
                // dismissing it does nothing.
                new AlertDialog.Builder(AboutUsActivity.this)
                        .setCancelable(true)
                        .setTitle(null)
                        .setPositiveButton("保存在本地", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The image saved is the bundled mipmap resource, not whatever the
                                // view currently draws, and the target file name comes from a
                                // string resource through FileUtil.
                                Bitmap saveBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.wx_service_bar_o);
                                File savedFile = FileUtil.generateNamedPicFile(getResources().getString(R.string.wx_bar_name_o));

                                // If the stream cannot be opened or written, the error is printed
                                // and a toast tells the user; a failed write leaves the stream
                                // unclosed.
                                try {
                                    FileOutputStream fos = new FileOutputStream(savedFile);
                                    // PNG is lossless, so the quality value 100 has no effect and
                                    // the whole bitmap is written to the stream.
                                    saveBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                    fos.flush();
                                    fos.close();
                                }
                                catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    Toast.makeText(AboutUsActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                                }
                                catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(AboutUsActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .show();

                // Returning true consumes the long press, so no ordinary click is also delivered
                // for it.
                return true;
            }
        });

        mTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title sends the error log file named by FileUtil to the upload
                // endpoint; the debug lines record its path, URI and the MIME type the content
                // resolver reports.
                AppConfigUtil.log_d("wy", "fuch   ");

                File file = FileUtil.getErrorLogFileName();
                Uri fileUri = FileUtil.fromFile(file);
                AppConfigUtil.log_d("wy", "fuch   "+ file.getAbsolutePath() + " " + fileUri.toString() + " " + getContentResolver().getType(fileUri));

                try {
                    // The body is declared text/plain whatever the content resolver reports, and
                    // the multipart part is named "file" and carries the file's own name.
                    RequestBody requestFile =
                            RequestBody.create(MediaType.parse("text/plain"), file);

// MultipartBody.Part is used to send also the actual file name
                    MultipartBody.Part body =
                            MultipartBody.Part.createFormData("file", file.getName(), requestFile);

// add another part within the multipart request
                    RequestBody description =
                            RequestBody.create(
                                    MultipartBody.FORM, "hello, this is description speaking");

                    // Each upload carries a fresh random pid plus device, session token, app
                    // version and user id, all read from AppConfigUtil at tap time, so a user
                    // profile must already be present for getToken and getUser_id.
                    Map<String, String> params = new HashMap<>();
                    params.put("pid", UUID.randomUUID().toString());
                    params.put("device", "android");
                    params.put("token", AppConfigUtil.getUSERPROFILE().getToken());
                    params.put("version", AppConfigUtil.getVersion());
                    params.put("uid", AppConfigUtil.getUSERPROFILE().getUser_id());

                    // enqueue returns at once and the callbacks arrive later, so the tap handler
                    // does not wait for the upload.
                    new ZionHttpClient().uploadFile().upload(description, body, params)
                            .enqueue(new Callback<HttpExchangeEntityBase>() {
                                @Override
                                public void onResponse(Call<HttpExchangeEntityBase> call, Response<HttpExchangeEntityBase> response) {
                                    // The log is deleted only when the HTTP status is successful
                                    // and the response body also reports success, so a rejected or
                                    // failed upload leaves the file in place for a later tap.
                                    if(response.isSuccessful() && response.body().getSuccess()){
                                        FileUtil.deleteFile(file);
                                    }
                                }

                                @Override
                                public void onFailure(Call<HttpExchangeEntityBase> call, Throwable t) {
                                    // A network failure is only logged; the user sees no message
                                    // and the file is kept.
                                    Log.e("wy", "failure: " + t.getMessage());
                                }
                            });


                } catch (Throwable e){
                    // Any exception thrown while building or enqueueing the request is printed,
                    // and the tap ends there.
                    e.printStackTrace();
                }
            }
        });

        // The version label shows the same string that is sent as the version parameter of the
        // upload.
        mVersionView.setText(AppConfigUtil.getVersion());
    }
}
