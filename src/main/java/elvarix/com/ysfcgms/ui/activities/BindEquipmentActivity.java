/*
 * Shows one equipment type in one of two modes, chosen by an intent flag: an info view with an
 * unbind action for a bound device, or an entry form that binds a typed serial number. The
 * equipment type arrives as JSON in the intent and is decoded in initData. initWidgets and
 * setWidgetValue then read it, so onCreate must call the three in that order. One click listener
 * routes the back, bind, unbind and purchase-call controls by view id. Bind and unbind post an
 * EquipmentTypeEntity through EquipmentService and close the screen on success; on failure they
 * show a toast and re-enable the controls.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elvarix.com.ysfcgms.R;
import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.ZionActivity;
import elvarix.com.ysfcgms.entities.EquipmentType;
import elvarix.com.ysfcgms.entities.httpEntities.EquipmentTypeEntity;
import elvarix.com.ysfcgms.entities.httpEntities.HttpExchangeEntityBase;
import elvarix.com.ysfcgms.service.EquipmentService;
import elvarix.com.ysfcgms.service.ZionHttpClient;
import elvarix.com.ysfcgms.ui.widgets.UiHelper;

public class BindEquipmentActivity extends ZionActivity {

    /**
     * Intent extra keys: the first holds an EquipmentType serialized as JSON, the second a boolean
     * that selects the bound-device view.
     */
    public static final String EQUIPMENTTYPEPASSEDIN = "equipment_type_passed_in";
    public static final String ISBINDED = "is_the_equipment_binded";
    /**
     * Read once in initData; false, the default when the extra is absent, selects the binding
     * form.
     */
    private boolean mIsEquipmentBinded = false;
    /**
     * Holds the last non-empty serial number the user submitted for binding.
     */
    private String mSerial_no;
    private EquipmentType mEquipmentType;

    @BindView(R.id.title_left)
    View mCancelView;
    @BindView(R.id.home_title)
    TextView mTitleView;
    @BindView(R.id.home_title_right_text)
    TextView mUnbindView;
    @BindView(R.id.binded_area)
    View mBindedArea;
    @BindView(R.id.binded_area_title)
    TextView mBindedAreaTitleView;
    @BindView(R.id.binded_area_serial_no)
    TextView mBindedAreaSerialNoView;
    @BindView(R.id.binded_area_expire_at)
    TextView mBindedAreaExpireView;
    @BindView(R.id.binded_area_record_num)
    TextView mBindedAreatRecordNum;

    @BindView(R.id.binding_area)
    View mBindingArea;
    @BindView(R.id.binding_device_title)
    TextView mBindingDeviceTitleView;
    @BindView(R.id.binding_sn_position)
    EditText mSNNumView;
    @BindView(R.id.binding_bind_button)
    Button mBindView;
    @BindView(R.id.binding_get_equipment_button)
    View mGetEquipmentView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_equipment);
        ButterKnife.bind(this);
        initData();
        initWidgets();
        setWidgetValue();
    }

    private void initData(){
        mIsEquipmentBinded = getIntent().getBooleanExtra(ISBINDED, false);
        // Every later step dereferences mEquipmentType, so the extra must hold a JSON object that
        // Gson can map onto EquipmentType.
        mEquipmentType = new Gson().fromJson(getIntent().getStringExtra(EQUIPMENTTYPEPASSEDIN), EquipmentType.class);
        AppConfigUtil.log_d("wy", new Gson().toJson(mEquipmentType));
    }

    private void initWidgets(){
        if(mIsEquipmentBinded) {
            mTitleView.setText("设备信息");
            mUnbindView.setText("解绑");
            mUnbindView.setVisibility(View.VISIBLE);
            mBindedArea.setVisibility(View.VISIBLE);
            mBindingArea.setVisibility(View.GONE);
        } else {
            mTitleView.setText("绑定设备");
            mUnbindView.setVisibility(View.GONE);
            mBindedArea.setVisibility(View.GONE);
            mBindingArea.setVisibility(View.VISIBLE);
        }
        // The expiry label is hidden in both modes but keeps its layout space, since INVISIBLE,
        // unlike GONE, still takes room.
        mBindedAreaExpireView.setVisibility(View.INVISIBLE);
        // All four controls share mOnClickListener, which the field initializer has already built
        // before onCreate runs.
        mUnbindView.setOnClickListener(mOnClickListener);
        mCancelView.setOnClickListener(mOnClickListener);
        mBindView.setOnClickListener(mOnClickListener);
        mGetEquipmentView.setOnClickListener(mOnClickListener);
    }

    private void setWidgetValue() {
        if(mIsEquipmentBinded) {
            // Bound mode shows the product type, the serial number and the counter; the
            // empty-string concatenation turns the counter into text, so an unset counter prints
            // as "null".
            mBindedAreaTitleView.setText(mEquipmentType.getProduct_type());
            mBindedAreaSerialNoView.setText("设备编号: " + mEquipmentType.getSerial_no());
            mBindedAreatRecordNum.setText(mEquipmentType.getCounter()+"");
        } else {
            mBindingDeviceTitleView.setText(mEquipmentType.getProduct_type());
            // The input hint falls back to a fixed prompt when the type has no instruction text.
            mSNNumView.setHint(mEquipmentType.getInstruction()!=null?mEquipmentType.getInstruction():"请输入产品序列号");
        }

        if(mEquipmentType.getImg_src() != null){
            // At most five images are shown, one per id in mImgViewIDs: with seven URLs only the
            // first five load, and with two only img0 and img1 are made visible.
            for(int i = 0; i < mEquipmentType.getImg_src().size() && i < mImgViewIDs.length; i++){
                ImageView imageView = (ImageView) findViewById(mImgViewIDs[i]);
                imageView.setVisibility(View.VISIBLE);
                Picasso.with(this)
                        .load(mEquipmentType.getImg_src().get(i).getUrl())
                        .resize(AppConfigUtil.getDisplayWidthPixel(), (int)(AppConfigUtil.getDisplayWidthPixel()*2.375))
                        .into(imageView);
            }
        }
    }

    /**
     * Image view ids filled in order by setWidgetValue; the array length caps how many images
     * appear.
     */
    private int[] mImgViewIDs = new int[]{
            R.id.img0, R.id.img1, R.id.img2, R.id.img3, R.id.img4
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks on ids not listed here are ignored.
            switch (v.getId()){
                case R.id.title_left:
                    cancel();
                    break;
                case R.id.binding_bind_button:
                    tryToBindEquipment();
                    break;
                case R.id.home_title_right_text:
                    unbindEquimpent();
                    break;
                case R.id.binding_get_equipment_button:
                    dial();
                    break;
            }
        }
    };

    private void cancel(){
        this.finish();
    }

    private void unbindEquimpent(){
        // Disabling the unbind control blocks a second request while one is in flight; any failure
        // re-enables it, and on success the screen closes instead.
        mUnbindView.setEnabled(false);
        EquipmentService equipmentService = new ZionHttpClient().getEquipmentService();
        // The payload carries only the device id and the serial number; counter and status are set
        // to null explicitly.
        EquipmentType up = new EquipmentType();
        up.setDevice_id(mEquipmentType.getDevice_id());
        up.setSerial_no(mEquipmentType.getSerial_no());
        up.setCounter(null);
        up.setStatus(null);
        // The entity wraps a random request id, a fixed 0, the app version, the session token and
        // the payload.
        EquipmentTypeEntity entity = new EquipmentTypeEntity(UUID.randomUUID().toString(), 0, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), up);
        AppConfigUtil.log_d("wy", "解除绑定 up = " + AppConfigUtil.getGson().toJson(up));
        equipmentService.unbindDevice(entity).enqueue(new Callback<HttpExchangeEntityBase>() {
            @Override
            public void onResponse(Call<HttpExchangeEntityBase> call, Response<HttpExchangeEntityBase> response) {
                if(response.isSuccessful() && response.body().getSuccess()){
                    AppConfigUtil.log_d("wy", "解除绑定 成功 = " + AppConfigUtil.getGson().toJson(response.body()));
                    Toast.makeText(BindEquipmentActivity.this,"解除绑定成功", Toast.LENGTH_SHORT).show();
                    BindEquipmentActivity.this.cancel();
                }else{
                    // When the HTTP call succeeded but the body reports failure, the server's
                    // error description is logged; for a failed HTTP status the log shows false
                    // instead.
                    AppConfigUtil.log_d("wy", "解除绑定 失败 = "+(response.isSuccessful()?response.body().getError().getDescription():false));
                    Toast.makeText(BindEquipmentActivity.this,"解除绑定失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    mUnbindView.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<HttpExchangeEntityBase> call, Throwable t) {
                AppConfigUtil.log_d("wy", "解除绑定 onFailure = " + t.getMessage());
                Toast.makeText(BindEquipmentActivity.this,"解除绑定失败，请稍后重试", Toast.LENGTH_SHORT).show();
                mUnbindView.setEnabled(true);
            }
        });
    }

    private void tryToBindEquipment(){
        // The bind button is disabled first so that repeated taps cannot send duplicate requests;
        // every path that does not close the screen re-enables it.
        mBindView.setEnabled(false);
        // trim makes whitespace-only input count as empty, which takes the else branch and shows
        // the prompt toast.
        String input = mSNNumView.getText().toString().trim();
        if(input != null && input.length() > 0){
            mSNNumView.setEnabled(false);
            mSerial_no = input;
            // The shared mEquipmentType gets the serial before the request is sent and keeps it
            // even if binding fails.
            mEquipmentType.setSerial_no(mSerial_no);
            EquipmentType up = new EquipmentType();
            // Binding sends the device type id with the serial, whereas unbinding sends the device
            // id.
            up.setDevice_type_id(mEquipmentType.getDevice_type_id());
            up.setSerial_no(mEquipmentType.getSerial_no());
            up.setCounter(null);
            up.setStatus(null);

            EquipmentService equipmentService = new ZionHttpClient().getEquipmentService();
            EquipmentTypeEntity entity = new EquipmentTypeEntity(UUID.randomUUID().toString(), 0, AppConfigUtil.getVersion(), AppConfigUtil.getUSERPROFILE().getToken(), up);
            AppConfigUtil.log_d("wy", "绑定设备 up = " + AppConfigUtil.getGson().toJson(up));
            equipmentService.bindDevice(entity).enqueue(new Callback<HttpExchangeEntityBase>() {
                @Override
                public void onResponse(Call<HttpExchangeEntityBase> call, Response<HttpExchangeEntityBase> response) {
                    if(response.isSuccessful() && response.body().getSuccess()){
                        AppConfigUtil.log_d("wy", "绑定设备 成功 = " + AppConfigUtil.getGson().toJson(response.body()));
                        Toast.makeText(BindEquipmentActivity.this,"绑定成功", Toast.LENGTH_SHORT).show();
                        BindEquipmentActivity.this.cancel();
                    }else{
                        AppConfigUtil.log_d("wy", "绑定设备 失败 = "+(response.isSuccessful()?response.body().getError().getDescription():false));
                        Toast.makeText(BindEquipmentActivity.this,"绑定失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        // Both the serial field and the button are unlocked again so the user can
                        // correct the number and retry.
                        mSNNumView.setEnabled(true);
                        mBindView.setEnabled(true);
                    }
                }

                @Override
                public void onFailure(Call<HttpExchangeEntityBase> call, Throwable t) {
                    AppConfigUtil.log_d("wy", "绑定设备 onFailure = " + t.getMessage());
                    Toast.makeText(BindEquipmentActivity.this,"绑定失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    mSNNumView.setEnabled(true);
                    mBindView.setEnabled(true);
                }
            });
        } else {
            Toast.makeText(this, "请输入产品序列号",Toast.LENGTH_SHORT).show();
            mBindView.setEnabled(true);
        }
    }

    private void dial(){
        // The service phone number is shown in a confirmation dialog; confirming places a direct
        // call through ACTION_CALL, which needs the CALL_PHONE runtime permission.
        UiHelper.showYesNoChooseDialog(this, "购买请拨打"+mEquipmentType.getService_phone(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without the CALL_PHONE permission, confirming the dialog asks for it;
                        // once it is granted, the next confirm makes the call.
                        if (ActivityCompat.checkSelfPermission(BindEquipmentActivity.this, android.Manifest.permission.CALL_PHONE)
                                == PackageManager.PERMISSION_GRANTED) {
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            // The phone number goes into the tel: URI unchanged.
                            callIntent.setData(Uri.parse("tel:" + mEquipmentType.getService_phone()));
                            startActivity(callIntent);
                        } else {
                            ActivityCompat.requestPermissions(BindEquipmentActivity.this, new String[]{android.Manifest.permission.CALL_PHONE}, 0);
                        }
                    }
                }, null);
    }
}
