package elvarix.com.ysfcgms.ui.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import elvarix.com.ysfcgms.R;
import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.ZionActivity;
import elvarix.com.ysfcgms.bluetooth.entities.RequestBean;
import elvarix.com.ysfcgms.entities.device.MoniteringRecord;
import elvarix.com.ysfcgms.presenters.DeviceScanPresenter;
import elvarix.com.ysfcgms.ui.views.DeviceScanView;
import elvarix.com.ysfcgms.ui.widgets.UiHelper;

/**
 * Binds a CGM transmitter: scans for Bluetooth LE devices, asks for the sensor numbers of the
 * chosen one, connects through the Bluetooth service and, once the device is ready, starts
 * monitoring, stores the monitoring record and uploads it (/cgms/device/bind/). The screen is its
 * own presenter: getDeviceList runs the scan and fills the list.
 */
public class ZionDeviceScanActivity extends ZionActivity implements DeviceScanView, DeviceScanPresenter {
  /**
   * 10 000 ms for both the scan and the connection wait.
   */
  private static final long SCAN_PERIOD = 10 * 1000;
  private static final long CONNECT_TIMEOUT = 10 * 1000;

  @BindView(R.id.title_left) View mTitleLeftView;
  @BindView(R.id.home_title) TextView mTitleView;
  @BindView(R.id.home_title_right_text) TextView mTitleRightView;
  @BindView(R.id.error_message) TextView mMessageView;
  @BindView(R.id.device_list) ListView mDeviceListView;

  private BluetoothAdapter mBluetoothAdapter;
  private boolean mScanning = false;
  private List<BluetoothDevice> mDevices = new ArrayList<>();
  /**
   * The record being bound; it stays in the pre-monitoring state until the device is ready.
   */
  private MoniteringRecord mMoniteringRecord;
  private Handler mHandler = new Handler();

  /**
   * Posted by getDeviceList and removed by stopScan, so a manual stop leaves no stale stop
   * pending.
   */
  private Runnable mStopScanRunnable = new Runnable() {
    @Override
    public void run() {
      stopScan();
    }
  };

  private Runnable mConnectTimeoutRunnable = new Runnable() {
    @Override
    public void run() {
      // Clearing the record makes a later readiness broadcast be ignored. The stored record stays
      // in the pre-monitoring state.
      mMoniteringRecord = null;
      showMsg("暂时无法连接设备，请用磁铁靠近设备，等指示灯闪烁后重试");
    }
  };

  private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
    @Override
    public void onLeScan( final BluetoothDevice device, int rssi, byte[] scanRecord ) {
      // mDevices and the adapter are changed only on the UI thread.
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // A scan reports the same device many times; each appears in the list only once.
          if (!mDevices.contains(device)) {
            mDevices.add(device);
            mDeviceAdapter.notifyDataSetChanged();
          }
        }
      });
    }
  };

  /**
   * Only the readiness of the device matters here: the service announces it with
   * ACTION_CONNECT_COMPLETED once the connection is set up.
   */
  private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive( Context context, Intent intent ) {
      if ("com.example.bluetooth.le.ACTION_CONNECT_COMPLETED".equals(intent.getAction()) && mMoniteringRecord != null) {
        // Cancels the timeout first, so it cannot clear the record or show its message after
        // monitoring has started.
        mHandler.removeCallbacks(mConnectTimeoutRunnable);
        AppConfigUtil.setIsDeviceLinked(true);
        startMonitoring();
      }
    }
  };

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_device_scan);
    ButterKnife.bind(this);
    // The receiver is registered before the Bluetooth check, so onDestroy's unregister always has
    // a matching registration, even when onCreate finishes early. RECEIVER_NOT_EXPORTED keeps the
    // broadcast to this app.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(mGattUpdateReceiver, new IntentFilter("com.example.bluetooth.le.ACTION_CONNECT_COMPLETED"), Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(mGattUpdateReceiver, new IntentFilter("com.example.bluetooth.le.ACTION_CONNECT_COMPLETED"));
    }
    mTitleView.setText("绑定设备");
    mTitleLeftView.setVisibility(View.VISIBLE);
    mTitleRightView.setVisibility(View.VISIBLE);
    mTitleLeftView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick( View v ) {
        finish();
      }
    });
    mTitleRightView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick( View v ) {
        // The title button toggles between scanning and stopping.
        if (mScanning)
          stopScan();
        else
          getDeviceList();
      }
    });
    mDeviceListView.setAdapter(mDeviceAdapter);
    mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
        // No header is added, so list positions index mDevices directly.
        chooseDevice(mDevices.get(position));
      }
    });
    showMsg("");

    BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
    mBluetoothAdapter = bluetoothManager.getAdapter();
    if (mBluetoothAdapter == null) {
      Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
      finish();
      return;
    }
    if (!mBluetoothAdapter.isEnabled()) {
      mBluetoothAdapter.enable();
    }
    getDeviceList();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    stopScan();
    mHandler.removeCallbacks(mConnectTimeoutRunnable);
    unregisterReceiver(mGattUpdateReceiver);
  }

  /**
   * Scans for SCAN_PERIOD; devices found before are kept in the list.
   */
  @Override
  public void getDeviceList() {
    // Only called while not scanning, so at most one stop is ever pending.
    mScanning = true;
    mTitleRightView.setText("停止");
    showMsg("正在搜索设备");
    mHandler.postDelayed(mStopScanRunnable, SCAN_PERIOD);
    mBluetoothAdapter.startLeScan(mLeScanCallback);
  }

  private void stopScan() {
    mHandler.removeCallbacks(mStopScanRunnable);
    // Returning here also keeps onDestroy from calling stopLeScan when onCreate finished without
    // an adapter.
    if (!mScanning)
      return;
    mScanning = false;
    mBluetoothAdapter.stopLeScan(mLeScanCallback);
    mTitleRightView.setText("扫描");
    // The message depends on whether any device was found.
    showMsg(mDevices.isEmpty() ? "未发现设备，请重新扫描" : "请选择要绑定的设备");
  }

  private void chooseDevice( final BluetoothDevice device ) {
    stopScan();
    UiHelper.showSensorInputDialog(this, getDeviceName(device), new UiHelper.DialogCallback() {
      @Override
      public void onDialogDone( Object[] result ) {
        // bindDevice takes the batch id first and the sensor id second.
        bindDevice(device, result[0].toString(), result[1].toString());
      }
    }, R.layout.dialog_sensor_input);
  }

  /**
   * Stores the record before monitoring and hands it to the service, which connects to its
   * transmitter. The timeout is the same 10 seconds the sync screen waits.
   */
  private void bindDevice( BluetoothDevice device, String sensorBatchId, String sensorId ) {
    // When the service is not running yet, it is started and nothing is stored. The user picks the
    // device again.
    if (AppConfigUtil.getBlueToothService() == null) {
      AppConfigUtil.startBlueToothService(this);
      showMsg("蓝牙服务正在启动，请稍后重试");
      return;
    }
    mMoniteringRecord = new MoniteringRecord(UUID.randomUUID().toString(), AppConfigUtil.getUSERPROFILE().getUser_id(),
            device.getAddress(), getDeviceName(device), sensorId, sensorBatchId, MoniteringRecord.STATUS_PREMONITERING,
            new Date(), null, null);
    // Saved before connecting, so a bind that times out leaves a record in the pre-monitoring
    // state.
    mMoniteringRecord.saveToDb();
    AppConfigUtil.log_d("_wy", "绑定设备 " + AppConfigUtil.getGson().toJson(mMoniteringRecord));
    showMsg("正在连接设备");
    AppConfigUtil.getBlueToothService().setmMoniteringRecord(mMoniteringRecord);
    // If the service's readiness broadcast does not arrive within 10 s, the attempt is given up.
    mHandler.postDelayed(mConnectTimeoutRunnable, CONNECT_TIMEOUT);
  }

  /**
   * Monitoring starts now: the device gets the start frame, the record turns into the current one
   * and is uploaded by the unsent-record upload.
   */
  private void startMonitoring() {
    AppConfigUtil.getBlueToothService().sendRequest(RequestBean.START_MONITOR);
    mMoniteringRecord.setStatus(MoniteringRecord.STATUS_MONITERING);
    mMoniteringRecord.setMorniterStartTime(System.currentTimeMillis());
    // Marked unsent, so uploadMonitorRecords picks up the updated record.
    mMoniteringRecord.setIsSend(false);
    mMoniteringRecord.saveToDb();
    MoniteringRecord.uploadMonitorRecords();
    // A later readiness broadcast (the service may set up the link again) must not start it twice.
    mMoniteringRecord = null;
    Toast.makeText(this, "绑定成功，开始监测", Toast.LENGTH_SHORT).show();
    finish();
  }

  private String getDeviceName( BluetoothDevice device ) {
    // Devices that report no name are shown by their address.
    return TextUtils.isEmpty(device.getName()) ? device.getAddress() : device.getName();
  }

  @Override
  public void showMsg( String msg ) {
    mMessageView.setText(msg);
  }

  /**
   * Reads mDevices directly; each row shows the device name and its address.
   */
  private BaseAdapter mDeviceAdapter = new BaseAdapter() {
    @Override
    public int getCount() {
      return mDevices.size();
    }

    @Override
    public Object getItem( int position ) {
      return mDevices.get(position);
    }

    @Override
    public long getItemId( int position ) {
      return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
      View view = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.item_device, parent, false);
      BluetoothDevice device = mDevices.get(position);
      ((TextView) view.findViewById(R.id.device_name)).setText(getDeviceName(device));
      ((TextView) view.findViewById(R.id.device_address)).setText(device.getAddress());
      return view;
    }
  };
}
