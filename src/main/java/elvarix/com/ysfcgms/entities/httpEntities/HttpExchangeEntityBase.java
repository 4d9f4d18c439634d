/*
 * Supplies the header shared by every exchange message: device, pid, type, version and token on
 * requests, plus success and error read from server replies. Subclasses add a content field on
 * top. getSuccess also reacts to one error code by logging the user out and restarting at
 * WelcomeActivity.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import android.content.Intent;
import android.widget.Toast;

import com.google.gson.annotations.Expose;

import elvarix.com.ysfcgms.Utils.AppConfigUtil;
import elvarix.com.ysfcgms.ui.activities.WelcomeActivity;

/**
 * 与服务端交换HTTP数据的基类
 * 该类是所有与服务端交换HTTP数据实体类的基类，包括向服务端上传数据，下载数据
 */
@SuppressWarnings("unused")
public class HttpExchangeEntityBase {
    /**
     * Static, so Gson excludes these from serialization by default; the strings match the names of
     * the fields below.
     */
    public static final String device_tag       = "device";
    public static final String pid_tag          = "pid";
    public static final String token_tag        = "token";
    public static final String version_tag      = "version";
    /**
     * Error code that getSuccess compares against to detect a rejected token.
     */
    public static final int    ERROR_TOKEN_ERROR=0x5343;
    @Expose(serialize = true)
    private String device             = "android";
    @Expose(serialize = true)
    private Boolean success           = null;//服务器返回是否成功，服务器返回的
    @Expose(serialize = true)
    private ZionError error;//错误信息，服务器返回
    @Expose(serialize = true)
    private String pid;         //通过这个字段来区分这个接口
    @Expose(serialize = true)
    private int    type;        //类型
    @Expose(serialize = true)
    private String version;     //手机APP版本号
    @Expose(serialize = true)
    private String token;       //登录令牌

    public HttpExchangeEntityBase(String pid, int type, String version, String token) {
        this.pid = pid;
        this.type = type;
        this.version = version;
        this.token = token;
    }

    public HttpExchangeEntityBase() {
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDevice() {
        return device;
    }

    public ZionError getError() {
        return error;
    }

    /**
     * Preconditions: success must already be set, because it is unboxed here, and error must be
     * non-null whenever success is false. On that error code it shows a toast, sets logout status,
     * and starts WelcomeActivity from the application context. NEW_TASK is required outside an
     * Activity, and CLEAR_TASK drops the existing back stack. The stored value is still returned,
     * so callers see false.
     */
    public boolean getSuccess() {
        // 令牌失效（已在别处登录）时退出登录并回到欢迎页
        if (!success&&this.getError().getCode()==ERROR_TOKEN_ERROR)
        {
            Toast.makeText(AppConfigUtil.getApplicationContext(),"您已经在别处登录，退出！",Toast.LENGTH_SHORT).show();
            AppConfigUtil.setLogOutStatus();
            Intent intent=new Intent(AppConfigUtil.getApplicationContext(),WelcomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            AppConfigUtil.getApplicationContext().startActivity(intent);
        }
        return success;
    }
}
