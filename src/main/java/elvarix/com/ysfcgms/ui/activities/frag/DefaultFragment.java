/*
 * Hosts the home screen for a continuous glucose monitoring session: a WebView chart fed from the
 * local database, the latest reading, battery and trend icons, a countdown before a reference
 * glucose may be entered, and manual sync with the server. onStart registers an EventBus
 * subscriber and a broadcast receiver, starts a background load of stored readings, and wires the
 * views; onStop undoes both registrations. The background load posts an EventBus message whose
 * handler reloads the page, and onPageFinished pushes the loaded lists into the page's show
 * function. Broadcasts from the Bluetooth service then append new points live, update the linked
 * state reported to the host activity, and redraw the battery and trend icons.
 */
package elvarix.com.ysfcgms.ui.activities.frag;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elvarix.com.ysfcgms.R;
import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.Utils.FileUtil;
import elvarix.com.ysfcgms.bluetooth.entities.RequestBean;
import elvarix.com.ysfcgms.entities.EBMessage;
import elvarix.com.ysfcgms.entities.Glucose;
import elvarix.com.ysfcgms.entities.Goal;
import elvarix.com.ysfcgms.entities.device.AverageGlucose;
import elvarix.com.ysfcgms.entities.device.MoniteringRecord;
import elvarix.com.ysfcgms.entities.httpEntities.GlucoseListExchangeEntity;
import elvarix.com.ysfcgms.entities.httpEntities.StartTimeEndTimeContent;
import elvarix.com.ysfcgms.entities.httpEntities.StartTimeEndTimeExchangeEntity;
import elvarix.com.ysfcgms.service.ZionHttpClient;
import elvarix.com.ysfcgms.ui.activities.DataListActivity;
import elvarix.com.ysfcgms.ui.activities.FullscreenActivity;
import elvarix.com.ysfcgms.ui.activities.GlucoseActivity;
import elvarix.com.ysfcgms.ui.activities.SynWithDeviceActivity;
import elvarix.com.ysfcgms.ui.activities.ZionDeviceScanActivity;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnLinkedStationInteractionListener} interface
 * to handle interaction events.
 * Use the {@link DefaultFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DefaultFragment extends Fragment {

    /**
     * Bundle keys under which newInstance stores its two string arguments and onCreate reads them
     * back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    @BindView(R.id.device_content_view)
    WebView mWebView;
    @BindView(R.id.device_brief)
    TextView mDeviceBriefView;
    @BindView(R.id.device_connect)
    TextView mDeviceConnectView;
    @BindView(R.id.latest_glucose_time)
    TextView mLatestGlucoseTimeView;
    @BindView(R.id.latest_glucose)
    TextView mLatestGlucoseView;
    @BindView(R.id.latest_glucose_meter)
    TextView mLatestGlucoseMeterView;
    @BindView(R.id.glucose_trend)
    ImageView mGlucoseTrendView;
    @BindView(R.id.battery_status)
    ImageView mBatteryStatusView;
    @BindView(R.id.ref_glucose_label)
    TextView mRefGlucoseLabelView;
    @BindView(R.id.latest_glucose_label)
    TextView mLatestGlucoseLabelView;
    @BindView(R.id.ref_glucose_area)
    View mRefGlucoseAreaView;

    private String mParam1;
    private String mParam2;

    /**
     * Chart threshold lines in mmol/L passed to the page's show call; these are only starting
     * values, and initRange overwrites all four on every onStart from the user's stored goals or
     * from per-type defaults.
     */
    private float lowBeforeMeal = 4.2f;
    private float highBeforeMeal = 5.6f;
    private float highAfterMeal = 7.8f;
    private float highAfterMealOneHour = 10.0f;

    private OnLinkedStationInteractionListener mListener;
    /**
     * Chart time window and total data range in epoch milliseconds; initData and chooseDate set
     * the window, and onPageFinished sends all four to the page.
     */
    private long xWinStart;
    private long xWinEnd;
    private long xTotalStart;
    private long xTotalEnd;
    /**
     * Current monitoring record taken from the user profile in init; null means no sensor is being
     * worn, which hides the reference area and skips some sync steps.
     */
    private MoniteringRecord mMoniteringRecord;
    /**
     * Countdown that unlocks reference glucose input; it is cancelled in onStop and when
     * monitoring stops so it cannot tick against a stopped screen.
     */
    private CountDownTimer mInputRefCD = null;
    /**
     * Continuous readings as chart points in ascending time order, cleared and refilled by
     * initData and appended to when a new reading arrives.
     */
    private List<HCData> mCGData = new ArrayList<>();
    /**
     * Handles broadcasts from the Bluetooth adapter and the monitoring service; it is registered
     * in onStart and unregistered in onStop, so it only updates views while the fragment is
     * started.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED
                    .equals(action)) {
                // A missing extra yields -1, which matches no state, so only an explicit STATE_OFF
                // marks the device as unlinked.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_OFF) {
                    // bluetooth is off now
                    AppConfigUtil.setIsDeviceLinked(false);
                    changeDeviceLinkedTitleStatus(false);
                }
            } else if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                // A dropped GATT connection clears the global linked flag and tells the host
                // activity, so its title shows the unlinked state.
                AppConfigUtil.setIsDeviceLinked(false);
                changeDeviceLinkedTitleStatus(false);
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                AppConfigUtil.log_d("_wy", "DefaultFragment 调用  mBluetoothLeService.initGattServices(mBluetoothLeService.getSupportedGattServices());");
            } else if ("com.example.bluetooth.le.ACTION_CONNECT_COMPLETED".equals(action)) {
                // 代表仪器初始化完成
                AppConfigUtil.setIsDeviceLinked(true);
                // The device counts as linked only after the service reports initialization
                // complete, not on the raw GATT connect.
                changeDeviceLinkedTitleStatus(true);
            } else if ("com.example.bluetooth.le.ACTION_STOP_MONITOR".equals(action)) {
                AppConfigUtil.log_d("_wy", "DefaultFragment 调用  BluetoothLeService.ACTION_STOP_MONITOR");
                // Stopping monitoring cancels the reference countdown first, so it cannot later
                // re-enable the reference area, then clears the linked state and asks the service
                // to stop.
                if (mInputRefCD != null)
                    mInputRefCD.cancel();
                AppConfigUtil.setIsDeviceLinked(false);
                changeDeviceLinkedTitleStatus(false);
                AppConfigUtil.getBlueToothService().stopMonitor();
            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
            } else if ("com.example.bluetooth.le.ACTION_NEW_GLUCOSE".equals(action)) {
                // The new reading arrives as JSON in the extra and is parsed with the shared Gson
                // instance into an AverageGlucose.
                AverageGlucose ag = AppConfigUtil.getGson().fromJson(intent.getStringExtra(
                        "com.example.bluetooth.le.EXTRA_DATA"), AverageGlucose.class);
                mLatestGlucoseTimeView.setText(ag.getCollectTimeDisplay());
                mLatestGlucoseView.setText(ag.getGlucoseValue().toString());
                mLatestGlucoseMeterView.setVisibility(View.VISIBLE);
                AppConfigUtil.log_d("_wy", "传入新的血糖值 ");
                // The point is kept in mCGData as well as sent to the page, so that a later
                // reload's show call still includes it.
                mCGData.add(new HCData(ag.getCollectTime().getTime(), ag.getGlucoseValue()));
                // Locale.US keeps a dot as the decimal separator so the JavaScript argument list
                // parses; a value of 5.6 becomes "<millis>, 5.600000" and is passed to the page's
                // addData.
                String jsonStr = String.format(Locale.US, "%s, %f", ag.getCollectTime().getTime(), ag.getGlucoseValue());
                mWebView.loadUrl("javascript:addData(" + jsonStr + ")");
                // The newest reading goes to the head of the trend list and the icon is recomputed
                // from the two most recent entries.
                pushToTrendData(ag);
                setGlucoseTrend(mTrendData);

            } else if ("com.example.bluetooth.le.ACTION_NEW_VOLTAGE".equals(action)) {
                // If the extra is absent the value defaults to 0, which setVoltageStatus shows as
                // the empty battery icon.
                double v = intent.getDoubleExtra("com.example.bluetooth.le.EXTRA_DATA", 0);
                setVoltageStatus(v);

            } else if ("com.example.bluetooth.le.ACTION_CALCULATION_COMPLETE".equals(action)) {
                AppConfigUtil.log_d("_wy", "计算结束，更新webview");
            }
        }
    };
    /**
     * Shared click handler that dispatches on the clicked view's id; ids with no matching case do
     * nothing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.device_connect:
                    startActivity(new Intent(getContext(), ZionDeviceScanActivity.class));
                    break;
                case R.id.latest_glucose_time:
                    exportFile();
                    break;
                case R.id.ref_glucose_area:
                    startActivity(new Intent(getContext(), GlucoseActivity.class));
                    break;
                case R.id.latest_glucose_meter:
                    // Device requests are sent only while the global linked flag is set; otherwise
                    // the click is ignored without feedback.
                    if (AppConfigUtil.getIsDeviceLinked())
                        AppConfigUtil.getBlueToothService().sendRequest(RequestBean.MONITOR_STATUS);
                    break;
                case R.id.latest_glucose:
                    if (AppConfigUtil.getIsDeviceLinked())
                        AppConfigUtil.getBlueToothService().sendRequest(RequestBean.AC);
                    break;
                case R.id.latest_glucose_label:
                    // Ends the current monitoring record locally: it stamps the end time as now,
                    // moves the status to post-monitoring, marks it unsent so the upload picks it
                    // up, saves it, then triggers the upload of pending records.
                    if (mMoniteringRecord != null) {
                        AppConfigUtil.log_d("_wy", "服务器尝试取消该绑定");
                        mMoniteringRecord.setMorniterEndTime(System.currentTimeMillis());
                        mMoniteringRecord.setStatus(MoniteringRecord.STATUS_POSTMONITERING);
                        mMoniteringRecord.setIsSend(false);
                        mMoniteringRecord.saveToDb();
                        MoniteringRecord.uploadMonitorRecords();
                    }
                    break;
            }
        }
    };
    /**
     * Most recent readings, newest first, capped at TRENDNUM entries; setGlucoseTrend compares
     * only the first two.
     */
    private List<AverageGlucose> mTrendData = new LinkedList<>();

    /**
     * Inserts at the head and drops the tail once the size exceeds TRENDNUM, so with TRENDNUM 5 a
     * sixth push removes the oldest of the six.
     */
    private void pushToTrendData(AverageGlucose ag) {
        mTrendData.add(0, ag);
        if (mTrendData.size() > TRENDNUM) {
            mTrendData.remove(mTrendData.size() - 1);
        }
    }

    /**
     * Maps sensor voltage to one of five battery icons by ascending thresholds; a negative value
     * hides the icon. For example 2.9 V fails the 2.68 and 2.84 checks and passes 2.92, giving the
     * half icon.
     */
    private void setVoltageStatus(double v) {
        AppConfigUtil.log_d("_wy", "电压 = " + v);
        if (v < 0) {
            mBatteryStatusView.setVisibility(View.GONE);
        } else {
            mBatteryStatusView.setVisibility(View.VISIBLE);
            if (v < 2.68) {
                mBatteryStatusView.setImageResource(R.mipmap.battery_0_empty);
            } else if (v < 2.84) {
                mBatteryStatusView.setImageResource(R.mipmap.battery_1_low);
            } else if (v < 2.92) {
                mBatteryStatusView.setImageResource(R.mipmap.battery_2_half);
            } else if (v < 3.0) {
                mBatteryStatusView.setImageResource(R.mipmap.battery_3_hight);
            } else
                mBatteryStatusView.setImageResource(R.mipmap.battery_4_full);
        }
    }

    /**
     * Chooses a trend arrow from the change between the two newest readings, scaled by the minutes
     * between them; with fewer than two readings the icon is left as it was.
     */
    private void setGlucoseTrend(List<AverageGlucose> ags) {
        if (ags != null && ags.size() > 1) {
            mGlucoseTrendView.setVisibility(View.VISIBLE);
            double diff = ags.get(0).getGlucoseValue() - ags.get(1).getGlucoseValue();
            // 两次读数间隔的分钟数（四舍五入）
            double mins = ((ags.get(0).getCollectTime().getTime() - ags.get(1).getCollectTime().getTime()) / 1000 + 30) / 60;
            // The minute count is rounded by adding 30 seconds before integer division, so
            // readings 300000 ms apart give (300 + 30) / 60 = 5 minutes. Each arrow band is a rate
            // per minute: with 5 minutes and a rise of 0.6, the 0.835 test fails and the 0.55 test
            // passes, giving the up arrow. Readings under 30 s apart give 0 minutes, so any rise
            // at all shows the steepest up arrow.
            if (diff > 0.167 * mins) {
                mGlucoseTrendView.setImageResource(R.mipmap.glu_trend_upup);
            } else if (diff > 0.11 * mins) {
                mGlucoseTrendView.setImageResource(R.mipmap.glu_trend_up);
            } else if (diff > 0.056 * mins) {
                mGlucoseTrendView.setImageResource(R.mipmap.glu_trend_slow_up);
            } else if (diff >= -0.056 * mins) {
                mGlucoseTrendView.setImageResource(R.mipmap.glu_trend_even);
            } else if (diff >= -0.11 * mins) {
                mGlucoseTrendView.setImageResource(R.mipmap.glu_trend_slow_down);
            } else if (diff >= -0.167 * mins) {
                mGlucoseTrendView.setImageResource(R.mipmap.glu_trend_down);
            } else
                mGlucoseTrendView.setImageResource(R.mipmap.glu_trend_downdown);
        }
    }

    /**
     * Set once a server sync gets past the monitoring-record check.
     */
    private boolean mIsSynWithServer = false;

    /**
     * Opens the data list screen with IS_CGM set so it lists continuous readings.
     */
    public void showGlucoseList() {
        Intent intent = new Intent(getActivity(), DataListActivity.class);
        intent.putExtra("IS_CGM", true);
        getActivity().startActivity(intent);
    }

    private boolean mIsSynwithDevice = false;

    /**
     * Runs a three-step sync inside a full-screen popup: download glucose records from the server
     * and merge them into the local table, recalculate readings through the Bluetooth service,
     * then upload them. Each step's spinner and check mark are toggled as it finishes.
     */
    public void synWithServer() {
        // This upload is started before the checks below, so it runs even when no sensor is worn
        // or the network is down.
        AverageGlucose.uploadAGFromAPI();
        if (AppConfigUtil.getUSERPROFILE().getCurrentMorteringRecord() == null) {
            Toast.makeText(getContext(), "当前没有佩戴设备，无法进行数据同步", Toast.LENGTH_SHORT).show();
            return;
        }
        mIsSynWithServer = true;
        if (!AppConfigUtil.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), "没有可用的网络连接", Toast.LENGTH_SHORT).show();
            return;
        }
        // Step labels shown in the popup, in the order the steps run.
        final String[] steps = {"同步数据", "校准数据", "更新云端数据"};
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.pop_synch, null);
        // The popup fills the screen so the user cannot interact with the page behind it during
        // the sync; the Cancel text only dismisses it and does not cancel the request.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        TextView rightTextView = (TextView) contentView.findViewById(R.id.home_title_right_text);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText("取消");
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // 设置内容
        final TextView step0View = ((TextView) contentView.findViewById(R.id.step_0));
        // Only step 0 starts with a visible spinner; steps 1 and 2 stay hidden until the download
        // succeeds.
        step0View.setText(steps[0]);
        final ImageView ok_0 = ((ImageView) contentView.findViewById(R.id.step_0_ok));
        final ProgressBar progress_0 = ((ProgressBar) contentView.findViewById(R.id.step_0_progress));
        ok_0.setVisibility(View.INVISIBLE);
        progress_0.setVisibility(View.VISIBLE);
        // 设置内容 1
        final TextView step1View = ((TextView) contentView.findViewById(R.id.step_1));
        step1View.setText(steps[1]);
        final ImageView ok_1 = ((ImageView) contentView.findViewById(R.id.step_1_ok));
        final ProgressBar progress_1 = ((ProgressBar) contentView.findViewById(R.id.step_1_progress));
        ok_1.setVisibility(View.INVISIBLE);
        progress_1.setVisibility(View.INVISIBLE);
        // 设置内容2
        final TextView step2View = ((TextView) contentView.findViewById(R.id.step_2));
        step2View.setText(steps[2]);
        final ImageView ok_2 = ((ImageView) contentView.findViewById(R.id.step_2_ok));
        final ProgressBar progress_2 = ((ProgressBar) contentView.findViewById(R.id.step_2_progress));
        ok_2.setVisibility(View.INVISIBLE);
        progress_2.setVisibility(View.INVISIBLE);
        // 显示PopupWindow
        View rootview = getView();
        popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);

        // The request gets a random id and the user's token, and empty start and end times in its
        // content.
        StartTimeEndTimeExchangeEntity sitet = new StartTimeEndTimeExchangeEntity(
                UUID.randomUUID().toString(), 0, AppConfigUtil.getVersion(),
                AppConfigUtil.getUSERPROFILE().getToken(),
                new StartTimeEndTimeContent("", ""));
        // Retrofit delivers these callbacks on the Android main thread, so the popup views can be
        // changed directly inside them.
        new ZionHttpClient().getCGMService().downloadGlucose(sitet).enqueue(new
                                                                                    Callback<GlucoseListExchangeEntity>() {
                                                                                        @Override
                                                                                        public void onResponse(Call<GlucoseListExchangeEntity> call, final Response<GlucoseListExchangeEntity> response) {
                                                                                            // Any HTTP error, false success flag or network
                                                                                            // failure dismisses the popup without a message, and
                                                                                            // no local data changes in those cases.
                                                                                            if (response.isSuccessful())
                                                                                                if (response.body
                                                                                                        ().getSuccess
                                                                                                        ()) {
                                                                                                    List<Glucose> newGlucoses = response.body().getContent();
                                                                                                    for (Iterator<Glucose> iterator = newGlucoses.iterator(); iterator.hasNext(); ) {
                                                                                                        Glucose g = iterator.next();
                                                                                                        // A record whose status is false is deleted locally
                                                                                                        // by its id, so removals on the server reach this
                                                                                                        // device.
                                                                                                        if (!g.getStatus()) {
                                                                                                            try {
                                                                                                                AppConfigUtil.getDatabaseHelper(getContext()).getGlucoseStringDao().deleteById(g.getDuid());
                                                                                                            } catch (SQLException e) {
                                                                                                                e.printStackTrace();
                                                                                                            }
                                                                                                        } else {
                                                                                                            // Server records are stamped with the current user's
                                                                                                            // id and marked as uploaded, so they are not sent
                                                                                                            // back, and get their time-point label derived from
                                                                                                            // the time point.
                                                                                                            g.setUser_id(AppConfigUtil.getUSERPROFILE().getUser_id());
                                                                                                            g.setIsUploaded(true);
                                                                                                            g.setTimePointDisplay(Glucose.getTimePointDisplayFromTimepoint(g.getTimePoint()));
                                                                                                            try {
                                                                                                                // A record is written only if it is new locally or
                                                                                                                // differs from the stored copy by more than 1000 ms
                                                                                                                // in check time or more than 0.01 in value; an
                                                                                                                // unchanged record is skipped before the reference
                                                                                                                // handling below.
                                                                                                                Glucose stored = AppConfigUtil.getDatabaseHelper(getContext()).getGlucoseStringDao().queryForId(g.getDuid());
                                                                                                                if (stored == null) {
                                                                                                                    g.saveToDb(); // 本地没有则保存
                                                                                                                } else if (Math.abs(stored.getCheckTime().getTime() - g.getCheckTime().getTime()) > 1000 || Math.abs(stored.getGlucoseValue() - g.getGlucoseValue()) > 0.01) { // 时间差超过1s 或值相差超过0.01
                                                                                                                    g.saveToDb();
                                                                                                                } else {
                                                                                                                    continue; // 与本地一致，跳过
                                                                                                                }
                                                                                                                // A changed reference reading is fed to the service
                                                                                                                // only when it is bound to the record the service is
                                                                                                                // monitoring right now, compared by id ignoring
                                                                                                                // case.
                                                                                                                if (g.getIsRef()) {
                                                                                                                    if (AppConfigUtil.getBlueToothService() != null && AppConfigUtil.getBlueToothService().getmMoniteringRecord() != null) {
                                                                                                                        if (AppConfigUtil.getBlueToothService().getmMoniteringRecord().getDuid().equalsIgnoreCase(g.getBindDuid()))
                                                                                                                            AppConfigUtil.getBlueToothService().addRef(g.getBindDuid(), g.getGlucoseValue(), g.getCheckTime());
                                                                                                                    }
                                                                                                                }
                                                                                                            } catch (SQLException e) {
                                                                                                                e.printStackTrace();
                                                                                                            }
                                                                                                        }

                                                                                                    }
                                                                                                    // Step 0 is done once the merge loop ends; a
                                                                                                    // SQLException on one record is printed and the loop
                                                                                                    // goes on.
                                                                                                    ok_0.setVisibility(View.VISIBLE);
                                                                                                    progress_0.setVisibility(View.INVISIBLE);
                                                                                                    progress_1.setVisibility(View.VISIBLE);
                                                                                                    // Recalculation and upload run only when a
                                                                                                    // monitoring record is loaded and the service
                                                                                                    // exists; otherwise steps 1 and 2 never show as
                                                                                                    // done, but the success toast still appears.
                                                                                                    if (mMoniteringRecord != null) {
                                                                                                        if (AppConfigUtil.getBlueToothService() != null) {
                                                                                                            AppConfigUtil.getBlueToothService().calGlucose();
                                                                                                            progress_1.setVisibility(View.INVISIBLE);
                                                                                                            ok_1.setVisibility(View.VISIBLE);
                                                                                                            progress_2.setVisibility(View.VISIBLE);
                                                                                                            AppConfigUtil.getBlueToothService().uploadCGMs();
                                                                                                            progress_2.setVisibility(View.INVISIBLE);
                                                                                                            ok_2.setVisibility(View.VISIBLE);
                                                                                                        }
                                                                                                    }
                                                                                                    // The application context is used because the popup
                                                                                                    // is dismissed and the fragment may no longer be
                                                                                                    // attached.
                                                                                                    Toast.makeText(AppConfigUtil.getApplicationContext(), "服务器同步完成", Toast.LENGTH_SHORT).show();
                                                                                                    popupWindow.dismiss();
                                                                                                } else {
                                                                                                    popupWindow.dismiss();
                                                                                                }
                                                                                            else
                                                                                                popupWindow.dismiss();
                                                                                        }

                                                                                        @Override
                                                                                        public void onFailure(Call<GlucoseListExchangeEntity> call, Throwable t) {
                                                                                            popupWindow.dismiss();
                                                                                        }
                                                                                    });

    }

    /**
     * Refuses when no monitoring record is current; otherwise device sync is handed to its own
     * activity.
     */
    public void synWithDevice() {
        if (AppConfigUtil.getUSERPROFILE().getCurrentMorteringRecord() == null) {
            Toast.makeText(getContext(), "当前没有佩戴设备，无法进行数据同步", Toast.LENGTH_SHORT).show();
            return;
        }
        getActivity().startActivity(new Intent(getContext(), SynWithDeviceActivity.class));

    }

    /**
     * Deletes every stored IValueString row for the given monitoring record id through a bound
     * parameter; a SQL error is printed and otherwise ignored.
     */
    public void clearAllCalResult(String moniteringRecordId) {
        try {
            AppConfigUtil.getDatabaseHelper(getContext()).getiValueStringStringDao().executeRaw("delete from " +
                    "IValueString_table where moniteringRecordId = ?", moniteringRecordId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the chart window from 4 hours before to 26 hours after the chosen time and pushes it to
     * the page.
     */
    public void chooseDate(Calendar chosenTime) {
        // The products fit in int: 4 h is 14,400,000 ms and 26 h is 93,600,000 ms, both below
        // Integer.MAX_VALUE, before being subtracted from the long time.
        this.xWinStart = chosenTime.getTimeInMillis() - 1 * 4 * 60 * 60 * 1000;
        this.xWinEnd = chosenTime.getTimeInMillis() + 1 * 26 * 60 * 60 * 1000;
        // Only the page's x range changes; the data already in the chart is left as it is.
        mWebView.loadUrl("javascript:setXRange(" + xWinStart + "," + xWinEnd + ")");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppConfigUtil.log_d("_wy", "DefaultFragment.onDestroy()");
    }

    /**
     * Undoes onStart's EventBus and receiver registrations, so each onStart/onStop pair registers
     * and unregisters exactly once.
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        AppConfigUtil.log_d("_wy", "DefaultFragment.onStop()");
        if (mInputRefCD != null) {
            mInputRefCD.cancel();
        }
        getActivity().unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * Number of readings kept for the trend list, used both when seeding it in initData and when
     * pushing live readings.
     */
    private static final int TRENDNUM = 5;

    /**
     * Writes all of the user's continuous readings, ordered by monitoring record and then by data
     * index, to a file together with the current monitoring record.
     */
    public void exportFile() {
        try {
            QueryBuilder<AverageGlucose, String> qb = AppConfigUtil.getDatabaseHelper(getContext()).getAverageGlucoseStringDao().queryBuilder();
            qb.where().eq("user_id", AppConfigUtil.getUSERPROFILE().getUser_id());
            qb.orderBy("moniteringRecordId", true).orderBy("dataIndex", true);
            FileUtil.saveCGMStoFile(mMoniteringRecord, qb.query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DefaultFragment.
     */
    public static DefaultFragment newInstance(String param1, String param2) {
        // The arguments are stored in a Bundle so the framework can restore them when it recreates
        // the fragment.
        DefaultFragment fragment = new DefaultFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Order matters: the receiver and EventBus are registered before initData starts its thread,
     * so the completion message and live broadcasts are not missed; init then loads the record and
     * the WebView.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        registerReceiver();
        initData();
        init();
        setLatestGlucose();
        // With no Bluetooth service the state is reported as unlinked whatever the stored flag
        // says.
        changeDeviceLinkedTitleStatus(AppConfigUtil.getBlueToothService() == null ? false : AppConfigUtil.getIsDeviceLinked());
        AppConfigUtil.log_d("wy", "get version成功 Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
    }

    /**
     * Registers the GATT receiver on the host activity with the filter from
     * makeGattUpdateIntentFilter; the flag overload is used only from API 33, where it first
     * exists.
     */
    private void registerReceiver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Not exported: only this app and the system may deliver these actions
            getActivity().registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        }
    }

    /**
     * Shows the profile's latest finger-stick reading, or a no-data label with the unit and label
     * hidden when there is none.
     */
    private void setLatestGlucose() {
        Glucose lg = AppConfigUtil.getUSERPROFILE().getLatestGlucose();
        if (lg == null) {
            mLatestGlucoseTimeView.setText("暂无数据");
            mLatestGlucoseView.setText("");
            mLatestGlucoseMeterView.setVisibility(View.INVISIBLE);
            mLatestGlucoseLabelView.setVisibility(View.INVISIBLE);
        } else {
            mLatestGlucoseTimeView.setText(lg.getCheckTimeDisplay());
            // Two decimals in the default locale, so 5.6 shows as "5.60".
            mLatestGlucoseView.setText(String.format("%.2f", lg.getGlucoseValue()));
            mLatestGlucoseMeterView.setVisibility(View.VISIBLE);
            mLatestGlucoseLabelView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the thresholds and the current monitoring record, starts Bluetooth and the reference
     * countdown when a sensor is worn, attaches click listeners, then loads the chart page.
     */
    private void init() {
        initRange();
        Log.e("_wy", "DefaultFragment. init() " + this);
        mMoniteringRecord = AppConfigUtil.getUSERPROFILE().getCurrentMorteringRecord();
        try {
            Log.e("_wy", "DefaultFragment. init() 正在監測的記錄 " + new GsonBuilder().create().toJson(mMoniteringRecord));
            // Bluetooth is enabled only while a sensor is worn; an exception from the JSON log
            // line or from startBlueTooth is printed and init continues.
            if (mMoniteringRecord != null) {
                startBlueTooth();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 如果在佩戴设备中，初始化
        if (mMoniteringRecord != null) {
            Log.e("_wy", "mBluetoothLeService 绑定上");
            // Input is locked only when more than one minute remains; a minute or less unlocks it
            // immediately.
            long timeToInput = mMoniteringRecord.millisLeftToInputRefGlucose();
            AppConfigUtil.log_d("wy", "剩余的输入参比 : " + timeToInput);
            if (timeToInput > 60 * 1000) {
                // Ticks once a minute to show the time left. For 125 minutes the label reads 2
                // hours 5 minutes; for exactly 120 only the hours part appears, since a zero
                // remainder is omitted.
                mInputRefCD = new CountDownTimer(timeToInput, 60 * 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        StringBuilder timeToInputRefSb = new StringBuilder();
                        timeToInputRefSb.append("极化剩余");
                        int mins = (int) (millisUntilFinished / (60 * 1000));
                        if (mins >= 60) {
                            timeToInputRefSb.append(mins / 60).append("小时");
                        }
                        if (mins % 60 != 0)
                            timeToInputRefSb.append(mins % 60).append("分钟");
                        mRefGlucoseLabelView.setText(timeToInputRefSb.toString());
                        // The reference area stays disabled on every tick and is enabled only in
                        // onFinish.
                        mRefGlucoseAreaView.setEnabled(false);
                    }

                    @Override
                    public void onFinish() {
                        mRefGlucoseLabelView.setText("参比血糖");
                        mRefGlucoseAreaView.setEnabled(true);
                    }
                }.start();
            } else {
                // No wait remains, so the label shows the normal reference title and input is
                // allowed.
                mRefGlucoseLabelView.setText("参比血糖");

                mRefGlucoseAreaView.setEnabled(true);
            }
        } else {
            // With no sensor worn the reference area is hidden instead of disabled.
            mRefGlucoseAreaView.setVisibility(View.INVISIBLE);
        }

        mDeviceBriefView.setOnClickListener(mOnClickListener);
        // This listener does nothing, so the meter view does not reach the shared handler's
        // monitor-status case.
        mLatestGlucoseMeterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // This dedicated listener takes the place of the shared one, so tapping the label opens
        // the full-screen activity.
        mLatestGlucoseLabelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), FullscreenActivity.class);
                startActivity(intent);
            }
        });
        mDeviceConnectView.setOnClickListener(mOnClickListener);
        mWebView.setOnClickListener(mOnClickListener);
        mLatestGlucoseTimeView.setOnClickListener(mOnClickListener);
        mRefGlucoseAreaView.setOnClickListener(mOnClickListener);
        mLatestGlucoseView.setOnClickListener(mOnClickListener);
        // The page is loaded last, after all views are set up; its onPageFinished reads whatever
        // initData has filled so far.
        initWebView();
    }

    /**
     * Sets the four chart thresholds: each takes the top value of the user's goal stored under a
     * fixed item id if one exists, otherwise a default that depends on whether the diabetes type
     * is "4".
     */
    private void initRange() {
        boolean isGra = false;
        // An empty or null diabetes type keeps the standard defaults.
        if (!TextUtils.isEmpty(AppConfigUtil.getUSERPROFILE().getDiabetesType()))
            if (AppConfigUtil.getUSERPROFILE().getDiabetesType().equalsIgnoreCase("4")) {
                isGra = true;
            }
        // Goals are keyed by item id; if two share an id, the last one returned by the query is
        // kept.
        Map<String, Goal> goals = new HashMap<>();
        try {
            for (Goal g : AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext())
                    .getGoalStringDao().queryForEq("userId", AppConfigUtil.getUSERPROFILE().getUser_id())) {
                goals.put(g.getItemId(), g);
            }
            // Each threshold is decided on its own, so a user may have stored goals for some lines
            // and defaults for others.
            if (goals.containsKey("e9a6f20a-f533-336a-ac52-94747b7d21e5")) {
                lowBeforeMeal = goals.get("e9a6f20a-f533-336a-ac52-94747b7d21e5").getTopValue();
            } else if (isGra) {
                lowBeforeMeal = 3.3f;
            } else {
                lowBeforeMeal = 4.2f;
            }
            if (goals.containsKey("120b6245-f9db-46c5-bc11-976f8aaa9628")) {
                highBeforeMeal = goals.get("120b6245-f9db-46c5-bc11-976f8aaa9628").getTopValue();
            } else if (isGra) {
                highBeforeMeal = 5.3f;
            } else {
                highBeforeMeal = 5.6f;
            }
            if (goals.containsKey("59afa7ef-7dbb-412a-8f20-122c2b50746c")) {
                highAfterMeal = goals.get("59afa7ef-7dbb-412a-8f20-122c2b50746c").getTopValue();
            } else if (isGra) {
                highAfterMeal = 6.7f;
            } else {
                highAfterMeal = 7.8f;
            }
            if (goals.containsKey("94a85ff6-8c9a-4dbc-b93f-1455685b0fbc")) {
                highAfterMealOneHour = goals.get("94a85ff6-8c9a-4dbc-b93f-1455685b0fbc").getTopValue();
            } else if (isGra) {
                highAfterMealOneHour = 7.8f;
            } else {
                highAfterMealOneHour = 10f;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // On a database error all four fall back together to the defaults for the current
            // type.
            if (isGra) {
                lowBeforeMeal = 3.3f;
                highBeforeMeal = 5.3f;
                highAfterMeal = 6.7f;
                highAfterMealOneHour = 7.8f;
            } else {
                lowBeforeMeal = 4.2f;
                highBeforeMeal = 5.6f;
                highAfterMeal = 7.8f;
                highAfterMealOneHour = 10;
            }
        }
    }

    /**
     * Returns false and finishes the host activity when the device has no Bluetooth adapter;
     * otherwise it asks the adapter to turn on if it is off and returns true without waiting for
     * it.
     */
    private boolean startBlueTooth() {
        final BluetoothManager mBluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(getContext(), R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return false;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
        return true;
    }

    /**
     * Reloads chart data on a background thread: it resets the lists and window, reads all stored
     * continuous readings in ascending time, seeds the trend list newest first, builds both point
     * lists and the total range, then posts a completion message.
     */
    private void initData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mCGData.clear();
                mReferenceData.clear();
                mTrendData.clear();
                // Default window runs from 4 hours before to 2 hours after the chosen date; the
                // total range ends where the window ends.
                xWinStart = AppConfigUtil.getChosenDate().getTimeInMillis() - 3600 * 1000 * 4;
                xWinEnd = AppConfigUtil.getChosenDate().getTimeInMillis() + 2 * 3600 * 1000;
                xTotalEnd = xWinEnd;

                try {
                    QueryBuilder<AverageGlucose, String> qb = AppConfigUtil.getDatabaseHelper(getContext()).getAverageGlucoseStringDao().queryBuilder();
                    qb.where().eq("user_id", AppConfigUtil.getUSERPROFILE().getUser_id());
                    qb.orderBy("collectTime", true);
                    List<AverageGlucose> glucoses = qb.query();
                    // Walks back from the end of the ascending list, so the trend list holds up to
                    // TRENDNUM readings newest first; with 3 stored readings it gets 3 and stops.
                    for (int i = 0; i < TRENDNUM; i++) {
                        // 倒叙 不越界
                        if (glucoses.size() - 1 - i >= 0)
                            mTrendData.add(glucoses.get(glucoses.size() - 1 - i));
                        else
                            break;
                    }
                    // Times are in milliseconds, which is what the page expects.
                    for (AverageGlucose g : glucoses)
                        mCGData.add(new HCData(g.getCollectTime().getTime(), g.getGlucoseValue()));// js接受的时间是以毫秒为单位
                    for (Glucose ref : AppConfigUtil.getUSERPROFILE().getGlucoses())
                        mReferenceData.add(new HCData(ref.getCheckTime().getTime(), ref.getGlucoseValue()));
                    // Total start is the earlier of the two lists' first points, or the one
                    // non-empty list's first point, or the window start when both are empty.
                    if (mCGData.size() > 0 && mReferenceData.size() > 0)
                        xTotalStart = Math.min(mCGData.get(0).x, mReferenceData.get(0).x);
                    else if (mCGData.size() > 0 && mReferenceData.size() == 0)
                        xTotalStart = mCGData.get(0).x;
                    else if (mCGData.size() == 0 && mReferenceData.size() > 0)
                        xTotalStart = mReferenceData.get(0).x;
                    else
                        xTotalStart = xWinStart;
                    AppConfigUtil.log_d("_wy", "动态个数 = " + mCGData.size() + "  指尖血糖个数：" + mReferenceData.size());
                    // onServiceCompleted picks this up on the main thread; it is not posted when
                    // the query fails, so the page keeps its earlier data.
                    EventBus.getDefault().post(new EBMessage("elvarix.com.ysfcgms.ui.activities.frag.DefaultFragmentInitDataCompleted"));
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Finger-stick reference readings from the user profile, plotted as a second series.
     */
    private List<HCData> mReferenceData = new ArrayList<>();

    /**
     * Runs on the main thread so it can touch the WebView; only the init-completed key is acted
     * on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServiceCompleted(EBMessage eb) {
        if (eb.getKey().equalsIgnoreCase("elvarix.com.ysfcgms.ui.activities.frag.DefaultFragmentInitDataCompleted")) {
            // Reloading makes onPageFinished fire again, which sends the freshly loaded lists to
            // the page.
            mWebView.reload();
        }
    }

    /**
     * Configures the WebView for the local chart page with JavaScript enabled, which both the show
     * call and the addData calls need.
     */
    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setBuiltInZoomControls(false);
        // 把图片调整到适合webview的大小
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setDisplayZoomControls(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.getSettings().setLoadsImagesAutomatically(true);

        mWebView.setWebChromeClient(new WebChromeClient());
        // Every finished load, including each reload, sends the full data set to the page.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    Gson gson = AppConfigUtil.getGson();
                    String cgGsonStr = gson.toJson(mCGData);
                    String refGsonStr = gson.toJson(mReferenceData);
                    // Builds show with ten single-quoted arguments: the JSON of both point lists,
                    // the four range times and the four thresholds, in that order.
                    String javaScriptStr = "javascript:show('" + cgGsonStr + "','" + refGsonStr + "','" + xWinStart + "','"
                            + xWinEnd + "','" + xTotalStart + "','" + xTotalEnd + "','" + lowBeforeMeal + "','" + highBeforeMeal + "','" + highAfterMeal + "','" + highAfterMealOneHour + "')";
                    mWebView.loadUrl(javaScriptStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If building or sending the call throws, the page is reloaded, and this
                    // handler runs again.
                    mWebView.reload();
                }
            }
        });
        // Chart page bundled in the app's assets.
        mWebView.loadUrl("file:///android_asset/html/cgmsdata_histock.html");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_default, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Passes the linked state to the host activity; it is ignored while the fragment is detached.
     */
    public void changeDeviceLinkedTitleStatus(boolean deviceLinked) {
        if (mListener != null)
            mListener.onFragmentInteraction(deviceLinked);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener interface; attaching to any other context throws.
        if (context instanceof OnLinkedStationInteractionListener) {
            mListener = (OnLinkedStationInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no linked-state callback reaches the activity after detach.
        mListener = null;
    }

    /**
     * Actions the receiver handles: the adapter state change plus the service's connection, data,
     * monitoring and voltage actions.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_NEW_GLUCOSE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_STOP_MONITOR");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_CONNECT_COMPLETED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_CALCULATION_COMPLETE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_NEW_VOLTAGE");
        return intentFilter;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnLinkedStationInteractionListener {
        /**
         * Receives true when the device becomes linked and false when it is lost or monitoring
         * stops.
         */
        void onFragmentInteraction(boolean deviceLinked);
    }

    /**
     * One chart point; Gson serializes the fields as x and y, which is the shape the page's
     * JavaScript reads.
     */
    private static class HCData {// js 传值实体类
        HCData(long time, double val) {
            x = time;
            y = val;
        }
        /**
         * x is epoch milliseconds and y is the glucose value.
         */
        long x;
        double y;
    }
}
