package elvarix.com.ysfcgms.Utils;

/**
 * 常量。微信的 AppID 和 AppSecret 属于开发者自己，这里只放占位字符串。
 */
public class Constants {
    /**
     * 微信开放平台 AppID（占位）
     */
    public static final String WX_APP_ID = "wx_app_id";
    /**
     * 微信开放平台 AppSecret（占位），用 code 换 access_token 时使用
     */
    public static final String WX_APP_SECRET = "wx_app_secret";
    /**
     * 微信用户信息的语言
     */
    public static final String WX_LAN_CN = "zh_CN";
}
