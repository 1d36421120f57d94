/*
 * Static setters and getters that read and write AppConstants' appId and appKey, plus a dark
 * action bar flag held in this class.
 */
package app.util;

import app.config.AppConstants;

public class AppConfig {
    public static boolean darkActionBar;

    public static void setAppId(String appId) {
        AppConstants.appId = appId;
    }

    public static void setAppSecret(String appSecret) {
        AppConstants.appKey = appSecret;
    }

    public static String getAppId() {
        return AppConstants.appId;
    }

    public static String getAppSecret() {
        return AppConstants.appKey;
    }

    public static boolean isDarkActionBar() {
        return darkActionBar;
    }
}
