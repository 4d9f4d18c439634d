/*
 * Splits a GATT characteristic value into its parts: bytes 0 to 2 as the event, byte 3 as the
 * OPCode, byte 4 as the OBJCode and the rest as data. A part stays null when the frame is too
 * short to contain it. Bytes that the enums don't recognise also become null codes.
 */
package elvarix.com.ysfcgms.bluetooth.entities;

import android.bluetooth.BluetoothGattCharacteristic;

import elvarix.com.ysfcgms.Utils.AppConfigUtil;

public class ResponseBean {

    public static final byte EVENT = Byte.valueOf("14");

    private byte[] data;

    private byte[] event;

    private OBJCode objCode;

    private OPCode opCode;

    private int requestCode;

    public byte[] getData() {
        return data;
    }

    public byte[] getEvent() {
        return event;
    }

    public OBJCode getObjCode() {
        return objCode;
    }

    public OPCode getOpCode() {
        return opCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setEvent(byte[] event) {
        this.event = event;
    }

    public void setObjCode(OBJCode objCode) {
        this.objCode = objCode;
    }

    public void setOpCode(OPCode opCode) {
        this.opCode = opCode;
    }

    /**
     * The value must have at least four bytes, or the indexing throws
     * ArrayIndexOutOfBoundsException. For example, a 7-byte value gives a 3-byte event, the opcode
     * from index 3, the objcode from index 4 and 2 data bytes. Every byte is logged as a signed
     * decimal before parsing starts.
     */
    public static ResponseBean getReturnData(BluetoothGattCharacteristic characteristic){
        AppConfigUtil.log_d("_wy","getReturnData（） = " + characteristic.getValue().length);
        byte[] bytes = characteristic.getValue();
        ResponseBean returnBean = new ResponseBean();
        for (int i=0;i<bytes.length;i++){
            AppConfigUtil.log_d("_wy",String.format("%d",bytes[i]));
        }
        byte[] event = {bytes[0],bytes[1],bytes[2]};
        returnBean.setEvent(event);
        returnBean.setOpCode(OPCode.valueOf(Byte.valueOf(bytes[3])));
        if(bytes.length>4){
            returnBean.setObjCode(OBJCode.valueOf(Byte.valueOf(bytes[4])));
        }
        // With exactly five bytes, data stays null instead of becoming an empty array.
        if (bytes.length > 5) {
            byte[] data =new byte[bytes.length-5];
            for (int i = 5; i < bytes.length; i++) {
                data[i-5] = bytes[i];
            }
            returnBean.setData(data);
        }

        return returnBean;
    }

}
