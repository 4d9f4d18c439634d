/*
 * Integer tags that RequestBean stores with each command. The values are unique but not in order:
 * MONITOR_STATUS is 14 while GET_NAME is 5. ADFI (18) equals the raw code 18 that RequestBean uses
 * for STOP_AUTO_UPLOAD.
 */
package elvarix.com.ysfcgms.bluetooth.entities;

@SuppressWarnings({"unused"})
public class RequestCode {

    public static final int GET_VOLTAGE = 1;
    public static final int AC = 3;
    public static final int AD = 4;
    public static final int MONITOR_STATUS = 14;
    public static final int GET_NAME = 5;
    public static final int GET_MAXNUM = 6;
    public static final int CON_NIS = 7;
    public static final int GET_SN = 8;
    public static final int GET_VERSION = 9;
    public static final int AUTHO = 10;
    public static final int GET_RECORD = 11;
    public static final int NDFI = 17;
    public static final int STOP_MONITOR = 15;
    public static final int START_MONITOR = 16;
    public static final int ADFI = 18;

}
