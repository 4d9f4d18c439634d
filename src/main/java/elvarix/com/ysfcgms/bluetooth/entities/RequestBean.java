/*
 * Builds outgoing command frames. An instance holds an OPCode, an OBJCode, an optional single data
 * byte, an optional parameter array and an int requestCode. toTrancation writes the non-null parts
 * into bytes in that order. The static instances cover fixed commands. getNDFI, getADFI and
 * getSetMaxnum encode integers as low byte first, then high byte. getByte and getInt convert
 * between unsigned values 0..255 and signed Java bytes. requestCode and request are stored on the
 * object but never written into the frame.
 */
package elvarix.com.ysfcgms.bluetooth.entities;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class RequestBean {

    public static Byte START = Byte.valueOf("" + 1);         //启动监测
    public static Byte STOP = Byte.valueOf("" + 3);          //停止监测

    public static Byte V09 = Byte.valueOf("" + 2);          //v 0.9
    public static Byte V55 = Byte.valueOf("" + 3);          // v5.5

    public static RequestBean GET_VOLTAGE = new RequestBean(OPCode.GET, OBJCode.VOLTAGE,RequestCode.GET_VOLTAGE);
    public static RequestBean MONITOR_STATUS = new RequestBean(OPCode.GET, OBJCode.MONITOR, RequestCode.MONITOR_STATUS);
    public static RequestBean AC = new RequestBean(OPCode.GET, OBJCode.AC, RequestCode.AC);
    public static RequestBean AD = new RequestBean(OPCode.GET, OBJCode.AD, RequestCode.AD);
    public static RequestBean GET_NAME = new RequestBean(OPCode.GET, OBJCode.NAME, RequestCode.GET_NAME);
    public static RequestBean GET_MAXNUM = new RequestBean(OPCode.GET, OBJCode.MAXNUM, RequestCode.GET_MAXNUM);
    /**
     * SET with no data or params, so the frame is just 61 12.
     */
    public static RequestBean CON_DIS = new RequestBean(OPCode.SET, OBJCode.CON_DIS, RequestCode.CON_NIS);
    public static RequestBean GET_SN = new RequestBean(OPCode.GET, OBJCode.SN, RequestCode.GET_SN);
    public static RequestBean GET_VERSION = new RequestBean(OPCode.GET, OBJCode.VERSION, RequestCode.GET_VERSION);
    /**
     * This shares RequestCode.GET_VERSION (9) with GET_VERSION, so both version requests carry the
     * same tag.
     */
    public static RequestBean GET_VERSION_NEW = new RequestBean(OPCode.GET, OBJCode.VERSION_NEW, RequestCode.GET_VERSION);
    public static RequestBean AUTHO = new RequestBean(OPCode.GET, OBJCode.AUTHO,new byte[6], RequestCode.AUTHO);
    public static RequestBean GET_RECORD = new RequestBean(OPCode.GET, OBJCode.RECORD, RequestCode.GET_RECORD);

    /**
     * SET on MONITOR with the data byte STOP (3), which gives the frame 61 08 03. START_MONITOR
     * below gives 61 08 01.
     */
    public static RequestBean STOP_MONITOR = new RequestBean(OPCode.SET, OBJCode.MONITOR, STOP, RequestCode.STOP_MONITOR);
    public static RequestBean START_MONITOR = new RequestBean(OPCode.SET, OBJCode.MONITOR, START, RequestCode.START_MONITOR);
    /**
     * The frame is 61 10 01, using START as its data byte. It is tagged with RequestCode.NDFI
     * (17), the same as getSetMaxnum.
     */
    public static RequestBean SET_MAXNUM = new RequestBean(OPCode.SET, OBJCode.MAXNUM, START, RequestCode.NDFI);

    /**
     * Raw request code 18 is the same number as RequestCode.ADFI. The frame is 61 38 03, and
     * START_AUTO_UPLOAD (code 19) gives 61 38 01.
     */
    public static RequestBean STOP_AUTO_UPLOAD = new RequestBean(OPCode.SET, OBJCode.AUTO_UPLOAD, STOP, 18);

    public static RequestBean START_AUTO_UPLOAD = new RequestBean(OPCode.SET,OBJCode.AUTO_UPLOAD,START,19);

    /**
     * Turns 0..255 into a signed byte: 200 becomes "-56", which is byte 0xC8. Values from 256 to
     * 383 wrap (300 gives 44). Anything below -128 or above 383 makes Byte.valueOf throw
     * NumberFormatException. The callers shown mask with 0xff first, so they stay in range.
     */
    public static byte getByte(int value) {
        String s = value >= 128 ? "" + (value - 256) : "" + value;
        return Byte.valueOf(s);
    }

    /**
     * Inverse of getByte: -56 becomes 200, and values 0..127 are returned unchanged.
     */
    public static int getInt(byte value) {
        int num = value;
        if (num < 0) return 256 + num;
        return num;
    }

    /**
     * Reads two bytes as an unsigned little-endian value with value1 as the low byte. For example,
     * (0x2C, 0x01) gives 1 << 8 plus 44, which is 300.
     */
    public static int getInt(byte value1, byte value2) {
        int num1 = getInt(value1);
        int num2 = getInt(value2);
        int num = (num2 << 8) + num1;
        return num;
    }


    public RequestBean() {
    }

    /**
     * The four parameters are number low byte, number high byte, startIndex low byte and
     * startIndex high byte. For example, number 300 and startIndex 10 give 2C 01 0A 00, and any
     * bits above 16 are dropped.
     */
    public static RequestBean getNDFI(int number, int startIndex) {
        byte b1 = getByte(number & 0xff);
        byte b2 = getByte((number >> 8) & 0xff);
        byte b3 = getByte(startIndex & 0xff);
        byte b4 = getByte((startIndex >> 8) & 0xff);
        byte[] paramters = new byte[]{b1, b2, b3, b4};
        return new RequestBean(OPCode.GET, OBJCode.NDFI, paramters,RequestCode.NDFI);
    }

    /**
     * Frame is 62 05 followed by startIndex low byte then high byte. For example, 10 gives 62 05
     * 0A 00. Bits above 16 are dropped, and -1 becomes FF FF.
     */
    public static RequestBean getADFI(int startIndex) {
        byte b1 = getByte(startIndex & 0xff);
        byte b2 = getByte((startIndex >> 8) & 0xff);
        byte[] b4 = {b1, b2};
        return new RequestBean(OPCode.GET, OBJCode.ADFI, b4,RequestCode.ADFI);
    }

    /**
     * SET frame 61 10 followed by maxNumber low byte then high byte. For example, 1000 gives 61 10
     * E8 03. It is tagged with RequestCode.NDFI.
     */
    public static RequestBean getSetMaxnum(int maxNumber) {
        byte b1 = getByte(maxNumber & 0xff);
        byte b2 = getByte((maxNumber >> 8) & 0xff);
        byte[] b4 = {b1, b2};
        return new RequestBean(OPCode.SET, OBJCode.MAXNUM, b4, RequestCode.NDFI);
    }

    public RequestBean(OPCode OPCode, OBJCode OBJCode, int requestCode) {
        this.opCode = OPCode;
        this.objCode = OBJCode;
        this.requestCode = requestCode;
    }


    /**
     * The fourth argument goes into request, which toTrancation never writes, so the frame holds
     * only the two code bytes.
     */
    public RequestBean(OPCode OPCode, OBJCode OBJCode, int code, int startIndex) {
        this.opCode = OPCode;
        this.objCode = OBJCode;
        this.requestCode = code;
        this.request = startIndex;
    }


    public RequestBean(OPCode OPCode, OBJCode OBJCode, Byte param, int code) {
        this.opCode = OPCode;
        this.objCode = OBJCode;
        this.data = param;
        this.requestCode = code;
    }

    public RequestBean(OPCode OPCode, OBJCode OBJCode, Byte param, int code, int startIndex) {
        this.opCode = OPCode;
        this.objCode = OBJCode;
        this.data = param;
        this.requestCode = code;
        this.request = startIndex;
    }

    /**
     * With both data and params set, the frame is op, obj, data, and then every byte of params.
     */
    public RequestBean(OPCode OPCode, OBJCode OBJCode, Byte param, byte[] params, int code) {
        this.opCode = OPCode;
        this.objCode = OBJCode;
        this.data = param;
        this.params = params;
        this.requestCode = code;
    }


    public RequestBean(OPCode OPCode, OBJCode OBJCode, Byte param, byte[] params, int code, int startIndex) {
        this.opCode = OPCode;
        this.objCode = OBJCode;
        this.data = param;
        this.params = params;
        this.requestCode = code;
        this.request = startIndex;
    }

    public RequestBean(OPCode OPCode, OBJCode OBJCode, byte[] params, int code) {
        this.opCode = OPCode;
        this.objCode = OBJCode;
        this.params = params;
        this.requestCode = code;
    }

    public RequestBean(OPCode OPCode, OBJCode OBJCode, byte[] params, int code, int startIndex) {
        this.opCode = OPCode;
        this.objCode = OBJCode;
        this.params = params;
        this.requestCode = code;
        this.request = startIndex;
    }


    private int requestCode;
    private OPCode opCode;
    private OBJCode objCode;
    /**
     * data is boxed so that null can mean "omit this byte". When it is present, it comes before
     * params in the frame.
     */
    private Byte data;
    private byte[] params;
    private int request;

    /**
     * Collects the non-null parts in the order op, obj, data, params, then copies them into a
     * primitive array. For example, GET_NAME gives 62 0F, and getNDFI(300, 10) gives 62 04 2C 01
     * 0A 00. A bean from the no-argument constructor gives an empty array.
     */
    public byte[] toTrancation() {
        List<Byte> list = new ArrayList<Byte>();
        if (opCode != null) list.add(opCode.getValue());
        if (objCode != null) list.add(objCode.getValue());
        if (data != null) list.add(data);
        if (params != null)
            for (byte b : params)
                list.add(b);
        final byte[] bytes = new byte[list.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = list.get(i);
        }
        return bytes;
    }

    @Override
    public String toString() {
        byte[] bytes = toTrancation();
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
            sb.append(" ");
        }
        return sb.toString();
    }



    public OPCode getOpCode() {
        return opCode;
    }

    public OBJCode getObjCode() {
        return objCode;
    }

    /**
     * Returns the stored array itself, so writing into it changes later frames built from this
     * bean.
     */
    public byte[] getParams() {
        return params;
    }
}
