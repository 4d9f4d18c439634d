/*
 * An Android service that owns the GATT link to the transmitter of the current monitoring record.
 * Each request goes through sendRequest on one characteristic and starts a 10 s response timer.
 * Each notification cancels that timer and is handled by onResponse, which chains the setup steps
 * and handles the count and data replies. Pulled readings are saved as AverageGlucose rows.
 * calGlucose then runs Algorithm20 over consecutive indices and saves each glucose value along
 * with the algorithm state as IValueString, so that later runs can resume from it. Four counters
 * carry a data pull across notifications.
 */
package elvarix.com.ysfcgms.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.MelviRix.DGMS.algorithm.Algorithm20;

import org.greenrobot.eventbus.EventBus;

import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.bluetooth.entities.OBJCode;
import elvarix.com.ysfcgms.bluetooth.entities.OPCode;
import elvarix.com.ysfcgms.bluetooth.entities.RequestBean;
import elvarix.com.ysfcgms.bluetooth.entities.ResponseBean;
import elvarix.com.ysfcgms.bluetooth.iBtConnection;
import elvarix.com.ysfcgms.entities.EBMessage;
import elvarix.com.ysfcgms.entities.Glucose;
import elvarix.com.ysfcgms.entities.device.AverageGlucose;
import elvarix.com.ysfcgms.entities.device.IValueString;
import elvarix.com.ysfcgms.entities.device.MoniteringRecord;

/**
 * 动态血糖发射器的蓝牙服务。连接当前监测记录的发射器，收发 bluetooth/entities 中的帧，保存读数并用
 * Algorithm20 计算血糖，通过广播和 EventBus 通知界面。
 * 连接后的初始化：授权 -> 版本 -> 监测状态 -> 电压，完成后广播 ACTION_CONNECT_COMPLETED。
 * 应答帧：3个事件字节、操作码、子命令、数据。数据（均为低字节在前）：AC 为2字节总数；NDFI 每条读数
 * 4字节，序号(1起) + 电流*10；VERSION 为文本；MONITOR 为1字节状态（1 监测中，3 已停止）；VOLTAGE
 * 为2字节毫伏。读数i的时间 = 监测开始时间 + i*3分钟。
 */
public class BluetoothLeService extends Service implements iBtConnection {
  private final static String TAG = "_wy";

  public final static UUID UUID_CGMS_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
  public final static UUID UUID_CGMS_CHARACTERISTIC = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
  /**
   * 0x2902 is the standard Client Characteristic Configuration descriptor, which is written to
   * turn on notifications.
   */
  public final static UUID UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

  public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
  public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
  public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
  public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
  public final static String ACTION_NEW_GLUCOSE = "com.example.bluetooth.le.ACTION_NEW_GLUCOSE";
  public final static String ACTION_NEW_VOLTAGE = "com.example.bluetooth.le.ACTION_NEW_VOLTAGE";
  public final static String ACTION_STOP_MONITOR = "com.example.bluetooth.le.ACTION_STOP_MONITOR";
  public final static String ACTION_CONNECT_COMPLETED = "com.example.bluetooth.le.ACTION_CONNECT_COMPLETED";
  public final static String ACTION_CALCULATION_COMPLETE = "com.example.bluetooth.le.ACTION_CALCULATION_COMPLETE";
  public final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

  /**
   * These are this service's own states, set by connect and by onConnectionStateChange.
   */
  private static final int STATE_DISCONNECTED = 0;
  private static final int STATE_CONNECTING = 1;
  private static final int STATE_CONNECTED = 2;

  /**
   * This interval maps a reading's index to its time in saveReading, and maps a reference time
   * back to an index in addRef.
   */
  private static final long SAMPLING_INTERVAL_MILLIS = 3 * 60 * 1000L;
  /**
   * If no notification arrives within this time after a write, mTimeoutRunnable fires.
   */
  private static final long RESPONSE_TIMEOUT_MILLIS = 10 * 1000L;

  private BluetoothAdapter mBluetoothAdapter;
  private BluetoothGatt mBluetoothGatt;
  private BluetoothGattCharacteristic mCharacteristic;
  private String mBluetoothDeviceAddress;
  private int mConnectionState = STATE_DISCONNECTED;
  /**
   * This is true from a write until the next notification or the timeout.
   */
  private boolean mIsRequest = false;
  private Handler mHandler;

  /**
   * This is null until setmMoniteringRecord is called. stopMonitor, addRef and the MONITOR, AC and
   * NDFI replies all read it.
   */
  private MoniteringRecord mMoniteringRecord;
  private Algorithm20 mAlgorithm = new Algorithm20();
  private String mDeviceVersion = "";

  //数据拉取
  private int mAllCount = 0;
  /**
   * mAllCount is the total the transmitter reports. mStoredCount is the number of readings in the
   * database, seeded from getCGMNumber at each AC reply and raised only when a new index is saved.
   */
  private int mStoredCount = 0;
  /**
   * This counts every reading received since the last AC reply, including readings that were
   * already stored.
   */
  private int mPullCount = 0;
  /**
   * This is the number of readings still expected from the last NDFI request. It is set from the
   * request and lowered once per reading; while it is above 0, more notifications are awaited.
   */
  private int mPendingNumber = 0;

  @Override
  public void onCreate(){
    super.onCreate();
    AppConfigUtil.log_d(TAG, "BluetoothLeService.onCreate()");
    // Registering this instance makes AppConfigUtil.getBlueToothService return it.
    AppConfigUtil.setBlueToothService(this);
    mHandler = new Handler();
    mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    // If a logged-in profile has a current record, the service switches to that record, which also
    // starts connecting.
    if (AppConfigUtil.getUSERPROFILE() != null) {
      MoniteringRecord record = AppConfigUtil.getUSERPROFILE().getCurrentMorteringRecord();
      if (record != null) {
        setmMoniteringRecord(record);
      }
    }
    // This is posted once setup is done, so subscribers waiting for the service can now call into
    // it.
    EventBus.getDefault().post(new EBMessage(EBMessage.SERVICE_COMPLETED));
  }

  @Override
  public void onDestroy(){
    super.onDestroy();
    AppConfigUtil.log_d(TAG, "BluetoothLeService.onDestroy()");
    // Removing the pending timer keeps it from posting a timeout after the service is gone.
    mHandler.removeCallbacks(mTimeoutRunnable);
    if (mBluetoothGatt != null) {
      mBluetoothGatt.close();
      // After this, sendRequest returns false because mBluetoothGatt is null.
      mBluetoothGatt = null;
    }
    AppConfigUtil.setIsDeviceLinked(false);
    AppConfigUtil.setBlueToothService(null);
    // 不发 SERVICE_DESTROYED：PostLoginActivity 重启服务时先停后启，只等新服务的 SERVICE_COMPLETED 继续
  }

  @Override
  public IBinder onBind(Intent intent){
    return null;
  }

  /**
   * 连接发射器。已连上同一台时重新初始化，完成后同样广播 ACTION_CONNECT_COMPLETED；正在连接同一台时不再重复。
   */
  public boolean connect(String address){
    AppConfigUtil.log_d(TAG, "BluetoothLeService.connect() " + address);
    // For the same address with a live GATT object: when connected, setup is re-run from AUTHO
    // with no reconnect; when connecting, it returns true without starting again. In the
    // disconnected state, it falls through to a new connectGatt.
    if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
      if (mConnectionState == STATE_CONNECTED) {
        return sendRequest(RequestBean.AUTHO);
      } else if (mConnectionState == STATE_CONNECTING) {
        return true;
      }
    }
    if (mBluetoothGatt != null) {
      // The old client is closed so only one GATT connection exists at a time.
      mBluetoothGatt.close();
    }
    // getRemoteDevice throws IllegalArgumentException when the address is not a valid MAC address.
    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
    mBluetoothDeviceAddress = address;
    mConnectionState = STATE_CONNECTING;
    // autoConnect false makes a direct attempt. The outcome arrives through mGattCallback, so true
    // here only means the attempt started.
    mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
    return true;
  }

  public void disconnect(){
    if (mBluetoothGatt != null) {
      // Only disconnects and does not close. The state change arrives in onConnectionStateChange.
      mBluetoothGatt.disconnect();
    }
  }

  @Override
  public boolean createConnect(String macString){
    return connect(macString);
  }

  @Override
  public boolean isRequest(){
    return mIsRequest;
  }

  /**
   * 写入一帧；还没有连上发射器时返回false。NDFI 的前两个参数字节是要取的条数。
   */
  @Override
  public boolean sendRequest(RequestBean bean){
    AppConfigUtil.log_d(TAG, "BluetoothLeService.sendRequest() " + bean.toString());
    // mCharacteristic is set only in onServicesDiscovered, so any write made before discovery
    // finishes returns false.
    if (mBluetoothGatt == null || mCharacteristic == null) {
      return false;
    }
    if (bean.getObjCode() == OBJCode.NDFI) {
      mPendingNumber = RequestBean.getInt(bean.getParams()[0], bean.getParams()[1]);
    }
    mIsRequest = true;
    // The timer is restarted, so only one timeout is pending, measured from the latest write.
    mHandler.removeCallbacks(mTimeoutRunnable);
    mHandler.postDelayed(mTimeoutRunnable, RESPONSE_TIMEOUT_MILLIS);
    mCharacteristic.setValue(bean.toTrancation());
    // The return value reports whether the write was started, not whether the transmitter replied.
    return mBluetoothGatt.writeCharacteristic(mCharacteristic);
  }

  /**
   * 停止监测：通知发射器，并把当前记录标记为已结束、未上传。
   */
  public void stopMonitor(){
    AppConfigUtil.log_d(TAG, "BluetoothLeService.stopMonitor()");
    // The record is updated locally whatever sendRequest returns, including when there is no
    // connection.
    sendRequest(RequestBean.STOP_MONITOR);
    mMoniteringRecord.setMorniterEndTime(System.currentTimeMillis());
    mMoniteringRecord.setStatus(MoniteringRecord.STATUS_POSTMONITERING);
    mMoniteringRecord.setIsSend(false);
    mMoniteringRecord.saveToDb();
  }

  /**
   * 从最后一条已计算的读数（IValueString）接着算，直到序号出现空缺；每算一条保存血糖值和算法状态并广播
   * ACTION_NEW_GLUCOSE，最后广播 ACTION_CALCULATION_COMPLETE。
   */
  public void calGlucose(){
    if (mMoniteringRecord != null) {
      IValueString last = mMoniteringRecord.getLastIValue();
      // Without a saved IValueString, calculation starts at index 0 with null initial parameters,
      // which means fresh algorithm state.
      int lastIndex = last != null ? last.getDataIndex() : 0;
      mAlgorithm.setInitParam(last != null ? last.getIValue() : null);
      // The gap check expects readings in ascending dataIndex order. For example, with lastIndex 5
      // and indices 4, 5, 6, 7, 9: 4 and 5 are skipped, 6 and 7 are calculated, and the loop stops
      // at 9.
      for (AverageGlucose ag : mMoniteringRecord.getAllCGlucose()) {
        if (ag.getDataIndex() <= lastIndex) {
          continue;
        }
        if (ag.getDataIndex() != lastIndex + 1) {
          break;
        }
        // calcBloodGlucose advances the algorithm's state, so readings must be fed in index order
        // with none missing.
        double bg = mAlgorithm.calcBloodGlucose(ag.getElectricValue(), ag.getCollectTime());
        // The reading is saved only when its value changes. Setting isSend to false queues it to
        // be uploaded again.
        if (ag.getGlucoseValue() == null || ag.getGlucoseValue() != bg) {
          ag.setGlucoseValue(bg);
          ag.setIsSend(false);
          ag.saveToDb();
        }
        try {
          // The state after this reading is stored under its index, so a later calGlucose or
          // addRef can resume from it.
          new IValueString(mMoniteringRecord.getUser_id(), mMoniteringRecord.getDuid(), ag.getDataIndex(),
                  AppConfigUtil.getGson().toJson(mAlgorithm.getInitParam())).saveToDb();
        } catch (SQLException e) {
          e.printStackTrace();
        }
        // Advancing lastIndex makes the next expected index one higher.
        lastIndex = ag.getDataIndex();
        Intent intent = new Intent(ACTION_NEW_GLUCOSE);
        intent.putExtra(EXTRA_DATA, AppConfigUtil.getGson().toJson(ag));
        sendBroadcast(intent);
      }
      AppConfigUtil.log_d(TAG, "BluetoothLeService.calGlucose() 计算到 " + lastIndex);
    }
    // This is broadcast even when there is no record, so listeners always get an end signal.
    broadcastUpdate(ACTION_CALCULATION_COMPLETE);
  }

  public void uploadCGMs(){
    AverageGlucose.uploadAGFromAPI();
  }

  /**
   * 参比血糖交给算法；该时间之后的读数的计算结果作废，下次 calGlucose 时重算。
   */
  public void addRef(String bindDuid, double value, Date checkTime){
    AppConfigUtil.log_d(TAG, "BluetoothLeService.addRef() " + value);
    mAlgorithm.addRef(value, checkTime);
    // Integer division rounds down. For example, with a start of 08:00 and a check at 08:10,
    // 600000 / 180000 = 3, plus 1 gives 4.
    long index = (checkTime.getTime() - mMoniteringRecord.getMorniterStartTime().getTime()) / SAMPLING_INTERVAL_MILLIS + 1;
    try {
      // Deleting the saved states from that index on makes the next calGlucose resume from the
      // last state before it and recalculate the rest with the new reference.
      AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getiValueStringStringDao().executeRaw(
              "delete from IValueString_table where moniteringRecordId = ? and dataIndex >= ?", bindDuid, String.valueOf(index));
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  public String getDeviceVersion(){
    return mDeviceVersion;
  }

  public MoniteringRecord getmMoniteringRecord(){
    return mMoniteringRecord;
  }

  /**
   * 换成这条记录（算法带上它已有的参比血糖）并连接它的发射器。
   */
  public void setmMoniteringRecord(MoniteringRecord moniteringRecord){
    mMoniteringRecord = moniteringRecord;
    // A fresh Algorithm20 keeps the previous record's references out. This record's references are
    // then added in the order getAllRef returns them.
    mAlgorithm = new Algorithm20();
    for (Glucose ref : moniteringRecord.getAllRef()) {
      mAlgorithm.addRef(ref.getGlucoseValue(), ref.getCheckTime());
    }
    // The record's emmit id is used as the transmitter's Bluetooth address.
    connect(moniteringRecord.getEmmitId());
  }

  private void broadcastUpdate(final String action){
    sendBroadcast(new Intent(action));
  }

  private Runnable mTimeoutRunnable = new Runnable() {
    @Override
    public void run(){
      AppConfigUtil.log_d(TAG, "BluetoothLeService 发射器无响应");
      // Clearing mPendingNumber here ends the wait for more NDFI notifications.
      mIsRequest = false;
      mPendingNumber = 0;
      EventBus.getDefault().post(new EBMessage(EBMessage.ACTION_CONNECTION_TIMESOUT));
    }
  };

  private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState){
      AppConfigUtil.log_d(TAG, "onConnectionStateChange status = " + status + " newState = " + newState);
      if (newState == BluetoothProfile.STATE_CONNECTED) {
        mConnectionState = STATE_CONNECTED;
        broadcastUpdate(ACTION_GATT_CONNECTED);
        // Setup runs in this order: service discovery, then enabling notifications in
        // onServicesDiscovered, then AUTHO in onDescriptorWrite.
        gatt.discoverServices();
      } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
        mConnectionState = STATE_DISCONNECTED;
        mHandler.removeCallbacks(mTimeoutRunnable);
        // Only a disconnect with a non-success status is reported as ACTION_WIRED_FAILURE; a
        // normal disconnect just broadcasts.
        if (status != BluetoothGatt.GATT_SUCCESS) {
          EventBus.getDefault().post(new EBMessage(EBMessage.ACTION_WIRED_FAILURE));
        }
        broadcastUpdate(ACTION_GATT_DISCONNECTED);
      }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status){
      broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
      mCharacteristic = gatt.getService(UUID_CGMS_SERVICE).getCharacteristic(UUID_CGMS_CHARACTERISTIC);
      // Both steps are needed: setCharacteristicNotification only enables delivery on the phone,
      // while writing the descriptor makes the transmitter send notifications.
      gatt.setCharacteristicNotification(mCharacteristic, true);
      BluetoothGattDescriptor descriptor = mCharacteristic.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG);
      descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
      gatt.writeDescriptor(descriptor);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status){
      // The first request is sent only after notifications are on, so its reply can arrive.
      sendRequest(RequestBean.AUTHO);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic){
      // Any notification counts as the reply to the last write: it cancels the timer and clears
      // mIsRequest.
      mHandler.removeCallbacks(mTimeoutRunnable);
      mIsRequest = false;
      broadcastUpdate(ACTION_DATA_AVAILABLE);
      onResponse(ResponseBean.getReturnData(characteristic));
    }
  };

  private void onResponse(ResponseBean bean){
    OBJCode objCode = bean.getObjCode();
    byte[] data = bean.getData();
    if (objCode == OBJCode.AUTHO) {
      sendRequest(RequestBean.GET_VERSION);
    } else if (objCode == OBJCode.VERSION || objCode == OBJCode.VERSION_NEW) {
      // Builds the string from the bytes using the platform's default charset.
      mDeviceVersion = new String(data);
      sendRequest(RequestBean.MONITOR_STATUS);
    } else if (objCode == OBJCode.MONITOR && bean.getOpCode() == OPCode.GET) {
      // 记录在监测中而发射器已停止
      if (data[0] == RequestBean.STOP && mMoniteringRecord.getStatus() == MoniteringRecord.STATUS_MONITERING) {
        // Setup stops here, so no voltage is read and ACTION_CONNECT_COMPLETED is not sent.
        broadcastUpdate(ACTION_STOP_MONITOR);
      } else {
        sendRequest(RequestBean.GET_VOLTAGE);
      }
    } else if (objCode == OBJCode.VOLTAGE) {
      Intent intent = new Intent(ACTION_NEW_VOLTAGE);
      // Millivolts become volts as a double extra. For example, 3000 becomes 3.0.
      intent.putExtra(EXTRA_DATA, RequestBean.getInt(data[0], data[1]) / 1000.0);
      sendBroadcast(intent);
      broadcastUpdate(ACTION_CONNECT_COMPLETED);
    } else if (objCode == OBJCode.AC) {
      mAllCount = RequestBean.getInt(data[0], data[1]);
      mStoredCount = mMoniteringRecord.getCGMNumber();
      mPullCount = 0;
      EventBus.getDefault().post(new EBMessage(EBMessage.ACTION_ALL_COUNT, String.valueOf(mAllCount)));
      // A pull starts only when fewer readings are stored than the transmitter holds.
      if (mStoredCount < mAllCount) {
        PeriodPullSMTCDataService.startActionPullData(this, mAllCount);
      }
    } else if (objCode == OBJCode.NDFI) {
      // Each 4-byte group is an index followed by the current times 10. For example, bytes 05 00
      // 7B 00 give index 5 and 123 / 10 = 12.3. Trailing bytes that do not fill a group are
      // ignored.
      for (int i = 0; i + 3 < data.length; i += 4) {
        saveReading(RequestBean.getInt(data[i], data[i + 1]), RequestBean.getInt(data[i + 2], data[i + 3]) / 10.0);
      }
      EventBus.getDefault().post(new EBMessage(EBMessage.ACTION_DATA_BATCH_IN, String.valueOf(mPullCount)));
      EventBus.getDefault().post(new EBMessage(EBMessage.ACTION_DATA_SUPPLEMENT, String.valueOf(mStoredCount)));
      if (mPendingNumber > 0) {
        // onCharacteristicChanged cancelled the timer, so it is re-armed here to wait for the rest
        // of the requested readings.
        mHandler.postDelayed(mTimeoutRunnable, RESPONSE_TIMEOUT_MILLIS);
      } else if (mStoredCount < mAllCount) {
        // 下一段缺失的读数
        PeriodPullSMTCDataService.startActionPullData(this, mAllCount);
      } else {
        // Calculation runs only once the pull has nothing more pending and nothing missing.
        calGlucose();
      }
    }
  }

  private void saveReading(int index, double current){
    // Both counters move for every reading, duplicates included, but mStoredCount moves only for
    // an index that was not stored yet.
    mPullCount++;
    mPendingNumber--;
    // An existing row for this index is left unchanged, so re-pulled readings never overwrite
    // stored data.
    if (AverageGlucose.getFromDuid(AverageGlucose.formDuid(mMoniteringRecord.getDuid(), index)) == null) {
      // For example, index 4 gets start time plus 4 × 3 minutes, which is 12 minutes.
      Date collectTime = new Date(mMoniteringRecord.getMorniterStartTime().getTime() + index * SAMPLING_INTERVAL_MILLIS);
      new AverageGlucose(mMoniteringRecord.getUser_id(), mMoniteringRecord.getDuid(), collectTime, index, current, 0d, false, null).saveToDb();
      mStoredCount++;
    }
  }
}
