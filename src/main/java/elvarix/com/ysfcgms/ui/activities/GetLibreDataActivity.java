/*
 * Reads glucose readings from a USB-attached reader through UsbHelper and uploads them against a
 * monitoring record that AppConfigUtil caches. onCreate checks login, then pullOgmRecord fetches
 * any ongoing record from the server and nextAction opens the device. After a 2000 ms delay,
 * getData reads the serial number, the auto data and the manual data on a background thread; these
 * reads fill mDataList and set the mStart/mEnd window, then post CommunicateWithDeviceCompleted to
 * myHandler on the main thread. Upload runs AgreeToUpload, then the filtering thread, then
 * RemoveComplete, which sends the record and data and leaves the screen. With no device, the
 * screen only shows the cached record, with a stop button, or a message.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import testjni.fsl.UsbHelper;

import elvarix.com.ysfcgms.R;
import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.ZionActivity;
import elvarix.com.ysfcgms.entities.EBMessage;
import elvarix.com.ysfcgms.entities.device.AverageGlucose;
import elvarix.com.ysfcgms.entities.libre.LibreRecord;
import elvarix.com.ysfcgms.service.ZionHttpClient;
import elvarix.com.ysfcgms.ui.widgets.UiHelper;

public class GetLibreDataActivity extends ZionActivity {
    /**
     * Intent extra key. When true, leaving the screen just finishes it; otherwise onBackPressed
     * starts HomeActivity on a cleared task.
     */
    public static String IS_COME_FROM_HOME = "IS_COME_FROM_HOME";

    /**
     * Filled by getDeviceSN and left null if that read throws. It is sent as deviceSN only when a
     * new record is created.
     */
    private String mSN = null;
    /**
     * Backing value for getmMoniteringRecordId; read it through that method so the cached record's
     * id takes precedence.
     */
    private String mMoniteringRecordId = null;

    /**
     * Holds readings from both the auto and manual reads. getManualData sorts it newest first, and
     * removeDataOutOfTimeRange later deletes out-of-window entries from it in place.
     */
    private List<AverageGlucose> mDataList = new LinkedList<>();
    /**
     * Upload window, inclusive at both ends during filtering. Both start as now and are later set
     * by dealWithAllDataForStartEndTime, setWidgetsValue or the pickers.
     */
    private Date mStart = new Date(), mEnd = new Date();
    /**
     * One format is used for both display and request parameters, so a time sent to the server
     * matches the text shown.
     */
    private SimpleDateFormat mSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @BindView(R.id.start_time_area)
    View mStartTimeArea;
    @BindView(R.id.end_time_area)
    View mEndTimeArea;

    @BindView(R.id.home_title_right_text)
    TextView mReconnectView;
    @BindView(R.id.home_title)
    TextView mTitleView;

    @BindView(R.id.start_time_label)
    TextView mStartTimeLabelView;
    @BindView(R.id.end_time_label)
    TextView mEndTimeLabelView;

    @BindView(R.id.start_time_divider)
    View mStartTimeDivider;
    @BindView(R.id.end_time_divider)
    View mEndTimeDivider;

    @BindView(R.id.start_time)
    TextView mStartTimeView;
    @BindView(R.id.end_time)
    TextView mEndTimeView;

    @BindView(R.id.title_left)
    View mCancelView;
    @BindView(R.id.upload)
    Button mUploadView;
    @BindView(R.id.stop)
    Button mStopView;
    @BindView(R.id.message)
    TextView mMessageView;

    /**
     * Created on the first showProcess call and reused afterwards.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Set true only at the end of getManualData, after sorting and window computation;
     * attemptToUpload refuses until then.
     */
    private boolean mIsOkToUpload = false;
    private boolean mIsFromHome = false;
    /**
     * Starts true so the first nextAction tries to close an earlier helper only when one exists.
     * It is set false when opening the device throws.
     */
    private boolean mIsDeviceConnected = true;
    /**
     * Set true when no ongoing record was cached at window computation; it selects the full
     * parameter set in uploadMornitoringRecord.
     */
    private boolean mIsNewOgm = false;

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with the unregister in onStop, so onReceiveEBMessage receives events only while
        // the screen is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_libre_data);
        ButterKnife.bind(this);

        mIsFromHome = getIntent().getBooleanExtra(IS_COME_FROM_HOME, false);

        initWidgets();
        // Runs after initWidgets. When not logged in, it jumps to login on a fresh task and
        // returns, skipping the server query and device access, both of which read the profile's
        // token and user id.
        if (!AppConfigUtil.getIsLogedIn()) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }

        // Reconnect stays disabled and grey while the query and device open run. It is re-enabled
        // in nextAction on failure, or by the CommunicateWithDeviceCompleted handling after a
        // read.
        mReconnectView.setEnabled(false);
        mReconnectView.setTextColor(ContextCompat.getColor(this, R.color.text_grey));
        pullOgmRecord();
    }

    /**
     * Asks the server for the user's ongoing records and caches the first one when the response
     * succeeds with a non-empty list. An empty list leaves any earlier cached record in place.
     * Success, empty result and failure all continue to nextAction, so the device step always
     * follows.
     */
    private void pullOgmRecord(){
        Map<String, String> params = new HashMap<>();
        params.put("token", AppConfigUtil.getUSERPROFILE().getToken());
        params.put("userId", AppConfigUtil.getUSERPROFILE().getUser_id());

        Call<List<LibreRecord>> call = new ZionHttpClient().uploadLibre().queryOngoingOgm(params);
        call.enqueue(new Callback<List<LibreRecord>>() {
            @Override
            public void onResponse(Call<List<LibreRecord>> call, Response<List<LibreRecord>> response) {
                // Requires both a successful status and at least one record before caching.
                if (response.isSuccessful() && response.body().size() > 0) {
                    AppConfigUtil.setOGMRecord(response.body().get(0));
                }

                nextAction();
            }

            @Override
            public void onFailure(Call<List<LibreRecord>> call, Throwable t) {
                nextAction();
            }
        });
    }

    /**
     * Closes the previous helper first, ignoring errors, so a reconnect always starts from a
     * freshly built helper.
     */
    private void nextAction() {
        try {
            if(mUsbHelper != null && mIsDeviceConnected) {
                mUsbHelper.deviceExit();
            }
        } catch (Exception e) { }

        try {
            // Opening takes the handle and device name, then initializes with them. Any Throwable,
            // not just Exception, marks the device disconnected and shows a toast.
            mUsbHelper = new UsbHelper(this);
            int fileDescriptor = mUsbHelper.getDeviceHandle();
            String devicePath = mUsbHelper.getDeviceName();

            mUsbHelper.initialize(fileDescriptor, devicePath);
            mIsDeviceConnected = true;
        } catch (Throwable e) {
            mIsDeviceConnected = false;
            Toast.makeText(this, "该手机不支持连接设备，或者没有连接设备", Toast.LENGTH_SHORT).show();
        }

        // Runs after mIsDeviceConnected is settled for this attempt, because every branch of
        // setWidgetsValue depends on it.
        setWidgetsValue();
        if(! mIsDeviceConnected) {
            mReconnectView.setEnabled(true);
            mReconnectView.setTextColor(ContextCompat.getColor(this, R.color.btn_blue));
        }
        else {
            showProcess(true, "读取雅培数据");

            // This Handler is created on the main thread. The read starts 2000 ms later, while the
            // progress dialog is already showing.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getData();
                }
            }, 2000);

        }
    }

    /**
     * Runs the three reads in order on one new thread. getManualData must come last because it
     * sorts the combined list and computes the window. The result reaches the UI by posting to
     * myHandler, not by touching views here.
     */
    private void getData() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                getDeviceSN();
                getAutoData();
                getManualData();

                Message msg = new Message();
                msg.what = CommunicateWithDeviceCompleted;
                myHandler.sendMessage(msg);
            }
        });
        thread.start();
    }

    /**
     * Replaced on every nextAction, and null until the first attempt.
     */
    UsbHelper mUsbHelper;

    @Override
    public void onBackPressed() {

        // Closes the device when connected. This method is also reached from the stop callbacks
        // and after an upload, so every exit releases the device.
        if(mUsbHelper != null && mIsDeviceConnected) {
            try {
                mUsbHelper.deviceExit();
            } catch (Exception e) {
            }
        }

        if (! mIsFromHome) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else {
            finish();
        }
    }

    /**
     * Reuses one dialog and only changes its text. dismiss() removes its window, so none is left
     * when the screen closes; show() puts the same dialog up again on the next call.
     */
    private void showProcess(boolean show, String title) {
        if (show) {
            if(mProgressDialog == null) {
                // The first call creates and shows the dialog in one step; later calls reuse it.
                mProgressDialog = ProgressDialog.show(this, title, title + "……");
            }
            else {
                mProgressDialog.setTitle(title);
                mProgressDialog.setMessage(title+"……");
                mProgressDialog.show();
            }
        }
        else {
            if(mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * One shared listener serves all six clickable views and dispatches by view id.
     */
    private void initWidgets(){
        mCancelView.setVisibility(View.VISIBLE);
        mTitleView.setText("获取雅培数据");
        mReconnectView.setVisibility(View.VISIBLE);
        mReconnectView.setText("重新连接");

        mReconnectView.setOnClickListener(mOnClickListener);
        mCancelView.setOnClickListener(mOnClickListener);
        mStartTimeArea.setOnClickListener(mOnClickListener);
        mEndTimeArea.setOnClickListener(mOnClickListener);
        mUploadView.setOnClickListener(mOnClickListener);
        mStopView.setOnClickListener(mOnClickListener);
    }

    /**
     * Without a device and with a cached record, the screen becomes read-only: stop replaces
     * upload, and the times show the record's start and latest data time, or now if none. Without
     * a record, the time rows are hidden and a message is shown. With a device, only the start
     * text is seeded here; the rest follows the read.
     */
    private void setWidgetsValue(){
        if (! mIsDeviceConnected) { //Do not get data from libre
            LibreRecord libreRecord = AppConfigUtil.getOGMRecord();

            if (libreRecord != null) { //There is ongoing monitoring. Show it directly.
                mUploadView.setVisibility(View.GONE);
                mStopView.setVisibility(View.VISIBLE);

                mStartTimeLabelView.setText("已上传数据开始时间");
                mEndTimeLabelView.setText("已上传数据截止时间");

                // Removing the listeners disables both pickers, since there is no device data to
                // window.
                mStartTimeArea.setOnClickListener(null);
                mEndTimeArea.setOnClickListener(null);

                mStartTimeView.setText(mSDF.format(libreRecord.getStartTime()));

                // A record with no data uploaded yet has a null latest time; the current time is
                // shown instead.
                Date date = libreRecord.getLatestDataTime();
                if (date == null) {
                    date = new Date();
                }
                mEndTimeView.setText(mSDF.format(date));
            }
            else { //Show error message.
                mStartTimeArea.setVisibility(View.GONE);
                mStartTimeDivider.setVisibility(View.GONE);
                mEndTimeArea.setVisibility(View.GONE);
                mEndTimeDivider.setVisibility(View.GONE);
                mMessageView.setVisibility(View.VISIBLE);
                mUploadView.setVisibility(View.GONE);

                mMessageView.setText("当前没有正在进行的纪录");
            }
        }
        else { //connect to libre successfully.
            LibreRecord libreRecord = AppConfigUtil.getOGMRecord();

            if (libreRecord != null) {
                // Connected with a record: uploads continue from where the record last left off,
                // or from its start when nothing has been uploaded to it yet.
                mStart = libreRecord.getLatestDataTime() != null ? libreRecord.getLatestDataTime() : libreRecord.getStartTime();
                mStartTimeView.setText(mSDF.format(mStart));
            }
        }
    }

    /**
     * The picker opens at the current mStart. The callback's first element carries epoch
     * milliseconds and is parsed through toString, so it works whether a Long or a numeric string
     * arrives.
     */
    private void setStartTime(){
        UiHelper.DialogCallback dc = new UiHelper.DialogCallback() {
            @Override
            public void onDialogDone(Object[] objects) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(Long.parseLong(objects[0].toString()));
                mStart = c.getTime();
                mStartTimeView.setText(mSDF.format(mStart));
            }
        };

        UiHelper.showDateTimePickerLikeIos(this, mStartTimeArea, mStart.getTime(), dc);
    }

    private void setEndTime() {
        UiHelper.DialogCallback dc = new UiHelper.DialogCallback() {
            @Override
            public void onDialogDone(Object[] objects) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(Long.parseLong(objects[0].toString()));
                mEnd = c.getTime();
                mEndTimeView.setText(mSDF.format(mEnd));
            }
        };

        UiHelper.showDateTimePickerLikeIos(this, mEndTimeArea, mEnd.getTime(), dc);
    }

    /**
     * Refuses until the device read has finished. On confirmation it posts AgreeToUpload instead
     * of acting directly, so the upload runs through myHandler. The negative button does nothing.
     */
    private void attemptToUpload() {
        if (false == mIsOkToUpload) {
            Toast.makeText(this, "数据还没有准备完毕，请稍等", Toast.LENGTH_SHORT).show();
            return;
        }

        UiHelper.showYesNoChooseDialog(this, "确认上传？",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Message msg = new Message();
                        msg.what = AgreeToUpload;
                        myHandler.sendMessage(msg);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }

    /**
     * Handles the same three steps as myHandler, keyed by case-insensitive strings instead of
     * message codes; ThreadMode.MAIN delivers them on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEBMessage(EBMessage message) {
        if (message.getKey().equalsIgnoreCase("agree to upload")) {
            showProcess(true, "上传数据");
            removeDataOutOfTimeRange(mDataList, mStart, mEnd);
        }
        else if(message.getKey().equalsIgnoreCase("RemoveComplete")){
            // The record update and the data upload are only started here; the dialog closes and
            // the screen exits without waiting for either response.
            uploadMornitoringRecord();
            uploadData();
            showProcess(false, "上传数据");
            onBackPressed();
        }
        else if(message.getKey().equalsIgnoreCase("CommunicateWithDeviceCompleted")) {
            showProcess(false, "读取雅培数据");

            mReconnectView.setEnabled(true);
            mReconnectView.setTextColor(ContextCompat.getColor(this, R.color.btn_blue));

            mStartTimeView.setText(mSDF.format(mStart));
            mEndTimeView.setText(mSDF.format(mEnd));
        }
    }

    /**
     * Only the positive button reaches stopRecord; the negative one just closes the dialog.
     */
    private void tryToStopRecord() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("确认结束该次监测！")
                .setPositiveButton("结束", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopRecord();
                    }
                })
                .setNegativeButton("不结束", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Ends the record by sending its id with "to" set to now, through the same upload endpoint.
     * Success without an error clears the cached record, so the next visit starts a new one. Every
     * outcome leaves the screen.
     */
    private void stopRecord() {
        // The same literal is sent by uploadMornitoringRecord; both requests must carry the same
        // type id.
        String cgmTypeId = "e2ed2861-57a7-3221-8451-508a2dfc3aa4";

        Map<String, String> params = new HashMap<>();
        params.put("userId", AppConfigUtil.getUSERPROFILE().getUser_id());
        params.put("token", AppConfigUtil.getUSERPROFILE().getToken());
        params.put("cgm_type_id", cgmTypeId);
        // Returns the cached record's id, or a generated UUID when nothing is cached.
        params.put("recordId", getmMoniteringRecordId());
        params.put("to", mSDF.format(new Date()));

        Call<LibreRecord> call = new ZionHttpClient().uploadLibre().upload(params);
        call.enqueue(new Callback<LibreRecord>() {
            @Override
            public void onResponse(Call<LibreRecord> call, Response<LibreRecord> response) {
                if(response.isSuccessful()) {
                    LibreRecord libreRecord = response.body();
                    if (libreRecord.error == null) {
                        Toast.makeText(GetLibreDataActivity.this, "上传成功", Toast.LENGTH_LONG).show();
                        AppConfigUtil.setOGMRecord(null);
                    } else {
                        Toast.makeText(GetLibreDataActivity.this, "上传失败，请稍后再试：" + libreRecord.error, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(GetLibreDataActivity.this, "上传失败，请稍后再试", Toast.LENGTH_LONG).show();
                }

                onBackPressed();
            }

            @Override
            public void onFailure(Call<LibreRecord> call, Throwable t) {
                Toast.makeText(GetLibreDataActivity.this, "上传失败，请稍后再试", Toast.LENGTH_LONG).show();
                onBackPressed();
            }
        });
    }

    /**
     * Any failure, including native errors, leaves mSN unchanged.
     */
    private void getDeviceSN() {
        try {
            mSN = mUsbHelper.getDeviceSn();
        }catch(Throwable e) { }
    }

    /**
     * A new record sends the full set: device serial, from = mStart, and latestDataTime = mEnd. An
     * existing record sends only the ids and latestDataTime = mEnd, which moves its end forward.
     * The result only produces a toast; the cached record is not updated here.
     */
    private void uploadMornitoringRecord() {
        String cgmTypeId = "e2ed2861-57a7-3221-8451-508a2dfc3aa4";
        Map<String, String> params = new HashMap<>();

        if (mIsNewOgm) {
            params.put("token", AppConfigUtil.getUSERPROFILE().getToken());
            params.put("recordId", getmMoniteringRecordId());
            params.put("cgm_type_id", cgmTypeId);
            params.put("deviceSN", mSN);
            params.put("userId", AppConfigUtil.getUSERPROFILE().getUser_id());
            params.put("from", mSDF.format(mStart));
            params.put("latestDataTime", mSDF.format(mEnd));
        } else {
            params.put("userId", AppConfigUtil.getUSERPROFILE().getUser_id());
            params.put("token", AppConfigUtil.getUSERPROFILE().getToken());
            params.put("cgm_type_id", cgmTypeId);
            params.put("recordId", getmMoniteringRecordId());

            params.put("latestDataTime", mSDF.format(mEnd));
        }

        Call<LibreRecord> call = new ZionHttpClient().uploadLibre().upload(params);
        call.enqueue(new Callback<LibreRecord>() {
            @Override
            public void onResponse(Call<LibreRecord> call, Response<LibreRecord> response) {
                if(response.isSuccessful()) {
                    LibreRecord libreRecord = response.body();
                    if (libreRecord.error == null) {
                        Toast.makeText(GetLibreDataActivity.this, "上传成功", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(GetLibreDataActivity.this, "上传失败，请稍后再试：" + libreRecord.error, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(GetLibreDataActivity.this, "上传失败，请稍后再试", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<LibreRecord> call, Throwable t) {
                Toast.makeText(GetLibreDataActivity.this, "上传失败，请稍后再试", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A cached record's id wins on every call and overwrites the field. Otherwise a UUID is
     * generated once and reused, so all readings and the record request in one session share one
     * id.
     */
    private String getmMoniteringRecordId() {
        if(AppConfigUtil.getOGMRecord() != null) {
            this.mMoniteringRecordId = AppConfigUtil.getOGMRecord().getRecordId();
        }
        else {
            if(mMoniteringRecordId == null) {
                mMoniteringRecordId = UUID.randomUUID().toString();
            }
        }

        return mMoniteringRecordId;
    }

    /**
     * Message codes for myHandler. getData posts 3, attemptToUpload posts 1 and
     * removeDataOutOfTimeRange posts 2.
     */
    public static final int AgreeToUpload = 1;
    public static final int RemoveComplete = 2;
    public static final int CommunicateWithDeviceCompleted = 3;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.start_time_area:
                    setStartTime();
                    break;
                case R.id.end_time_area:
                    setEndTime();
                    break;
                case R.id.upload:
                    attemptToUpload();
                    break;
                // Reconnect repeats the whole path, re-querying the server before reopening the
                // device.
                case R.id.home_title_right_text:
                    mReconnectView.setEnabled(false);
                    mReconnectView.setTextColor(ContextCompat.getColor(GetLibreDataActivity.this, R.color.text_grey));
                    pullOgmRecord();
                    break;
                case R.id.title_left:
                    onBackPressed();
                    break;
                case R.id.stop:
                    tryToStopRecord();
                    break;
            }
        }
    };

    /**
     * Created when the activity is constructed, which happens on the main thread, so messages
     * posted from the reading and filtering threads are handled on the main thread.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AgreeToUpload:
                    showProcess(true, "上传数据");
                    // Filtering runs on its own thread, and its RemoveComplete message starts the
                    // upload case below.
                    removeDataOutOfTimeRange(mDataList, mStart, mEnd);
                    break;
                case RemoveComplete:
                    uploadMornitoringRecord();
                    uploadData();
                    showProcess(false, "上传数据");
                    onBackPressed();
                    break;
                case CommunicateWithDeviceCompleted:
                    // Closes the read dialog, re-enables reconnect and shows the window computed
                    // by dealWithAllDataForStartEndTime.
                    showProcess(false, "读取雅培数据");

                    mReconnectView.setEnabled(true);
                    mReconnectView.setTextColor(ContextCompat.getColor(GetLibreDataActivity.this, R.color.btn_blue));

                    mStartTimeView.setText(mSDF.format(mStart));
                    mEndTimeView.setText(mSDF.format(mEnd));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The native read fills the list. A return of -99 means it retries with double the capacity:
     * 9600, then 19200, then 38400, and so on. Each line is comma-separated. Field 13 holds the
     * value, and lines with a value of 0 or less are dropped. The stored glucose value is that
     * integer divided by 18, so 108 becomes 6.0.
     */
    private void getAutoData() {
        List<String> list = null;
        int size = 4800 * 2;
        int ret = -99;

        try {
            while (ret == -99) {
                list = new ArrayList<>(size);
                ret = mUsbHelper.getAutoData(list, size);
                if (ret == -99) {
                    size *= 2;
                }
            }
            List<AverageGlucose> agList = new LinkedList<>();
            // list is non-null here because the loop above runs at least once.
            for (Object object : list) {
                String[] infoArr = object.toString().split(",");

                // A parse error or a short line throws, and the catch discards the whole batch.
                // Since agList is appended only at the end, a read adds all of its parsed entries
                // or none.
                int ig = Integer.parseInt(infoArr[13]);
                if (ig <= 0) {
                    continue;
                }
                Calendar c = Calendar.getInstance();
                // The record holds a two-digit year, hence 2000 +, and a 1-based month, while
                // Calendar months are 0-based. Seconds and milliseconds are cleared first.
                c.clear();
                c.set(2000 + Integer.parseInt(infoArr[4]), Integer.parseInt(infoArr[2]) - 1, Integer.parseInt(infoArr[3]), Integer.parseInt(infoArr[5]), Integer.parseInt(infoArr[6]));
                AverageGlucose averageGlucose = new AverageGlucose();

                averageGlucose.setUser_id(AppConfigUtil.getUSERPROFILE().getUser_id());
                averageGlucose.setDataIndex(Integer.parseInt(infoArr[0]));
                averageGlucose.setCollectTime(c.getTimeInMillis());
                averageGlucose.setGlucoseValue(ig / 18d);
                averageGlucose.setElectricValue(0d);
                averageGlucose.setMoniteringRecordId(getmMoniteringRecordId());
                // duid combines the record id and the data index, so the same reading under the
                // same record gets the same duid.
                averageGlucose.setDuid(AverageGlucose.formDuid(averageGlucose.getMoniteringRecordId(), averageGlucose.getDataIndex()));
                averageGlucose.setIsSend(false);

                agList.add(averageGlucose);
            }
            mDataList.addAll(agList);
        } catch (Exception e) {
        }
    }

    /**
     * Works like getAutoData but takes the value from field 12. The sort and window steps sit
     * outside the try, so they run even when this read throws.
     */
    private void getManualData() {
        int size = 4800 * 2;
        int ret = -99;
        List<String> list = null;

        try {
            while (ret == -99) {
                list = new ArrayList(size);
                ret = mUsbHelper.getManualData(list, size);

                if (ret == -99) {
                    size *= 2;
                }

            }

            List<AverageGlucose> agList = new LinkedList();
            for (Object object : list) {
                String[] infoArr = object.toString().split(",");
                int ig = Integer.parseInt(infoArr[12]);
                if (ig <= 0) {
                    continue;
                }
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(2000 + Integer.parseInt(infoArr[4]), Integer.parseInt(infoArr[2]) - 1, Integer.parseInt(infoArr[3]), Integer.parseInt(infoArr[5]), Integer.parseInt(infoArr[6]));
                AverageGlucose averageGlucose = new AverageGlucose();

                averageGlucose.setUser_id(AppConfigUtil.getUSERPROFILE().getUser_id());
                averageGlucose.setDataIndex(Integer.parseInt(infoArr[0]));
                averageGlucose.setCollectTime(c.getTimeInMillis());
                averageGlucose.setGlucoseValue(ig / 18d);
                averageGlucose.setElectricValue(0d);
                averageGlucose.setMoniteringRecordId(getmMoniteringRecordId());
                averageGlucose.setDuid(AverageGlucose.formDuid(averageGlucose.getMoniteringRecordId(), averageGlucose.getDataIndex()));
                averageGlucose.setIsSend(false);

                agList.add(averageGlucose);
            }
            mDataList.addAll(agList);
        } catch (Exception e) {
        }

        // The negated comparison orders newest first. dealWithAllDataForStartEndTime relies on
        // index 0 being the latest reading.
        Collections.sort(mDataList, new Comparator<AverageGlucose>() {
            @Override
            public int compare(AverageGlucose averageGlucose, AverageGlucose t1) {
                int ret = 0;

                ret = - averageGlucose.getCollectTime().compareTo(t1.getCollectTime());
                return ret;
            }
        });

        dealWithAllDataForStartEndTime();

        mIsOkToUpload = true;
    }

    /**
     * Example: readings at now, now-1h and now-26h. At i=1 firstTime becomes now-1h. At i=2 the
     * gap is 25h, so the loop breaks, and the window covers only the newest run without a day-long
     * gap.
     */
    private void dealWithAllDataForStartEndTime() {
        if (mDataList.size()>0) {
            AverageGlucose ag = null;
            Date latestTime = mDataList.get(0).getCollectTime();
            Date firstTime = mDataList.get(0).getCollectTime();

            // Walk back from the newest data until a gap of at least one day
            for(int i = 0;i < mDataList.size(); i++) {
                ag = mDataList.get(i);
                // 24*60*60*1000 is 86,400,000 ms; the long suffix keeps the comparison in long.
                if (firstTime.getTime() - ag.getCollectTime().getTime() >= 24*60*60*1000l) {
                    break;
                }
                firstTime = mDataList.get(i).getCollectTime();
            }

            // With no record, the window spans the newest run and a new record will be created.
            if (AppConfigUtil.getOGMRecord() == null) {
                mIsNewOgm = true;
                mStart = firstTime;
                mEnd = latestTime;
            }
            else {
                // When the device holds nothing newer than the record, the end stays at the
                // record's latest time, so the window never runs backwards. A record with nothing
                // uploaded yet starts at its own start time.
                Date lastOgmTime = AppConfigUtil.getOGMRecord().getLatestDataTime() != null ?
                        AppConfigUtil.getOGMRecord().getLatestDataTime() : AppConfigUtil.getOGMRecord().getStartTime();

                mStart = lastOgmTime;
                if (latestTime.getTime() <= lastOgmTime.getTime()) {
                    mEnd = lastOgmTime;
                }
                else {
                    mEnd = latestTime;
                }
            }
        } else {
            // With no readings and no record, both ends are now and a new record is marked. With a
            // record, the start is its latest data time, or now, and the end is now.
            if (AppConfigUtil.getOGMRecord() == null) {
                mStart = mEnd = new Date();
                mIsNewOgm = true;
            }
            else {
                mStart = AppConfigUtil.getOGMRecord().getLatestDataTime() != null ?
                        AppConfigUtil.getOGMRecord().getLatestDataTime() : new Date();
                mEnd = new Date();
            }
        }
    }

    /**
     * Bounds are inclusive. Kept entries are saved to the database, and others are removed in
     * place. After a removal, i is decremented so the element that shifted into slot i gets
     * checked: in [a,b,c] with b outside, removing b at i=1 moves c to index 1, which is checked
     * next. RemoveComplete is posted after the loop.
     */
    private void removeDataOutOfTimeRange(final List<AverageGlucose> ags, final Date start, final Date end) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                AverageGlucose ag = null;

                for(int i=0; i<ags.size(); i++) {
                    ag = ags.get(i);
                    if (ag.getCollectTime().compareTo(start) >= 0 &&
                            ag.getCollectTime().compareTo(end) <= 0) {
                        ags.get(i).saveToDb();
                    } else {
                        ags.remove(i);
                        i--;
                    }
                }

                Message msg = new Message();
                msg.what = RemoveComplete;
                myHandler.sendMessage(msg);
            }
        });

        thread.start();
    }

    /**
     * Called only after the filtering step has saved the in-window entries to the database.
     */
    private void uploadData() {
        AverageGlucose.uploadAGFromAPI();
    }
}
