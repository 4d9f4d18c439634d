/**
 * Stand-in for the device: the Bluetooth LE CGM transmitter, which a test machine does not have.
 * Under Robolectric's Bluetooth shadows it takes every GATT connection to its address, offers the
 * service and characteristic BluetoothLeService looks for, records each frame the app writes and
 * answers it the way the device does, on the main looper (tests idle it):
 * AUTHO -> 0 (granted); VERSION / VERSION_NEW -> the version text ("2.5"); SN -> the serial text;
 * MONITOR set -> the new state echoed; MONITOR get -> state (0 not started, 1 monitoring, 3 stopped);
 * VOLTAGE -> battery millivolts, 2 bytes; AC -> number of readings held, 2 bytes; NDFI (number,
 * index, 2 bytes each) -> one frame per reading index+1 .. index+number that it holds, each
 * [index, current*10], 2 bytes each. Reading i (1-based) is currents.get(i - 1); the test may add
 * currents while the device runs. Numbers are little-endian. Each answer starts with the 3 event
 * bytes 0x0E, length of the rest, 0. A closed GATT client hears nothing more. The address must be
 * a valid upper-case MAC (BluetoothAdapter.getRemoteDevice).
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import elvarix.com.ysfcgms.bluetooth.entities.OBJCode;
import elvarix.com.ysfcgms.bluetooth.entities.OPCode;
import elvarix.com.ysfcgms.bluetooth.entities.RequestBean;
import elvarix.com.ysfcgms.bluetooth.entities.ResponseBean;
import elvarix.com.ysfcgms.service.BluetoothLeService;

public class Transmitter {
  private final String mMac;
  private final List<Double> mCurrents;
  private final List<byte[]> mWrittenFrames = new ArrayList<>();
  private final Handler mHandler = new Handler(Looper.getMainLooper());
  private final String mName = "ZION-CGM";
  private final String mVersion = "2.5";
  private final String mSerialNumber = "ZX00000001";
  private final double mVoltage = 3.05;
  private int mMonitorStatus = 0;

  public Transmitter( String mac, List<Double> currents ) {
    mMac = mac;
    mCurrents = currents;
  }

  /**
   * Switches the device on: from now on every connectGatt to its address reaches it.
   */
  public Transmitter attach() {
    ShadowBluetoothDevice device = shadowOf(getDevice());
    device.setName(mName);
    device.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
      @Override
      public void onNewGattConnection( BluetoothGatt gatt ) {
        accept(gatt);
      }
    });
    return this;
  }

  /**
   * Advertises once to every running LE scan of the app.
   */
  public void advertise() {
    for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(getAdapter()).getLeScanCallbacks())) {
      // The scan record passed here is empty and the signal strength is fixed at -60. A real LE
      // scan hands onLeScan the record the device advertised.
      callback.onLeScan(getDevice(), -60, new byte[0]);
    }
  }

  public BluetoothDevice getDevice() {
    return getAdapter().getRemoteDevice(mMac);
  }

  public List<byte[]> getWrittenFrames() {
    return mWrittenFrames;
  }

  public int getMonitorStatus() {
    return mMonitorStatus;
  }

  private static BluetoothAdapter getAdapter() {
    return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
  }

  /**
   * A new GATT client: add the service, put a relay between the link and the app's callback, and
   * come up shortly after (connectGatt has not returned yet).
   */
  private void accept( final BluetoothGatt gatt ) {
    final ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
    BluetoothGattService service = new BluetoothGattService(BluetoothLeService.UUID_CGMS_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(BluetoothLeService.UUID_CGMS_CHARACTERISTIC,
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
    characteristic.addDescriptor(new BluetoothGattDescriptor(BluetoothLeService.UUID_CLIENT_CHARACTERISTIC_CONFIG,
            BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
    service.addCharacteristic(characteristic);
    shadowGatt.addDiscoverableService(service);
    shadowGatt.allowCharacteristicNotification(characteristic);
    // Only connection state, service discovery, descriptor writes and characteristic writes are
    // passed on to the app. Reads, MTU, RSSI and all other callbacks fall to
    // BluetoothGattCallback's empty defaults, so the app never hears them here, as it would on a
    // real GATT link.
    shadowGatt.setGattCallback(new Relay(shadowGatt.getGattCallback()));
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        if (!shadowGatt.isClosed())
          shadowGatt.notifyConnection(mMac);
      }
    });
  }

  /**
   * Passes every callback on to the app and answers each characteristic write.
   */
  private class Relay extends BluetoothGattCallback {
    private final BluetoothGattCallback mApp;

    Relay( BluetoothGattCallback app ) {
      mApp = app;
    }

    @Override
    public void onConnectionStateChange( BluetoothGatt gatt, int status, int newState ) {
      mApp.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered( BluetoothGatt gatt, int status ) {
      mApp.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onDescriptorWrite( BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status ) {
      mApp.onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void onCharacteristicWrite( BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status ) {
      byte[] frame = characteristic.getValue().clone();
      mWrittenFrames.add(frame);
      mApp.onCharacteristicWrite(gatt, characteristic, status);
      for (byte[] answer : answer(frame)) {
        notifyApp(gatt, characteristic, answer);
      }
    }

    private void notifyApp( final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final byte[] body ) {
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          if (shadowOf(gatt).isClosed())
            return;
          byte[] value = new byte[body.length + 3];
          value[0] = ResponseBean.EVENT;
          value[1] = (byte) body.length;
          System.arraycopy(body, 0, value, 3, body.length);
          characteristic.setValue(value);
          mApp.onCharacteristicChanged(gatt, characteristic, value);
        }
      });
    }
  }

  /**
   * The device's answers to one frame [opcode, sub-command, parameters...]: each [opcode, sub-command, data...].
   */
  private List<byte[]> answer( byte[] frame ) {
    List<byte[]> answers = new ArrayList<>();
    OPCode op = OPCode.valueOf(frame[0]);
    OBJCode obj = OBJCode.valueOf(frame[1]);
    byte[] params = Arrays.copyOfRange(frame, 2, frame.length);
    if (obj == OBJCode.MONITOR && op == OPCode.SET) {
      mMonitorStatus = params[0];
      answers.add(body(frame, (byte) mMonitorStatus));
    } else if (obj == OBJCode.MONITOR) {
      answers.add(body(frame, (byte) mMonitorStatus));
    } else if (obj == OBJCode.AUTHO) {
      answers.add(body(frame, (byte) 0));
    } else if (obj == OBJCode.VERSION || obj == OBJCode.VERSION_NEW) {
      answers.add(body(frame, mVersion.getBytes()));
    } else if (obj == OBJCode.SN) {
      answers.add(body(frame, mSerialNumber.getBytes()));
    } else if (obj == OBJCode.VOLTAGE) {
      answers.add(body(frame, twoBytes((int) Math.round(mVoltage * 1000))));
    } else if (obj == OBJCode.AC) {
      answers.add(body(frame, twoBytes(mCurrents.size())));
    } else if (obj == OBJCode.NDFI) {
      int number = RequestBean.getInt(params[0], params[1]);
      int from = RequestBean.getInt(params[2], params[3]);
      for (int index = from + 1; index <= from + number && index <= mCurrents.size(); index++) {
        byte[] current = twoBytes((int) Math.round(mCurrents.get(index - 1) * 10));
        answers.add(body(frame, twoBytes(index)[0], twoBytes(index)[1], current[0], current[1]));
      }
    }
    return answers;
  }

  private static byte[] body( byte[] frame, byte... data ) {
    byte[] body = new byte[2 + data.length];
    body[0] = frame[0];
    body[1] = frame[1];
    System.arraycopy(data, 0, body, 2, data.length);
    return body;
  }

  private static byte[] twoBytes( int value ) {
    return new byte[]{(byte) (value & 0xff), (byte) ((value >> 8) & 0xff)};
  }
}
