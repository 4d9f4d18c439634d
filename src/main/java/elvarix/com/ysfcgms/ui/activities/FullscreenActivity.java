/*
 * Draws the glucose curve in a full-screen web page. It loads a chart page from the app's assets
 * and passes it the stored average readings and the profile's fingertip readings as JSON through a
 * JavaScript call. onStart registers for EventBus, starts a worker thread that fills the point
 * lists and time bounds, and loads the page. Each finished page load calls show with the current
 * lists, and the worker's completion message makes the main thread reload the page so that the
 * filled data is drawn.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import elvarix.com.ysfcgms.R;
import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.ZionActivity;
import elvarix.com.ysfcgms.entities.EBMessage;
import elvarix.com.ysfcgms.entities.Glucose;
import elvarix.com.ysfcgms.entities.device.AverageGlucose;

/**
 * 全屏显示血糖曲线（WebView 图表）
 */
public class FullscreenActivity extends ZionActivity {

    /**
     * Upper bound on how many of the latest readings go into mTrendData.
     */
    private static final int TRENDNUM = 5;
    private List<HCData> mCGData = new ArrayList<>();
    private List<AverageGlucose> mTrendData = new LinkedList<AverageGlucose>();
    private List<HCData> mReferenceData = new ArrayList<>();

    private WebView mWebView;

    /**
     * Bounds in epoch milliseconds sent to the page's show function; the worker writes them and
     * onPageFinished reads them, both under the mCGData lock.
     */
    private long xWinStart;
    private long xWinEnd;
    private long xTotalStart;
    private long xTotalEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fullscreen);

        mWebView = (WebView) findViewById(R.id.full_web);

    }


    private void initData() {
        // get CGData
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One lock for the lists and the window, shared with onPageFinished, so the page
                // never reads them half filled and two workers never fill them at once.
                synchronized (mCGData) {
                mCGData.clear();
                mReferenceData.clear();
                mTrendData.clear();
                // With the chosen date at 12:00, the window runs from 08:00 to 14:00, since 4 * 60
                // * 60 * 1000 is 14,400,000 ms; xTotalEnd shares the later bound.
                xWinStart = AppConfigUtil.getChosenDate().getTimeInMillis() - 4 * 60 * 60 * 1000;//4小时之前
                xWinEnd = xTotalEnd = AppConfigUtil.getChosenDate().getTimeInMillis() + 2 * 60 * 60 * 1000;//2小时之后
                try {
                    QueryBuilder<AverageGlucose, String> glucoseQueryBuilder = AppConfigUtil.getDatabaseHelper(FullscreenActivity.this).getAverageGlucoseStringDao().queryBuilder();
                    Where<AverageGlucose, String> where = glucoseQueryBuilder.where();
                    where.eq("user_id", AppConfigUtil.getUSERPROFILE().getUser_id());
                    // Ascending order makes the last element the newest and the first the oldest,
                    // which both the trend loop and the xTotalStart choice rely on.
                    glucoseQueryBuilder.orderBy("collectTime", true);
                    List<AverageGlucose> averageGlucoses = glucoseQueryBuilder.query();

                    //趋势：取最近的 TRENDNUM 条
                    for (int i = 0; i < TRENDNUM; i++) {
                        // Walks back from the end, so mTrendData holds the newest reading first;
                        // with 3 rows it takes indexes 2, 1 and 0, then stops at the break.
                        if (averageGlucoses.size() - 1 - i >= 0) {
                            AverageGlucose averageGlucose = averageGlucoses.get(averageGlucoses.size() - 1 - i);
                            mTrendData.add(averageGlucose);
                        } else {
                            break;
                        }
                    }

                    // 赋值给 全局 mCGData
                    for (AverageGlucose averageGlucose : averageGlucoses) {
                        mCGData.add(new HCData(averageGlucose.getCollectTime().getTime(), averageGlucose.getGlucoseValue()));
                    }

                    // 指尖血
                    List<Glucose> fcGlucoses = AppConfigUtil.getUSERPROFILE().getGlucoses();

                    for (Glucose glucose : fcGlucoses) {
                        mReferenceData.add(new HCData(glucose.getCheckTime().getTime(), glucose.getGlucoseValue()));
                    }


                    // 计算xMin, 包括查询出来的数据

                    if (mCGData.size() > 0 && mReferenceData.size() > 0) {
                        // xTotalStart becomes the earlier of the two lists' first elements, or one
                        // list's first element if the other is empty, or xWinStart when both are
                        // empty; every branch assigns a value.
                        xTotalStart = Math.min(mCGData.get(0).x, mReferenceData.get(0).x);
                    } else if (mCGData.size() > 0 && mReferenceData.size() == 0) {
                        xTotalStart = mCGData.get(0).x;
                    } else if (mCGData.size() == 0 && mReferenceData.size() > 0) {
                        xTotalStart = mReferenceData.get(0).x;
                    } else {
                        xTotalStart = xWinStart;
                    }

                    AppConfigUtil.log_d("_wy", "动态个数 = " + mCGData.size() + "  指尖血个数：" + mReferenceData.size());

                    // Posted only after the lists are filled; a SQLException skips the post, so no
                    // reload follows.
                    EventBus.getDefault().post(new EBMessage("elvarix.com.ysfcgms.ui.activities.frag.DefaultFragmentInitDataCompleted"));

                } catch (SQLException e) {
                    e.printStackTrace();
                }
                }

            }
        }).start();

    }


    @Override
    public void onStart() {
        super.onStart();
        // Register as a subscriber
        EventBus.getDefault().register(this);


        // If the page finishes loading before the worker, show receives the lists as they stand at
        // that moment, and the later reload draws the filled data. The subscriber is registered
        // before the worker starts so that the message can reach it.
        initData();
        initWebView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregister
        EventBus.getDefault().unregister(this);
    }

    /**
     * 数据初始化完成 接收EventBus消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServiceCompleted(EBMessage message) {
        // On a match, the reload fires onPageFinished again, which sends the now-filled lists to
        // the page.
        if (message.getKey().equalsIgnoreCase("elvarix.com.ysfcgms.ui.activities.frag.DefaultFragmentInitDataCompleted")) {

            mWebView.reload();

        }
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        //设置是否允许webview使用缩放的功能，我这里设为false，不允许
        mWebView.getSettings().setSupportZoom(false);
        //设置是否使用内置的缩放机制，缩放机制包括屏幕上显示的缩放按钮以及手势缩放
        mWebView.getSettings().setBuiltInZoomControls(false);
        /*设置是否支持viewport属性，这个属性应该是和javascript有关系，
        当设置为false时，忽略HTML的viewport标签。当设置为true时：
        ＊若HTML中包含viewport标签，html中的viewport标签属性优先，
        比如html中有一项width=device-width,当这里设置为true，
        使用device-width的值，若设置为false，则使用webview默认的宽度。
        ＊如果html不包含viewport标签或者没有width值，则一定使用webview
        默认的宽度*/
        mWebView.getSettings().setUseWideViewPort(true);
        //webview可以自动设置屏幕的大小，防止超出屏幕
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setDisplayZoomControls(true);
        //设置是否适应屏幕
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true); // 开启JavaScript支持
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.setWebChromeClient(new WebChromeClient());

        mWebView.setWebViewClient(new WebViewClient() {


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                try {

                    Gson gson = AppConfigUtil.getGson();

                    synchronized (mCGData) {
                    // Every argument is wrapped in single quotes, so the page receives each value,
                    // including both JSON arrays, as a string; the last four are fixed numbers
                    // passed through unchanged.
                    String js = "javascript:show(" + "'" +
                            gson.toJson(mCGData) + "'," + "'" +
                            gson.toJson(mReferenceData) + "'," + "'" +
                            xWinStart + "'," + "'" +
                            xWinEnd + "'," + "'" +
                            xTotalStart + "'," + "'" +
                            xTotalEnd + "'," + "'" +
                            4.4 + "'," + "'" +
                            5.6 + "'," + "'" +
                            7.8 + "'," + "'" +
                            10.0 + "'" + ")";


                    mWebView.loadUrl(js);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while building or running the script reloads the page, which
                    // calls onPageFinished again.
                    mWebView.reload();
                }
            }
        });
        mWebView.loadUrl("file:///android_asset/html/cgmsdata_histock_landscope.html");

    }

    /**
     * js 传值实体类
     */
    private class HCData {
        HCData() {
        }

        HCData(long time, double val) {
            x = time;
            y = val;
        }

        /**
         * Gson writes each point as an object with x, the reading time in epoch milliseconds, and
         * y, the glucose value.
         */
        long x;
        double y;
    }

}
