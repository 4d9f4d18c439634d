/*
 * Runs a three-step sync screen for a monitoring device. It connects over Bluetooth, pulls any
 * glucose readings the phone is missing, then asks the Bluetooth service to calculate glucose, and
 * it ticks each step's icon as that step ends. Progress arrives two ways. A broadcast receiver,
 * registered in onCreate, handles connection, Bluetooth-off and calculation-complete actions.
 * EventBus messages, received only between onStart and onStop, carry the device's total count and
 * the pull progress, and a delayed Runnable on mHandler acts as the connection timeout that
 * restarts the service and closes the screen.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import elvarix.com.ysfcgms.R;
import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.ZionActivity;
import elvarix.com.ysfcgms.bluetooth.entities.RequestBean;
import elvarix.com.ysfcgms.entities.EBMessage;
import elvarix.com.ysfcgms.entities.device.MoniteringRecord;

public class SynWithDeviceActivity extends ZionActivity {
    /**
     * Intent extra key for a boolean. When true, calculation completion and a sync timeout stop
     * monitoring and return to HomeActivity, and Back opens HomeActivity instead of only
     * finishing.
     */
    public static final String ISDEALINGWITHTURNOFF = "ISDEALINGWITHTURNOFF";
    //界面组件
    @BindView(R.id.home_title)
    TextView mTitleView;
    @BindView(R.id.home_title_right_text)
    TextView mCancelView;

    /**
     * Each step row has a label, a tick image shown once the step is done and a spinner shown
     * while it runs. The setStartStepN methods and startStep3 always set all six visibilities
     * together, so no stale state carries over between steps.
     */
    @BindView(R.id.step_0)
    TextView mStep0TextView;
    @BindView(R.id.step_0_ok)
    ImageView mStep0okView;
    @BindView(R.id.step_0_progress)
    ProgressBar mStep0ProgressView;

    @BindView(R.id.step_1)
    TextView mStep1TextView;
    @BindView(R.id.step_1_ok)
    ImageView mStep1okView;
    @BindView(R.id.step_1_progress)
    ProgressBar mStep1ProgressView;

    @BindView(R.id.step_2)
    TextView mStep2TextView;
    @BindView(R.id.step_2_ok)
    ImageView mStep2okView;
    @BindView(R.id.step_2_progress)
    ProgressBar mStep2ProgressView;

    //状态控制
    private boolean mIsDealWithTurnOffDevice = false;

    //数据控制
    private int mCGCount = -1;

    /**
     * Only adapter STATE_OFF, GATT_DISCONNECTED, CONNECT_COMPLETED, STOP_MONITOR and
     * CALCULATION_COMPLETE do anything. The other registered actions fall through the negated
     * checks and are ignored.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_OFF) {
                    AppConfigUtil.setIsDeviceLinked(false);
                    // Queues the timeout runnable to run at once instead of waiting out its delay.
                    // That runnable toasts and restarts or starts the Bluetooth service, and this
                    // screen finishes right after queuing it.
                    mHandler.post(mHandlerCallbacks);
                    SynWithDeviceActivity.this.finish();
                }
            } else if (!"com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                    AppConfigUtil.setIsDeviceLinked(false);
                } else if (!"com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                    if ("com.example.bluetooth.le.ACTION_CONNECT_COMPLETED".equals(action)) { //连接完成
                        // Cancels the pending timeout so a late connection is not followed by a
                        // restart. Only when the service reports device version "2.5"
                        // (case-insensitive) is a request sent here, and the ACTION_ALL_COUNT
                        // message is what moves the screen into step 1.
                        mHandler.removeCallbacks(mHandlerCallbacks);
                        AppConfigUtil.setIsDeviceLinked(true);
                        if (AppConfigUtil.getBlueToothService().getDeviceVersion().equalsIgnoreCase("2.5")) {
                            getCurrentCGNum();
                        }
                    } else if ("com.example.bluetooth.le.ACTION_STOP_MONITOR".equals(action)) { //停止监测
                        AppConfigUtil.setIsDeviceLinked(false);
                        AppConfigUtil.getBlueToothService().stopMonitor();
                    } else if (!"com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                        if (!"com.example.bluetooth.le.ACTION_NEW_GLUCOSE".equals(action) && !"com.example.bluetooth.le.ACTION_NEW_VOLTAGE".equals(action)) {
                            // Calculation done: mark every step complete and close the screen, or
                            // shut down monitoring first in turn-off mode.
                            if ("com.example.bluetooth.le.ACTION_CALCULATION_COMPLETE".equals(action)) {//血糖计算完成
                                startStep3();
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syn_with_device);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 a runtime receiver must declare whether it is exported. Declaring it not
            // exported keeps other apps from delivering these actions to it.
            registerReceiver(this.mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.mGattUpdateReceiver, makeGattUpdateIntentFilter());
        }
        // Views must be bound before initWidgets and startStep0, which both touch them. The
        // receiver is already registered by this point, so it may fire only after binding because
        // delivery happens on the main thread after onCreate returns.
        ButterKnife.bind(this);
        initData();
        initWidgets();
        startStep0();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration matches onStop, so count, progress and timeout messages posted while the
        // screen is stopped are not handled here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOnebatchDataReady(EBMessage message) {
        // Every message content is parsed with Integer.parseInt, so non-numeric content throws
        // NumberFormatException from this handler.
        if (message.getKey().equalsIgnoreCase("com.example.bluetooth.le.ACTION_DATA_SUPPLEMENT")//拉取到一个数据
                ) {
            // For example, with mCGCount 120, a value of 119 leaves step 1 running and 120 closes
            // the dialog and shows step 2. While mCGCount is still -1, any non-negative value
            // passes.
            if (Integer.parseInt(message.getContent()) >= mCGCount) {
                setStartStep2Status();
            }
        } else if (message.getKey().equalsIgnoreCase("com.example.bluetooth.le.ACTION_DATA_BATCH_IN")) {
            setPullDataProgressBar(Integer.parseInt(message.getContent()));
        } else if (message.getKey().equalsIgnoreCase("com.example.bluetooth.le.ACTION_ALL_COUNT")) {
            // The total is stored before startStep1 so that getMissingNumber can compare it with
            // the readings already held.
            mCGCount = Integer.parseInt(message.getContent());
            setStartStep1Status();
            startStep1();
        } else if (message.getKey().equalsIgnoreCase("com.example.bluetooth.le.ACTION_CONNECTION_TIMESOUT")) {//如果数据发送无响应
            // In turn-off mode a timeout still closes out monitoring. Otherwise a retry hint is
            // shown and the screen closes.
            if (mIsDealWithTurnOffDevice) {
                stopMornitoring();
            } else {
                Toast.makeText(this, "请用磁铁靠近设备，并等到设备指示灯闪烁之后重新尝试", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if (message.getKey().equalsIgnoreCase("com.example.bluetooth.le.ACTION_WIRED_FAILURE")) {//有线连接失败
            Toast.makeText(this, "请用磁铁靠近设备，并等到设备指示灯闪烁之后重新尝试", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    //界面动作控制
    private void stopMornitoring() {
        // Ends monitoring in one of two ways. If the device is linked and the service exists, it
        // goes through the service. Otherwise the current record is closed locally with an end
        // time, set to post-monitoring, marked unsent and saved. Both paths upload records and
        // then open HomeActivity.
        AppConfigUtil.log_d("wy", "申请停止监测");
        if (AppConfigUtil.getIsDeviceLinked() && AppConfigUtil.getBlueToothService() != null) {
            AppConfigUtil.log_d("wy", "申请停止监测  连接");
            AppConfigUtil.getBlueToothService().stopMonitor();//设备已连接
            MoniteringRecord.uploadMonitorRecords();
        } else {  //设备未连接
            AppConfigUtil.log_d("wy", "申请停止监测， 未连接");
            MoniteringRecord moniteringRecord = AppConfigUtil.getUSERPROFILE().getCurrentMorteringRecord();
            moniteringRecord.setMorniterEndTime(System.currentTimeMillis());//监测记录结束
            moniteringRecord.setStatus(MoniteringRecord.STATUS_POSTMONITERING);
            moniteringRecord.setIsSend(false);
            moniteringRecord.saveToDb();
            MoniteringRecord.uploadMonitorRecords();
        }

        Intent rightIntent = new Intent(this, HomeActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK, so
        // HomeActivity starts as the only screen in a fresh task.
        rightIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        rightIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(rightIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Removing the timeout and cancelling the dialog
        // keep neither from firing or staying attached after the screen is gone.
        unregisterReceiver(this.mGattUpdateReceiver);
        mHandler.removeCallbacks(mHandlerCallbacks);
        closePullDataProgressBar();
    }

    private void initData() {
        // Defaults to false when the extra is absent, so the normal sync path applies.
        this.mIsDealWithTurnOffDevice = getIntent().getBooleanExtra(ISDEALINGWITHTURNOFF, false);
    }

    private void initWidgets() {
        mTitleView.setText("同步设备数据");
        mCancelView.setText(R.string.cancel);
        this.mCancelView.setVisibility(View.VISIBLE);


        mStep0TextView.setText("检查本机蓝牙");
        mStep1TextView.setText("同步设备数据");
        mStep2TextView.setText("校准血糖");

        // INVISIBLE keeps each view's space, so the rows do not shift when ticks or spinners
        // appear.
        mStep0okView.setVisibility(View.INVISIBLE);
        mStep0ProgressView.setVisibility(View.INVISIBLE);
        mStep1okView.setVisibility(View.INVISIBLE);
        mStep1ProgressView.setVisibility(View.INVISIBLE);
        mStep2okView.setVisibility(View.INVISIBLE);
        mStep2ProgressView.setVisibility(View.INVISIBLE);
    }

    private void setStartStep0Status() {
        mStep0okView.setVisibility(View.INVISIBLE);
        mStep0ProgressView.setVisibility(View.VISIBLE);
        mStep1okView.setVisibility(View.INVISIBLE);
        mStep1ProgressView.setVisibility(View.INVISIBLE);
        mStep2okView.setVisibility(View.INVISIBLE);
        mStep2ProgressView.setVisibility(View.INVISIBLE);
    }

    /**
     * Asks for a connection to the record's emitter and arms a 10 second timeout, which
     * CONNECT_COMPLETED cancels, and so does onDestroy once the screen has gone.
     */
    private void startStep0() {
        setStartStep0Status();
        if (startBlueTooth()) {
            AppConfigUtil.getBlueToothService().connect(AppConfigUtil.getBlueToothService().getmMoniteringRecord().getEmmitId());
        }
        // The timeout is posted whether or not connect was called.
        mHandler.postDelayed(this.mHandlerCallbacks, 10 * 1000);
    }

    /**
     * 重试连接
     */
    private void restartService() {
        // The new service start and finish run 300 ms later on mHandler, not straight after
        // stopSelf.
        AppConfigUtil.getBlueToothService().stopSelf();
        mHandler.postDelayed(new Runnable() {
            public void run() {
                AppConfigUtil.startBlueToothService(SynWithDeviceActivity.this);
                SynWithDeviceActivity.this.finish();
            }
        }, 300);
    }

    private boolean startBlueTooth() {
        // Returns false only when there is no adapter, and finishes the screen in that case. A
        // disabled adapter gets an enable() request, which is asynchronous, and still returns
        // true, so connect may be called while Bluetooth is still turning on.
        final BluetoothManager bluetoothManager = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE));
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return false;
        } else if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
        return true;
    }

    private void getCurrentCGNum() {
        AppConfigUtil.getBlueToothService().sendRequest(RequestBean.AC);

    }

    private void setStartStep1Status() {
        mStep0okView.setVisibility(View.VISIBLE);
        mStep0ProgressView.setVisibility(View.INVISIBLE);
        mStep1okView.setVisibility(View.INVISIBLE);
        mStep1ProgressView.setVisibility(View.VISIBLE);
        mStep2okView.setVisibility(View.INVISIBLE);
        mStep2ProgressView.setVisibility(View.INVISIBLE);
    }

    private void setStartStep2Status() {
        // Step 1 is over once step 2 shows, so any open pull dialog is closed first.
        closePullDataProgressBar();
        mStep0okView.setVisibility(View.VISIBLE);
        mStep0ProgressView.setVisibility(View.INVISIBLE);
        mStep1okView.setVisibility(View.VISIBLE);
        mStep1ProgressView.setVisibility(View.INVISIBLE);
        mStep2okView.setVisibility(View.INVISIBLE);
        mStep2ProgressView.setVisibility(View.VISIBLE);
    }

    //第一步进度条
    private ProgressDialog mPullingDialog = null;

    private void initPullDataProgressBar(int all) {
        // A fresh dialog is built on each call, with its max set to the missing count, and
        // progress starts at 0 after it is shown.
        mPullingDialog = new ProgressDialog(this);
        mPullingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mPullingDialog.setTitle("进度对话框");
        mPullingDialog.setIcon(R.mipmap.device_refresh);
        mPullingDialog.setMax(all);
        mPullingDialog.setCancelable(true);
        mPullingDialog.show();
        mPullingDialog.setProgress(0);
    }

    private void setPullDataProgressBar(int progress) {
        // The value comes from ACTION_DATA_BATCH_IN and is measured against the max. For example,
        // max 20 with value 10 fills half the bar.
        mPullingDialog.setProgress(progress);
    }

    private void closePullDataProgressBar() {
        // Null until step 1 has opened a dialog, as happens when nothing was missing.
        if (mPullingDialog != null) {
            mPullingDialog.cancel();
        }
    }


    private void startStep1() {
        // Any exception here, such as a failing profile or record lookup, is only printed and
        // leaves the screen on step 1 until the timeout or another event.
        try {
            // For example, with mCGCount 120 and 100 readings stored, 20 are missing and a dialog
            // with max 20 opens. With 120 or more stored, the screen goes straight to calculation.
            if (getMissingNumber() > 0) {
                initPullDataProgressBar(getMissingNumber());
            } else {
                setStartStep2Status();
                startStep2();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getMissingNumber() {
        // The result is negative when the phone holds more readings than the device reports, and
        // startStep1 treats that the same as zero.
        return mCGCount - AppConfigUtil.getUSERPROFILE().getCurrentMorteringRecord().getAllCGlucose().size();
    }

    private void startStep2() {
        // The receiver moves on to startStep3 when ACTION_CALCULATION_COMPLETE arrives.
        AppConfigUtil.getBlueToothService().calGlucose();
    }

    private void startStep3() {
        mStep0okView.setVisibility(View.VISIBLE);
        mStep0ProgressView.setVisibility(View.INVISIBLE);
        mStep1okView.setVisibility(View.VISIBLE);
        mStep1ProgressView.setVisibility(View.INVISIBLE);
        mStep2okView.setVisibility(View.VISIBLE);
        mStep2ProgressView.setVisibility(View.INVISIBLE);

        if (mIsDealWithTurnOffDevice) {
            // Opens HomeActivity in a new cleared task before this screen finishes.
            stopMornitoring();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called. In turn-off mode Back leaves through a cleared
        // HomeActivity task, and monitoring is not stopped.
        if (mIsDealWithTurnOffDevice) {
            Intent rightIntent = new Intent(this, HomeActivity.class);
            rightIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            rightIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(rightIntent);
        } else {
            finish();
        }
    }


    /**
     * Created on the main thread, so the timeout and restart runnables run there. Only the first
     * is removed on connection and at destroy.
     */
    private Handler mHandler = new Handler();

    /**
     * Timeout handler. If a service exists it is restarted and the screen closes 300 ms later.
     * Otherwise a service is started and the screen closes at once.
     */
    private Runnable mHandlerCallbacks = new Runnable() {
        public void run() {
            Toast.makeText(SynWithDeviceActivity.this, "暂时无法连接设备，请稍后重试", Toast.LENGTH_SHORT).show();
            if (AppConfigUtil.getBlueToothService() != null) {
                restartService();
            } else {
                AppConfigUtil.startBlueToothService(SynWithDeviceActivity.this);
                SynWithDeviceActivity.this.finish();

            }
        }

    };


    /**
     * Intent filter for mGattUpdateReceiver. Count, progress, supplement and timeout events are
     * not listed here because they arrive as EventBus messages.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_NEW_GLUCOSE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_STOP_MONITOR");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_CONNECT_COMPLETED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_CALCULATION_COMPLETE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_NEW_VOLTAGE");
        return intentFilter;
    }

}
