package app.device;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收集设备参数信息
 */
public class DeviceInfo {

    public static String readFile(File path) {
        StringBuilder ret = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line;
            while ((line = reader.readLine()) != null) {
                ret.append(line);
            }
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return ret.toString();
    }

    public static JSONObject collectDeviceInfo(Application application) {
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("android.os.Build.ro.product.manufacturer", Build.MANUFACTURER);//1 生产厂商,如:HUAWEI
            deviceInfo.put("android.os.Build.ro.product.model", Build.MODEL);//2 型号,如:HUAWEI MT7-TL00
            deviceInfo.put("android.os.Build.ro.product.board", Build.BOARD);//3 主板,如:MT7-TL00
            deviceInfo.put("android.os.Build.ro.product.hardware", Build.HARDWARE);//4 手机硬件识别码
            deviceInfo.put("android.os.Build.ro.build.display.id", Build.DISPLAY);//5 构建显示ID
            DisplayMetrics dm = application.getResources().getDisplayMetrics();
            float density = dm.density;
            int densityDpi = dm.densityDpi;
            float scaledDensity = dm.scaledDensity;
            int realHeight = dm.heightPixels;//该参数会随着横竖屏的切换改变
            int realWidth = dm.widthPixels;//该参数会随着横竖屏的切换改变
            deviceInfo.put("android.os.Build.ro.displaySize", realWidth + "*" + realHeight);//显示区域宽*显示区域高
            deviceInfo.put("android.os.Build.ro.density", density);//8 像素密度
            deviceInfo.put("android.os.Build.ro.densityDpi", densityDpi);//9 像素密度
            deviceInfo.put("android.os.Build.ro.scaledDensity", scaledDensity);//10 缩放密度
            deviceInfo.put("android.os.Build.ro.cpuABI", Build.CPU_ABI);//11 CPU调用应用程序二进制接口,如:arm64-v8a
            deviceInfo.put("android.os.Build.ro.cpuABI2", Build.CPU_ABI2);//12 CPU调用应用程序二进制接口,如:armeabi
            deviceInfo.put("android.os.Build.ro.serialno", Build.SERIAL);//13 设备序列号
            deviceInfo.put("android.os.Build.VERSION.RELEASE", Build.VERSION.RELEASE);//14 系统版本,如:8.1.0
            deviceInfo.put("android.os.SystemProperties.android_id", Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID));//15 设备唯一码
            deviceInfo.put("android.os.Build.ro.build.version.sdk", Build.VERSION.SDK);//16 系统版本sdk号,如:27
            deviceInfo.put("android.os.Build.ro.build.user", Build.USER);//17
            deviceInfo.put("android.os.Build.ro.build.id", Build.ID);//18
            deviceInfo.put("android.os.Build.ro.product.fingerprint", Build.FINGERPRINT);//系统镜像名称

            TelephonyManager telephonyManager = (TelephonyManager) application.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            String[] telephonyMethods = new String[]{"getLine1Number", "getDeviceId", "getSubscriberId", "getSimOperator", "getSimCountryIso", "getSimOperatorName", "getSimSerialNumber", "getSimState"};
            for (String s : telephonyMethods) {
                try {
                    Method method = telephonyManager.getClass().getMethod(s);
                    Object value = method.invoke(telephonyManager);//调用手机本身的方法
                    deviceInfo.put("android.telephony.TelephonyManager." + s, value);
                } catch (Throwable th) {
                }
            }

            WifiManager wifiManager = (WifiManager) application.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String[] wifiMethods = new String[]{"getSSID", "getBSSID", "getMacAddress"};
            for (String s : wifiMethods) {
                try {
                    Method method = wifiInfo.getClass().getMethod(s);
                    Object value = method.invoke(wifiInfo);//调用手机本身的方法
                    deviceInfo.put("android.net.wifi.WifiInfo." + s, value);
                } catch (Throwable th) {
                }
            }

            WebView webView = new WebView(application);
            WebSettings webSet = webView.getSettings();
            String userAgent = webSet.getUserAgentString();
            deviceInfo.put("android.web.user.agent", userAgent);//22 UA

            collectCpuInfo(deviceInfo);
        } catch (Exception e) {
        }
        return deviceInfo;
    }

    public static void collectCpuInfo(JSONObject deviceInfo) throws JSONException {
        File fileMax = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        deviceInfo.put("android.os.cpu.max", readFile(fileMax));
        File fileMin = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
        deviceInfo.put("android.os.cpu.min", readFile(fileMin));
        File fileInfo = new File("/proc/cpuinfo");
        deviceInfo.put("android.os.cpu.info", readFile(fileInfo));

        File dir = new File("/sys/devices/system/cpu/");
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return Pattern.matches("cpu[0-9]", pathname.getName());
            }
        });
        deviceInfo.put("android.os.cpu.size", files.length);

    }
}
