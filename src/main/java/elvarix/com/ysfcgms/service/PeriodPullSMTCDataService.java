/*
 * Drives periodic record pulls from a Bluetooth-linked device through the Bluetooth service that
 * AppConfigUtil holds. On Android M and later, every handled intent re-arms a six-minute alarm
 * that restarts this service with an action-less intent. That periodic run checks the Bluetooth
 * service and its link, and then sends RequestBean.AC, hands the service the current monitoring
 * record, or starts the service. Callers use the two startActionPullData helpers to request either
 * the first missing range or records from an explicit index. IntentService handles the intents one
 * at a time on a single worker thread.
 */
package elvarix.com.ysfcgms.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.google.gson.Gson;

import java.sql.SQLException;
import java.util.List;

import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.bluetooth.entities.RequestBean;
import elvarix.com.ysfcgms.entities.device.MoniteringRecord;

public class PeriodPullSMTCDataService extends IntentService {
    private static final String ACTION_PULL_DATA = "elvarix.com.ysfcgms.service.action.PULL_DATA";
    private static final String ACTION_PULL_DATA_WITH_RROM = "elvarix.com.ysfcgms.service.action.PULL_DATA_WITH_RROM";

    /**
     * These extra keys are shared by the start helpers and onHandleIntent; the reader defaults
     * both to -1, which both handlers reject.
     */
    private static final String ALL_COUNT = "ALL_COUNT";
    private static final String FROM_INDEX = "FROM_INDEX";

    public PeriodPullSMTCDataService() {
        super("PeriodPullSMTCDataService");
    }

    /**
     * Starts this service to pull the missing records up to the given count.
     */
    public static void startActionPullData(Context context, int ALLCOUNT) {
        // The action selects the missing-range path, and onHandleIntent reads ALL_COUNT back and
        // passes it to the one-argument handler.
        Intent intent = new Intent(context, PeriodPullSMTCDataService.class);
        intent.setAction(ACTION_PULL_DATA);
        intent.putExtra(ALL_COUNT, ALLCOUNT);
        context.startService(intent);
    }

    /**
     * Starts this service to pull the records from the given index up to the given count.
     */
    public static void startActionPullData(Context context, int FROMINDEX, int ALLCOUNT) {
        // The second action routes to the two-argument handler, which needs both extras to be
        // positive.
        Intent intent = new Intent(context, PeriodPullSMTCDataService.class);
        intent.setAction(ACTION_PULL_DATA_WITH_RROM);
        intent.putExtra(ALL_COUNT, ALLCOUNT);
        intent.putExtra(FROM_INDEX, FROMINDEX);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {

            // Below Android M no alarm is set, so after this run the service is not restarted by
            // itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // Schedule this service to run again in six minutes, even in idle mode
                PendingIntent pi = PendingIntent.getService(this,
                        100,
                        new Intent(this, PeriodPullSMTCDataService.class),
                        PendingIntent.FLAG_CANCEL_CURRENT);

                AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

                // The delay is 1000 * 60 * 6 = 360000 ms on the elapsed-time clock. The
                // PendingIntent is always built from the same action-less intent with request code
                // 100 and FLAG_CANCEL_CURRENT, so each handled intent cancels the earlier alarm
                // and replaces it. The next run therefore falls six minutes after the latest
                // intent.
                alarmMgr.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000 * 60 * 6, pi);

            }
            final String action = intent.getAction();
            // The alarm set above delivers an action-less intent, so each periodic run lands in
            // this branch.
            if (action == null) {
                AppConfigUtil.log_d("wy", "PeriodPullSMTCDataService.onHandleIntent() intent != null, action == null");
                if (AppConfigUtil.getBlueToothService() != null) {
                    AppConfigUtil.log_d("wy", "PeriodPullSMTCDataService.onHandleIntent() intent != null, action == null, AppConfigUtil.getBlueToothService() != null");
                    // When the device is linked it is queried with RequestBean.AC. When it is not,
                    // the Bluetooth service is given the profile's current monitoring record, if
                    // there is one, which handleActionPullData(int) needs before it can compute
                    // missing ranges.
                    if (AppConfigUtil.getIsDeviceLinked()) {
                        AppConfigUtil.log_d("wy", "PeriodPullSMTCDataService.onHandleIntent() intent != null, action == null, AppConfigUtil.getBlueToothService() != null, AppConfigUtil.getIsDeviceLinked() == true");
                        AppConfigUtil.getBlueToothService().sendRequest(RequestBean.AC);
                    } else {
                        AppConfigUtil.log_d("wy", "PeriodPullSMTCDataService.onHandleIntent() intent != null, action == null, AppConfigUtil.getBlueToothService() != null, AppConfigUtil.getIsDeviceLinked() != true");
                        MoniteringRecord mMoniteringRecord = AppConfigUtil.getUSERPROFILE().getCurrentMorteringRecord();

                        if (mMoniteringRecord != null) {
                            AppConfigUtil.getBlueToothService().setmMoniteringRecord(mMoniteringRecord);
                        }
                    }
                } else {
                    AppConfigUtil.log_d("wy", "PeriodPullSMTCDataService.onHandleIntent() intent != null, action == null, AppConfigUtil.getBlueToothService() == null");
                    // An absent Bluetooth service is only started here; no request goes out until
                    // a later run finds it running.
                    AppConfigUtil.startBlueToothService(this);

                }
            } else {
                if (ACTION_PULL_DATA.equals(action)) {
                    // This is -1 when the extra is missing, and the handler then does nothing
                    // because it requires a positive count.
                    final int ALLCOUNT = intent.getIntExtra(ALL_COUNT, -1);
                    handleActionPullData(ALLCOUNT);
                } else if (ACTION_PULL_DATA_WITH_RROM.equals(action)) {
                    final int ALLCOUNT = intent.getIntExtra(ALL_COUNT, -1);
                    final int FROMINDEX = intent.getIntExtra(FROM_INDEX, -1);
                    handleActionPullData(FROMINDEX, ALLCOUNT);
                }
            }
        } else {
            AppConfigUtil.log_d("wy", "PeriodPullSMTCDataService.onHandleIntent() intent == null");
        }
    }

    /**
     * Requests the first missing range of records up to ALLCOUNT from the device.
     */
    private void handleActionPullData(final int ALLCOUNT) {
            // Needs a positive count plus both the Bluetooth service and its monitoring record; if
            // either is null the call silently does nothing.
            if (ALLCOUNT > 0) {
                try {
                    if (AppConfigUtil.getBlueToothService() != null && AppConfigUtil.getBlueToothService().getmMoniteringRecord() != null) {

                        // Each Integer[] holds two values that are passed on in order to
                        // RequestBean.getNDFI. Only the first range is requested per call, so the
                        // remaining ranges wait for later calls.
                        List<Integer[]> pList = AppConfigUtil.getBlueToothService().getmMoniteringRecord().getMissingAGRange(ALLCOUNT);
                        AppConfigUtil.log_d("wy", "PeriodIntentService = ndfis = " + new Gson().toJson(pList));
                        if (pList.size() > 0) {
                            Integer[] pints = pList.get(0);
                            AppConfigUtil.getBlueToothService().sendRequest(RequestBean.getNDFI(pints[0], pints[1]));
                        }
                    }
                } catch (SQLException e) {
                    // A database failure while computing the ranges is only printed, and no
                    // request is sent this time.
                    e.printStackTrace();
                }


            }


    }
    /**
     * Requests from an explicit index: with FROM = 40 and ALLCOUNT = 100 it sends getNDFI(60, 40),
     * the difference first and then FROM. A FROM of 0, a missing extra (-1), an ALLCOUNT not above
     * FROM or an absent Bluetooth service sends nothing.
     */
    private void handleActionPullData(final int FROM, final int ALLCOUNT) {
        if (ALLCOUNT > 0 && FROM > 0 && ALLCOUNT > FROM && AppConfigUtil.getBlueToothService() != null) {
            AppConfigUtil.getBlueToothService().sendRequest(RequestBean.getNDFI(ALLCOUNT - FROM, FROM));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppConfigUtil.log_d("wy", "PeriodPullSMTCDataService.onDestroy()结束");
    }
}
