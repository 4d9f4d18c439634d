/*
 * Initialises AppConfigUtil once per process, before any activity or service is created.
 */
package elvarix.com.ysfcgms;

import android.app.Application;

import elvarix.com.ysfcgms.Utils.AppConfigUtil;

/**
 * 应用入口：为 AppConfigUtil 提供应用上下文和配置。
 */
public class ZionApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfigUtil.init(this);
    }
}
