/*
 * Keeps the process Application in a static field that ConfigStore and openWebView read, so
 * setApplication must run before either of them is used.
 */
package app.sdk.support;

import android.app.Application;
import android.os.Build;

import com.cf.games.channel.dy.WebViewActivity;

import app.device.OaidHelper;

public class AppContext {

    public static Application application;

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application app) {
        // The field is assigned before ConfigStore is called, because ConfigStore reads the
        // Application from here.
        application = app;
        try {
            // On API 28 and above, a non-null OAID is saved under "oaid", which
            // DeviceIds.getDeviceInfoJson reads later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (OaidHelper.getOaid() != null) {
                    ConfigStore.putString("oaid", OaidHelper.getOaid());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开 WebViewActivity。
     */
    public static void openWebView(String url, String title, String referrer) {
        WebViewActivity.start(application, url, title, referrer);
    }
}
