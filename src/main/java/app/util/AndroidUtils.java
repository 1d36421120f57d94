/*
 * Static helpers over platform services for the ad pages and JsBridge. They cover the download
 * folder by OS level; intents that pick an image, open a browser, launch an app, open app settings
 * or install an APK; connectivity and permission checks; and posting work to the main thread. The
 * methods share no state except the lazily created mainHandler. Most take the caller's Context,
 * while the no-argument isNetworkConnected uses AppUtils.getContext.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;

public class AndroidUtils {
    /**
     * Created on the first runOnMainThread call and reused after that.
     */
    public static Handler mainHandler;

    /**
     * 获取默认下载安装路径
     */
    public static String getDefaultDownloadDir(Context context) {
        return getDownloadDir(context, "51xianwan");
    }

    /**
     * 获取指定名称的下载目录路径
     */
    public static String getDownloadDir(Context context, String dirName) {
        String downloadDir;
        // From Android Q on, it uses the app-specific external directory, which needs no storage
        // permission. Below Q, it uses a folder under the shared storage root, which is why
        // isStoragePermissionNeeded covers API 23 to 28.
        if (isAndroidQOrAbove()) {
            downloadDir = context.getApplicationContext().getExternalFilesDir(dirName).getAbsolutePath();
        } else {
            downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + dirName;
        }
        return downloadDir;
    }

    /**
     * 图库选择器
     */
    public static void openImagePicker(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, "\u56fe\u7247\u9009\u62e9\u5668"), requestCode);
    }

    /**
     * 判断指定应用是否安装
     *
     * @param packageName 应用包名
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // A missing package makes getPackageInfo throw NameNotFoundException, and that
            // exception is the not-installed signal.
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 打开指定应用
     *
     * @param packageName 应用包名
     */
    public static void launchApp(Context context, String packageName) {
        // An empty name does nothing. A package that is not installed returns silently. An
        // installed package with no launch intent shows a toast instead.
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo pi;
            try {
                pi = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                pi = null;
                e.printStackTrace();
            }
            if (pi == null) {
                return;
            }

            Intent resolveIntent = packageManager.getLaunchIntentForPackage(packageName);
            if (null != resolveIntent) {
                resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // NEW_TASK lets a non-Activity context start the app. RESET_TASK_IF_NEEDED brings
                // an existing task of that app to its launch state.
                resolveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(resolveIntent);
            } else {
                Toast.makeText(context, "\u624b\u673a\u8fd8\u672a\u5b89\u88c5\u8be5\u5e94\u7528", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 打开浏览器
     *
     * @param url 网址
     */
    public static void openBrowser(Context context, String url) {
        //使用隐式intent,跳转到系统中的浏览器
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        //为了防止跳转失败,在进行网络跳转的时候，要自己校验是否有可以跳转到的位置
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(Intent.createChooser(intent, "\u8bf7\u9009\u62e9\u6d4f\u89c8\u5668"));
        } else {
            Toast.makeText(context, "\u6ca1\u6709\u5339\u914d\u7684\u7a0b\u5e8f", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 安装apk文件
     */
    public static void installApk(Context context, File file) {
        if (file == null || !file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && targetSdkVersion >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".XWProvider", file);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.parse("file://" + file.toString());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 判断是否为网络连接状态
     */
    public static boolean isNetworkConnected() {
        return isNetworkConnected(AppUtils.getContext());
    }

    /**
     * 判断是否为网络连接状态
     */
    public static boolean isNetworkConnected(Context context) {
        // Returns true only for a Wi-Fi or cellular connection. A null context, a missing service,
        // no active network, or any other transport all give false.
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                // API 23 and above inspect NetworkCapabilities of the active network; older
                // versions read the type of the deprecated NetworkInfo.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Network nw = cm.getActiveNetwork();
                    if (nw != null) {
                        NetworkCapabilities actNw = cm.getNetworkCapabilities(nw);
                        if (actNw != null) {
                            if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return true;
                            if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                                return true;
                        }
                    }
                } else {
                    // 过期方法
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    if (activeNetwork != null) {
                        int type = activeNetwork.getType();
                        if (type == ConnectivityManager.TYPE_WIFI) {
                            return true;
                        }
                        if (type == ConnectivityManager.TYPE_MOBILE) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 打开系统权限设置界面
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    /**
     * True only on API 23 to 28: runtime permissions exist and getDownloadDir still writes to
     * shared storage. For example, API 22 gives false because permissions are granted at install,
     * and API 29 gives false because an app-specific folder is used.
     */
    public static boolean isStoragePermissionNeeded() {
        int sdkInt = Build.VERSION.SDK_INT;
        boolean android6Onward = sdkInt >= Build.VERSION_CODES.M;
        boolean androidBelowQ = sdkInt < Build.VERSION_CODES.Q;
        return android6Onward && androidBelowQ;
    }

    public static boolean isAndroidQOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static void runOnMainThread(Runnable r) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        // post always queues the Runnable, even when called on the main thread, so r runs later
        // and never inline.
        mainHandler.post(r);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Stops at the first denied permission. An empty list returns false.
     */
    public static boolean anyPermissionDenied(Context context, String... permissions) {
        for (String permission : permissions) {
            if (isPermissionDenied(context, permission)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPermissionDenied(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }

    /**
     * Returns null when the telephony service is missing. Any exception from getDeviceId, such as
     * one raised for a missing phone-state permission, is swallowed and also yields null.
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                deviceId = tm.getDeviceId();
            } catch (Exception e) {
            }
        }
        return deviceId;
    }

    public static boolean isAndroid11OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}
