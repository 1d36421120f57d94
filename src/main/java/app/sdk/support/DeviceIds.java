/*
 * Collects device identifiers into a compact JSON string: telephony device IDs and IMEIs read per
 * SIM slot and without a slot, ANDROID_ID, and the OAID stored in ConfigStore. Each getter returns
 * "" when its call throws, for example when a permission or a method is missing. A getter can
 * still return null when the platform call itself returns null. getDeviceInfoJson merges the
 * telephony values, drops duplicates, and then adds the two fixed keys.
 */
package app.sdk.support;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * 设备 ID 采集工具。
 */
public class DeviceIds {

    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.System.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    /**
     * 通过反射获取卡插槽（slot）上的设备号（slot 0 / 1）。
     */
    public static String getDeviceIdForSlot(Context context, int slot) {
        String deviceId = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Reflection looks up the int-slot overload at run time. If the device lacks it,
            // NoSuchMethodException is caught and "" is returned.
            Method getDeviceId = telephonyManager.getClass().getMethod("getDeviceId", int.class);
            deviceId = (String) getDeviceId.invoke(telephonyManager, slot);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * 通过 TelephonyManager.getDeviceId() 获取设备号。
     */
    public static String getDeviceId(Context context) {
        String deviceId = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * 通过反射获取卡插槽（slot）上的 IMEI。
     */
    public static String getImeiForSlot(Context context, int slot) {
        String imei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method getImei = telephonyManager.getClass().getMethod("getImei", int.class);
            imei = (String) getImei.invoke(telephonyManager, slot);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * 收集一组设备标识（设备号/IMEI/ANDROID_ID/OAID），JSON 化后返回。
     */
    public static String getDeviceInfoJson(Context context) {
        try {
            String deviceIdForSlotOne = getDeviceIdForSlot(context, 0);
            String deviceIdForSlotTwo = getDeviceIdForSlot(context, 1);
            String imeiForSlotOne = getImeiForSlot(context, 0);
            String imeiForSlotTwo = getImeiForSlot(context, 1);
            String deviceId = getDeviceId(context);
            String imei = getImei(context);

            // The set keeps each distinct non-empty value once. If slot 0's device ID equals the
            // plain IMEI, for example, it is stored only once.
            HashSet<String> imeiSet = new HashSet<>();
            if (!TextUtils.isEmpty(deviceIdForSlotOne)) imeiSet.add(deviceIdForSlotOne);
            if (!TextUtils.isEmpty(deviceIdForSlotTwo)) imeiSet.add(deviceIdForSlotTwo);
            if (!TextUtils.isEmpty(imeiForSlotOne)) imeiSet.add(imeiForSlotOne);
            if (!TextUtils.isEmpty(imeiForSlotTwo)) imeiSet.add(imeiForSlotTwo);
            if (!TextUtils.isEmpty(deviceId)) imeiSet.add(deviceId);
            if (!TextUtils.isEmpty(imei)) imeiSet.add(imei);

            // The telephony values get keys "1", "2" and so on in HashSet iteration order. That
            // order is unspecified, so the same ID may get a different number between calls.
            int i = 0;
            JSONObject param = new JSONObject();
            for (String tmp : imeiSet) {
                param.put(String.valueOf(++i), tmp);
            }

            String androidId = getAndroidId(context);
            // ANDROID_ID goes under "6" and the OAID under "7". Both are put after the numbered
            // entries and are skipped when empty.
            if (!TextUtils.isEmpty(androidId)) param.put("6", androidId);

            String oaid = ConfigStore.getString("oaid", "");
            if (!TextUtils.isEmpty(oaid)) param.put("7", oaid);

            return param.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // A JSON error makes the whole result "", not a partial object.
            return "";
        }
    }

    /**
     * 通过反射获取 IMEI 号。
     */
    public static String getImei(Context context) {
        String imei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The no-argument getImei is also called by reflection, so devices without it fall
            // back to "".
            Method getImei = telephonyManager.getClass().getMethod("getImei");
            imei = (String) getImei.invoke(telephonyManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }
}
