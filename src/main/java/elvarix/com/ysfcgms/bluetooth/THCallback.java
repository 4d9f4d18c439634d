/*
 * Callback methods that a Context gets for a connect, for results or failures tagged with a
 * request code, for a disconnect, and for battery, temperature and humidity readings.
 */
package elvarix.com.ysfcgms.bluetooth;

import java.util.UUID;

public interface THCallback {
    void bt4ThConnectSucess();
    void bt4ThSuccess(int requestCode, Object object);
    void bt4ThFailure(int requestCode);
    //连接成功后 ，监听异常断开回调
    void disConnectTh(UUID[] uuids);

    void bt4ThElec(Integer battery_level,Double temperature,Double humidity);
}
