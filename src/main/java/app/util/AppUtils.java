/*
 * Holds the process Application for later context lookups and offers small string, argument, URL
 * and date helpers; deleteExpiredFiles uses daysBetween to delete apk files at least one day old
 * from the default download folder.
 */
package app.util;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.io.File;

public class AppUtils {
    public static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static Context getContext() {
        return application;
    }

    public static void checkNotNull(Object object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
    }

    public static void checkNotEmpty(String value, String message) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException(message);
        }
    }

    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    public static String defaultIfNull(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * 是否为 http/https 地址
     */
    public static boolean isUrl(String value) {
        return value != null && value.matches("(?i)https?://\\S+");
    }

    /**
     * 两个时间点之间相隔的整天数
     */
    public static long daysBetween(long fromMillis, long toMillis) {
        // Integer division truncates toward zero: 36 hours gives 1 and 23 hours gives 0.
        return (toMillis - fromMillis) / DateUtils.DAY_IN_MILLIS;
    }

    /**
     * 删除默认下载目录里下载满一天的 apk 文件
     */
    public static void deleteExpiredFiles(Context context) {
        File[] files = new File(AndroidUtils.getDefaultDownloadDir(context)).listFiles();
        // listFiles returns null when the folder is missing or cannot be read.
        if (files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".apk") && daysBetween(file.lastModified(), now) >= 1) {
                file.delete();
            }
        }
    }
}
