/*
 * Entry point that hands SDK setup to SdkBootstrap through one shared Ads instance and exposes
 * device-info collection.
 */
package com.cf.games.core;

import app.device.DeviceInfo;
import app.sdk.SdkBootstrap;

import android.app.Application;
import android.util.Log;

import org.json.JSONObject;

public class Ads {

    public static class AdsHolder {
        /**
         * Created when AdsHolder is first used; JVM class initialization makes this happen once
         * and lazily.
         */
        private final static Ads INSTANCE = new Ads();

        private AdsHolder() {
        }
    }

    /**
     * 初始化sdk
     */
    public static Ads init(Application app, String applicationId) {
        // Passes a null channel.
        return init(app, applicationId, null);
    }


    /**
     * 初始化sdk
     */
    public static Ads init(Application app, String applicationId, String channel) {

        Ads ads = AdsHolder.INSTANCE;
        // An exception from setup is logged and swallowed, so callers get the instance back even
        // when initialization failed.
        try {
            ads.build(app, applicationId, channel);
        } catch (Exception e) {
            Log.e("Ads", "初始化失败");
        }

        return ads;
    }

    /**
     * 主动收集设备信息
     */
    public static JSONObject report(Application application) {
        return DeviceInfo.collectDeviceInfo(application);
    }

    public void build(Application app, String applicationId, String channel) {
        SdkBootstrap.initSdk(app, applicationId, channel);
    }
}
