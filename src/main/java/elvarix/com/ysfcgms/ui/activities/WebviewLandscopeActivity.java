/*
 * Shows a server-rendered report in a WebView for the record whose id arrives in the "ogm_id"
 * intent extra. onCreate sets the layout and calls init, which binds the views, makes the back
 * view close the screen, and builds a form body from the stored user profile, the app version, a
 * fresh random id and the record id. It then POSTs that body to the report endpoint with
 * JavaScript enabled. When the extra is missing or empty, the title and back view are set up but
 * no page is loaded.
 */
package elvarix.com.ysfcgms.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

import elvarix.com.ysfcgms.R;
import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.ZionActivity;
import elvarix.com.ysfcgms.service.ZionHttpClient;

public class WebviewLandscopeActivity extends ZionActivity {
    @BindView(R.id.webview)
    WebView mWebView;

    @BindView(R.id.title_left)
    View mTitleLeftView;
    @BindView(R.id.home_title)
    TextView mTitleContentView;
    /**
     * init reads the literal "ogm_id" rather than this field, so changing this value alone does
     * not change which extra is read.
     */
    public static String OGM_ID = "ogm_id";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        init();
    }

    private void init() {
        // Must run before any bound field is touched; until then mWebView and the title views are
        // null.
        ButterKnife.bind(this);

        mTitleContentView.setText("动态血糖报告");
        mTitleLeftView.setVisibility(View.VISIBLE);
        mTitleLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String ogm_id = this.getIntent().getStringExtra("ogm_id");
        // Returning here leaves the WebView blank, with no request sent.
        if (TextUtils.isEmpty(ogm_id)) {
            return;
        }

        // Example result: "userId=42&token=abc&pid=<uuid>&device=android&version=1.0&ogmId=7".
        // Each value is URL-encoded, so a space in a value becomes "+" and "&" becomes "%26",
        // which keeps the pairs intact.
        String ogmpost = "";
        try{
            ogmpost += "userId=" + URLEncoder.encode(AppConfigUtil.getUSERPROFILE().getUser_id(), "UTF-8");
            ogmpost += "&token=" + URLEncoder.encode(AppConfigUtil.getUSERPROFILE().getToken(), "UTF-8");
            ogmpost += "&pid=" + URLEncoder.encode(UUID.randomUUID().toString(), "UTF-8");
            ogmpost += "&device=" + URLEncoder.encode("android", "UTF-8");
            ogmpost += "&version=" + URLEncoder.encode(AppConfigUtil.getVersion(), "UTF-8");
            ogmpost += "&ogmId=" + URLEncoder.encode(ogm_id, "UTF-8");
        }
        catch (UnsupportedEncodingException e){
            e.printStackTrace();
            ogmpost = "";
        }

        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setBuiltInZoomControls(false);
        // Together with overview mode below, this scales the page to fit the screen width.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setDisplayZoomControls(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8") ;
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        // postUrl sends the bytes as a form-encoded POST; after URL encoding the body is plain
        // ASCII, so the default charset of getBytes does not change it.
        mWebView.postUrl(ZionHttpClient.serverOr("http://203.0.113.10:8085") + "/liferay/queryOgmRecordAGP", ogmpost.getBytes());
    }
}
