/*
 * Bound Android service that implements THCallback itself. A client binds to it, casts the
 * returned IBinder to LocalBinder and calls getService to reach the running instance. The callback
 * bodies here do nothing.
 */
package elvarix.com.ysfcgms.bluetooth;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.UUID;

public class THService extends Service implements THCallback {

    public THConnect<THService> mThConnect;
    private LocalBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * This is a non-static inner Binder, so getService hands out the enclosing instance directly,
     * and that reference is only usable by clients in the same process.
     */
    public class LocalBinder extends Binder {
        public THService getService() {
            return THService.this;
        }
    }

    @Override
    public void bt4ThConnectSucess() {

    }

    @Override
    public void bt4ThSuccess(int requestCode, Object object) {

    }

    @Override
    public void bt4ThFailure(int requestCode) {

    }

    @Override
    public void disConnectTh(UUID[] uuids) {

    }

    @Override
    public void bt4ThElec(Integer battery_level, Double temperature, Double humidity) {

    }
}
