/*
 * Talks to one USB device through the Android host APIs. initialize finds the device by vendor and
 * product ID and asks for permission. If permission is already held, findIntfAndEpt opens the
 * connections and establishConnect runs a four-packet start sequence. Each query method writes one
 * command packet as a control transfer on mConnectionWrite, then reads reply packets from epOut
 * with UsbRequest and requestWait and treats the bytes after a two-byte header as text. All of
 * them share the manager, device, connection and endpoint fields, so the queries need a completed
 * initialize, with permission granted, before they are called.
 */
package com.evtevia;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FreeStyleLibre {

    public UsbManager manager;
    public UsbDevice mUsbDevice;
    public PendingIntent mPermissionIntent;
    public UsbInterface mInterface;
    /**
     * Both fields are opened on the same device: the read connection claims interface 0 and the
     * write connection claims interface 1. Every transfer in the shown methods, reads included,
     * goes through mConnectionWrite.
     */
    UsbDeviceConnection mConnectionRead = null;
    UsbDeviceConnection mConnectionWrite = null;
    public Context context;
    /**
     * Both are set by findIntfAndEpt: epIn is endpoint 0 of interface 0 and epOut is endpoint 0 of
     * interface 1. Every read in this class is queued on epOut, and its max packet size sets the
     * size of every command and reply buffer.
     */
    public UsbEndpoint epOut = null;
    public UsbEndpoint epIn = null;

    public static final String TAG = "MissileLauncherActivity";
    /**
     * The action of the broadcast PendingIntent passed to requestPermission, so the user's answer
     * comes back as a broadcast with this action.
     */
    public static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    /**
     * Builds two uppercase hex digits per byte with no separator, so {0x0A, (byte) 0xFF} gives
     * "0AFF" and an empty array gives "".
     */
    public static String Bytes2HexString(byte[] b) {
        String ret = "";
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF maps the signed byte into 0..255, so -1 becomes "ff" rather than a
            // sign-extended value.
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex.toUpperCase();
        }
        return ret;
    }

    /**
     * Turns two ASCII hex digits into one byte: Byte.decode reads each digit as 0x0..0xF, and the
     * first digit is shifted into the high nibble. For example, '3' and 'f' give 0x30 and 0x0F,
     * which combine to 0x3F.
     */
    public static byte uniteBytes(byte src0, byte src1) {
        byte b0 = Byte.decode("0x" + new String(new byte[]{src0})).byteValue();
        b0 = (byte) (b0 << 4);
        byte b1 = Byte.decode("0x" + new String(new byte[]{src1})).byteValue();
        // XOR acts as OR here because the shift leaves the low four bits of b0 at zero.
        byte ret = (byte) (b0 ^ b1);
        return ret;
    }

    /**
     * Always returns exactly 8 bytes from the first 16 characters and ignores anything after them;
     * input shorter than 16 characters throws an ArrayIndexOutOfBoundsException.
     */
    public static byte[] HexString2Bytes(String src) {
        byte[] ret = new byte[8];
        byte[] tmp = src.getBytes();
        for (int i = 0; i < 8; i++) {
            ret[i] = uniteBytes(tmp[i * 2], tmp[i * 2 + 1]);
        }
        return ret;
    }


    public FreeStyleLibre(Context context) {
            this.context = context;
    }

    /**
     * Returns early if there is no USB service. It scans every attached device and requests
     * permission for the matching one, then tries to open it in the same call.
     */
    public void initialize() {

        manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null) {
            return;
        }
        Log.i(TAG, "usb设备：" + manager.toString());

        HashMap<String, UsbDevice> devices = manager.getDeviceList();
        Log.i(TAG, "usb设备：" + String.valueOf(devices.size()));

        Iterator<UsbDevice> iter;
        UsbDevice device;
        iter = devices.values().iterator();
        List<String> deviceList = new ArrayList<String>();

        while (iter.hasNext()) {
            device = iter.next();

            deviceList.add(String.valueOf(device.getVendorId()));
            deviceList.add(String.valueOf(device.getProductId()));

            // When several attached devices match, each one gets a permission request, but
            // mUsbDevice keeps the last one the iterator returns.
            if (device.getVendorId() == 6753 && device.getProductId() == 13904) {
                mUsbDevice = device;
                Log.i(TAG, "找到设备");
                mPermissionIntent = PendingIntent.getBroadcast(context, 0,
                        new Intent(ACTION_USB_PERMISSION), 0);
                IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
                // requestPermission is asynchronous, while findIntfAndEpt checks hasPermission
                // straight away. On a first call, before the user answers, no connection opens; a
                // later initialize after the grant does open it.
                manager.requestPermission(mUsbDevice, mPermissionIntent);
            }
        }

        // Without a matching device or its permission no connection is open, so nothing is sent.
        findIntfAndEpt();
        if (mConnectionWrite != null) {
            establishConnect();
        }
    }

    /**
     * Needs epOut and an open mConnectionWrite. It sends four commands whose first bytes are 0x04,
     * 0x05, 0x15 and 0x01, with the rest of each packet zero, and waits for one reply after each
     * so that every reply is taken before the next command goes out.
     */
    public void establishConnect(){

        int MAX_PACKET_SIZE = epOut.getMaxPacketSize();
        byte[] receiveCommand = new byte[MAX_PACKET_SIZE];

        receiveCommand[0] = 0x04;
        receiveCommand[1] = 0x00;
        // Sends the whole zero-padded packet as a class-specific control request to the interface,
        // with a 5000 ms timeout.
        mConnectionWrite.controlTransfer(0x21, 9, 0x200, 0, receiveCommand, receiveCommand.length, 5000);

        ByteBuffer readBuffer2 = ByteBuffer.allocate(MAX_PACKET_SIZE);
        UsbRequest readReq2 = new UsbRequest();
        readReq2.initialize(mConnectionWrite, epOut);
        readReq2.queue(readBuffer2, MAX_PACKET_SIZE);
        // requestWait blocks until any queued request on this connection completes, so the
        // identity check confirms the reply belongs to readReq2.
        UsbRequest readReq2Reee = mConnectionWrite.requestWait();
        if (readReq2Reee == readReq2) {
            readBuffer2.array();    }

        receiveCommand[0] = 0x05;
        receiveCommand[1] = 0x00;
        mConnectionWrite.controlTransfer(0x21, 9, 0x200, 0, receiveCommand, receiveCommand.length, 5000);

        readReq2.queue(readBuffer2, MAX_PACKET_SIZE);
        readReq2Reee = mConnectionWrite.requestWait();
        if (readReq2Reee == readReq2) {
            readBuffer2.array();
        }

        receiveCommand[0] = 0x15;
        receiveCommand[1] = 0x00;
        mConnectionWrite.controlTransfer(0x21, 9, 0x200, 0, receiveCommand, receiveCommand.length, 5000);

        readReq2.queue(readBuffer2, MAX_PACKET_SIZE);
        readReq2Reee = mConnectionWrite.requestWait();
        if (readReq2Reee == readReq2) {
            readBuffer2.array();
        }

        receiveCommand[0] = 0x01;
        receiveCommand[1] = 0x00;
        mConnectionWrite.controlTransfer(0x21, 9, 0x200, 0, receiveCommand, receiveCommand.length, 5000);

        readReq2.queue(readBuffer2, MAX_PACKET_SIZE);
        readReq2Reee = mConnectionWrite.requestWait();
        if (readReq2Reee == readReq2) {
            readBuffer2.array();
            // The request is closed only when the last wait returns it.
            readReq2.close();
        }

        Runtime.getRuntime().freeMemory();
    }

    /**
     * Needs a device with at least two interfaces. Without permission it only logs and leaves both
     * connections null.
     */
    public void findIntfAndEpt() {
        // 寻找设备接口及其端点，用于传输数据
        if (mUsbDevice == null) {
            Log.i(TAG, "没有找到设备");
            return;
        }

        UsbInterface intf0 = mUsbDevice.getInterface(0);
        UsbInterface intf1 = mUsbDevice.getInterface(1);


        epIn = intf0.getEndpoint(0);

        epOut = intf1.getEndpoint(0);

        String info = null;

        if (manager.hasPermission(mUsbDevice)) {
            // 有权限，那么打开
            mConnectionRead = manager.openDevice(mUsbDevice);
            // Two independent connections are opened so that each can claim its own interface.
            mConnectionWrite = manager.openDevice(mUsbDevice);

            if (mConnectionRead == null) {
                return;
            }
            if (mConnectionWrite == null) {
                mConnectionRead.close();
                return;
            }
            // 找到要通信的接口
            if (mConnectionRead.claimInterface(intf0, true) && mConnectionWrite.claimInterface(intf1, true)) {
                info = "找到接口";
            } else {
                // 否则，关闭连接
                mConnectionRead.close();
                mConnectionWrite.close();
                return;
            }
        } else {
            info = "没有权限";
        }
        Log.i(TAG, info);
    }

    /**
     * Returns the text of the first reply, taken from after the two-byte header up to the first
     * CRLF.
     */
    public String getDeviceSn() {
        int MAX_PACKET_SIZE = epOut.getMaxPacketSize();
        byte[] receiveCommand;
        byte[] receiveBytes = null;

        receiveCommand = new byte[MAX_PACKET_SIZE];
        receiveCommand[0] = 0x60;
        // The second byte, 4, equals the count of command bytes that follow it (indexes 2 to 5).
        receiveCommand[1] = 0x04;
        receiveCommand[2] = 0x24;
        receiveCommand[3] = 0x73;
        receiveCommand[4] = 0x6e;
        receiveCommand[5] = 0x3f;
        mConnectionWrite.controlTransfer(0x21, 9, 0x200, 0, receiveCommand, receiveCommand.length, 5000);

        ByteBuffer readBuffer = ByteBuffer.allocate(MAX_PACKET_SIZE);
        UsbRequest readReq = new UsbRequest();
        readReq.initialize(mConnectionWrite, epOut);
        readReq.queue(readBuffer, MAX_PACKET_SIZE);
        UsbRequest readReqRee = mConnectionWrite.requestWait();
        if (readReqRee == readReq) {
            readReq.close();
            receiveBytes = readBuffer.array();
            String receiveStr = Bytes2HexString(receiveBytes);
        }

        // The bytes are decoded with the platform charset. For example, a reply of a marker byte,
        // a length byte and then "AB12\r\n" yields "AB12".
        String rssnStr = new String(receiveBytes);
        int lastIndex = rssnStr.indexOf("\r\n");
        final String subStr = rssnStr.substring(2, lastIndex);

        Runtime.getRuntime().freeMemory();

        return subStr;
    }

    /**
     * Sends one command and then collects reply packets, header stripped, until a packet's text
     * contains "OK" or "Fail!"; that final packet is not added.
     */
    public List getAutomaticData() {
        int MAX_PACKET_SIZE = epOut.getMaxPacketSize();
        byte[] receiveCommand;
        byte[] receiveBytes;

        receiveCommand = new byte[MAX_PACKET_SIZE];
        receiveCommand[0] = 0x60;
        // Here the second byte, 9, matches the nine command bytes at indexes 2 to 10.
        receiveCommand[1] = 0x09;
        receiveCommand[2] = 0x24;
        receiveCommand[3] = 0x68;
        receiveCommand[4] = 0x69;
        receiveCommand[5] = 0x73;
        receiveCommand[6] = 0x74;
        receiveCommand[7] = 0x6f;
        receiveCommand[8] = 0x72;
        receiveCommand[9] = 0x79;
        receiveCommand[10] = 0x3f;
        byte[] receiveCommandBak = Arrays.copyOf(receiveCommand, receiveCommand.length);
        mConnectionWrite.controlTransfer(0x21, 9, 0x200, 0, receiveCommand, receiveCommand.length, 5000);

        List<String> receivedData = new ArrayList<String>();
        // Blocks until a terminating packet arrives. If requestWait returns some other request,
        // nothing is recorded and a fresh request is queued.
        for (; ; ) {
            UsbRequest readReq = new UsbRequest();
            final ByteBuffer readBuffer = ByteBuffer.allocate(MAX_PACKET_SIZE);
            readReq.initialize(mConnectionWrite, epOut);
            readReq.queue(readBuffer, MAX_PACKET_SIZE);
            UsbRequest readReqRee = mConnectionWrite.requestWait();

            if (readReqRee == readReq) {
                readReq.close();

                receiveBytes = readBuffer.array();
                String receiveStr = Bytes2HexString(receiveBytes);

                String rssnStr = new String(receiveBytes);
                if (rssnStr.indexOf("OK") != -1) {
                    break;
                } else if (rssnStr.indexOf("Fail!") != -1) {
                    break;
                } else {
                    // The text runs to the end of the full packet, so any zero padding after the
                    // payload stays in each entry.
                    String d = rssnStr.substring(2, rssnStr.length());
                    receivedData.add(d);
                }
            }
        }

        return receivedData;
    }

    /**
     * Reads packets until a terminator appears, joins their payload text, splits it into lines and
     * returns only the lines whose type field is '2'.
     */
    public List getManualData(){
        int MAX_PACKET_SIZE = epOut.getMaxPacketSize();
        byte[] receiveCommand = new byte[MAX_PACKET_SIZE];
        receiveCommand[0] = 0x60;
        receiveCommand[1] = 0x10;
        receiveCommand[2] = 0x24;
        receiveCommand[3] = 0x61;
        receiveCommand[4] = 0x72;
        receiveCommand[5] = 0x72;
        receiveCommand[6] = 0x65;
        receiveCommand[7] = 0x73;
        receiveCommand[8] = 0x75;
        receiveCommand[9] = 0x6c;
        receiveCommand[10] = 0x74;
        receiveCommand[11] = 0x3f;
        byte[] receiveCommandBak = Arrays.copyOf(receiveCommand, receiveCommand.length);
        mConnectionWrite.controlTransfer(0x21, 9, 0x200, 0, receiveCommand, receiveCommand.length, 5000);

        List<String> receivedData = new ArrayList<String>();
        String receiverBuffer = new String();
        for (; ; ) {
            final ByteBuffer readBuffer = ByteBuffer.allocate(MAX_PACKET_SIZE);
            UsbRequest readReq = new UsbRequest();
            readReq.initialize(mConnectionWrite, epOut);
            readReq.queue(readBuffer, MAX_PACKET_SIZE);
            UsbRequest readReqRee = mConnectionWrite.requestWait();

            if (readReqRee == readReq) {
                readReq.close();

                final byte[] receiveBytes = readBuffer.array();

                // first byte is the report marker, second the payload length
                byte startByte = receiveBytes[0];
                byte lenByte = receiveBytes[1];

                // Clamping keeps the copy inside the packet. With a 64-byte packet, a length byte
                // of 0x3E copies 62 bytes, and a length byte of 0xFF (255) is also cut to 62.
                int contentLength = Math.max(0, Math.min(lenByte & 0xFF, receiveBytes.length - 2));
                byte[] contentBytes = new byte[contentLength];
                System.arraycopy(receiveBytes, 2, contentBytes, 0, contentLength);
                String receiveStr = Bytes2HexString(contentBytes);
                String rssnStr = new String(contentBytes);
                // Packets that start with any other byte are dropped and do not end the loop.
                if (startByte == 0x60) {
                    if (rssnStr.indexOf("OK") != -1) {
                        break;
                    } else if (rssnStr.indexOf("Fail!") != -1) {
                        break;
                    } else {
                        // Joining the payloads before splitting rebuilds records that were cut
                        // across packet boundaries.
                        receiverBuffer = receiverBuffer + rssnStr;
                    }
                }
            }
            Runtime.getRuntime().freeMemory();
        }

        // For example, "17,2,abc" has its comma at index 2, and the '2' at index 3 keeps the line;
        // "17,0,abc" is dropped.
        String[] lines = receiverBuffer.split("\r\n");
        for (int j = 0; j < lines.length; ++j) {
            int indexType = lines[j].indexOf(',');
            // If a line has no comma, indexOf gives -1 and the first character is tested; an empty
            // line or one ending in a comma has no type and is skipped.
            if (indexType + 1 < lines[j].length() && lines[j].charAt(indexType + 1) == '2') {
                // Must check all element, only if the `type` is '2'
                // will add to the buffer
                receivedData.add(lines[j]);
            }
        }

        return receivedData;
    }

}
