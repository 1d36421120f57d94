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

    public static String getAndroidId(Context activity) {
        String androidid = "";
        try {
            androidid = Settings.System.getString(activity.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidid;
    }

    /**
     * 通过反射获取卡插槽（slot）上的设备号（slot 0 / 1）。
     */
    public static String getDeviceIdForSlot(Context context, int slot) {
        String msid = "";
        try {
            TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method getDeviceId = TelephonyMgr.getClass().getMethod("getDeviceId", int.class);
            msid = (String) getDeviceId.invoke(TelephonyMgr, slot);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msid;
    }

    /**
     * 通过 TelephonyManager.getDeviceId() 获取设备号。
     */
    public static String getDeviceId(Context context) {
        String msid = "";
        try {
            TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            msid = TelephonyMgr.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msid;
    }

    /**
     * 通过反射获取卡插槽（slot）上的 IMEI。
     */
    public static String getImeiForSlot(Context context, int slot) {
        String msid = "";
        try {
            TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method getDeviceId = TelephonyMgr.getClass().getMethod("getImei", int.class);
            msid = (String) getDeviceId.invoke(TelephonyMgr, slot);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msid;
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

            HashSet<String> imeiSet = new HashSet<>();
            if (!TextUtils.isEmpty(deviceIdForSlotOne)) imeiSet.add(deviceIdForSlotOne);
            if (!TextUtils.isEmpty(deviceIdForSlotTwo)) imeiSet.add(deviceIdForSlotTwo);
            if (!TextUtils.isEmpty(imeiForSlotOne)) imeiSet.add(imeiForSlotOne);
            if (!TextUtils.isEmpty(imeiForSlotTwo)) imeiSet.add(imeiForSlotTwo);
            if (!TextUtils.isEmpty(deviceId)) imeiSet.add(deviceId);
            if (!TextUtils.isEmpty(imei)) imeiSet.add(imei);

            int i = 0;
            JSONObject param = new JSONObject();
            for (String tmp : imeiSet) {
                param.put(String.valueOf(++i), tmp);
            }

            String androidid = getAndroidId(context);
            if (!TextUtils.isEmpty(androidid)) param.put("6", androidid);

            String oaid = ConfigStore.getString("oaid", "");
            if (!TextUtils.isEmpty(oaid)) param.put("7", oaid);

            return param.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 通过反射获取 IMEI 号。
     */
    public static String getImei(Context context) {
        String imei = "";
        try {
            TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method getDeviceId = TelephonyMgr.getClass().getMethod("getImei");
            imei = (String) getDeviceId.invoke(TelephonyMgr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }
}
