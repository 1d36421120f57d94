/*
 * Sets the SDK up from the host application: it checks the arguments, stores the Application in
 * AppUtils, initialises the FileDownloader library, and stores the app id and secret in AppConfig
 * for AdPageHelper to read.
 */
package app.ad;

import android.app.Application;

import com.liulishuo.filedownloader.FileDownloader;

import app.util.AppConfig;
import app.util.AppUtils;

public class AdSdkInitializer {

    /**
     * 设置基本参数
     *
     * @param appId     应用id
     * @param appSecret 应用秘钥
     */
    public static void init(Application application, String appId, String appSecret) {
        AppUtils.checkNotNull(application, "application is null, please check.");
        AppUtils.checkNotEmpty(appId, "appId is empty, please check.");
        AppUtils.checkNotEmpty(appSecret, "application is empty, please check.");

        AppUtils.setApplication(application);
        // FileDownloader is set up with the application here. The download tasks that JsBridge
        // receives as BaseDownloadTask come from this library.
        FileDownloader.setup(application);
        AppConfig.setAppId(appId);
        AppConfig.setAppSecret(appSecret);
    }

}
