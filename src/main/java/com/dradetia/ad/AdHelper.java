/*
 * Sets up a rewarded-video ad provider once per process from an inline JSON config, and builds a
 * reward helper for showing the video. When the video is closed, the helper either shows a toast
 * or fetches a parameter over HTTP and opens another activity with it. showVideo passes the
 * AD_VIDEO key, which initAd stores in each provider's config map. The static isDone flag is
 * shared state: the cached callback sets it and the close path clears it.
 */
package com.dradetia.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zalbetia.togetherad.core.TogetherAd;
import com.zalbetia.togetherad.core.helper.AdHelperReward;
import com.zalbetia.togetherad.core.listener.RewardListener;
import com.zalbetia.togetherad.gdt.TogetherAdGdt;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdHelper {

    public static final String AD_GDT_TYPE = "gdt";
    public static final String AD_APPID = "ad_appId";
    public static final String AD_VIDEO = "ad_video";
    public static final String AD_SPLASH = "adSplash";
    /**
     * Set in a finally block, so a config that fails to parse still counts as initialized and
     * later init calls do not retry.
     */
    private static boolean isInit = false;

    // 奖励接口地址
    public static String rewardUrl = "http://api.example/test/test";
    public static String params;
    /**
     * True once a video has been cached and not yet consumed by a close that launched the target
     * activity.
     */
    public static boolean isDone;

    // 初始化代码
    public static void init(Context context) {
        if (isInit) {
            return;
        }
        try {

            // Each array entry needs appName, appId, adSplash and adVideo, or getString throws.
            String ad = "[\n" +
                    "    {\n" +
                    "        \"appName\": \"gdt\",\n" +
                    "        \"appId\": \"YOUR_GDT_APP_ID\",\n" +
                    "        \"adSplash\": \"YOUR_GDT_SPLASH_ID\",\n" +
                    "        \"adVideo\": \"YOUR_GDT_VIDEO_ID\"\n" +
                    "    }]";

            initAd(ad,context);

        } catch (Exception e) {
        } finally {
            // Any exception from initAd is swallowed above, so this line is the only guaranteed
            // effect of a failed init.
            isInit = true;
        }
    }

    private static void initAd(String ad, Context context) throws JSONException {
        JSONArray ads = new JSONArray(ad);
        int jsonlength = ads.length();
        // Insertion-ordered weights per provider type, where each matching entry gets weight 1.
        // With the single gdt entry the result is {gdt=1}.
        LinkedHashMap<String, Integer> publicProviderRatio = new LinkedHashMap<>();
        for (int i = 0; i < jsonlength; i++) {
            JSONObject adjson = ads.getJSONObject(i);
            Map<String, String> configMap = new HashMap<>();
            configMap.put(AD_APPID, adjson.getString("appId"));
            configMap.put(AD_VIDEO, adjson.getString("adVideo"));
            configMap.put(AD_SPLASH, adjson.getString("adSplash"));
            // 广点通
            if (adjson.getString("appName").equals(AD_GDT_TYPE)) {
                // Only entries whose appName equals gdt are initialized; other entries are parsed
                // but ignored.
                TogetherAdGdt.INSTANCE.init(context, AD_GDT_TYPE, configMap.get(AD_APPID), configMap);
                publicProviderRatio.put(AD_GDT_TYPE, 1);
            }
        }

        // If no entry matched, an empty map is set.
        TogetherAd.INSTANCE.setPublicProviderRatio(publicProviderRatio);
    }

    /**
     * 播放视频
     *
     * @param activity Activity
     * @return AdHelperReward
     */
    public static AdHelperReward showVideo(Activity activity, String pkg, String className,String pa) {
        return new AdHelperReward(activity, AD_VIDEO, new RewardListener() {
            @Override
            public void onAdStartRequest(String providerType) {

            }

            @Override
            public void onAdLoaded(String providerType) {

            }

            @Override
            public void onAdShow(String providerType) {

            }

            @Override
            public void onAdExpose(String providerType) {

            }

            @Override
            public void onAdClicked(String providerType) {

            }

            @Override
            public void onAdRewardVerify(String providerType) {

            }

            @Override
            public void onAdClose(String providerType) {

                new Thread(() -> {
                    // With no target package, the user only gets a toast: nothing is launched and
                    // isDone is left unchanged.
                    if (pkg == null || pkg.isEmpty()) {
                        // Toasts must be shown on the main thread
                        activity.runOnUiThread(() ->
                                Toast.makeText(activity, "恭喜增加了随机奖励", Toast.LENGTH_LONG).show());
                        return;
                    }
                    String param = "";
                    if (pa != null) {
                        param = HttpUtil.get(rewardUrl, pa);
                    }
                    Intent intent = new Intent();
                    intent.setClassName(pkg, className);
                    // An empty HTTP result is replaced with "param", so the extra is never empty.
                    intent.putExtra("param", param.isEmpty() ? "param" : param);
                    activity.startActivity(intent);
                    // Clears the cached flag once the reward target has been launched, then closes
                    // this screen.
                    isDone = false;
                    activity.finish();
                }).start();
            }

            @Override
            public void onAdVideoComplete(String providerType) {

            }

            @Override
            public void onAdVideoCached(String providerType) {
                isDone = true;
            }

            @Override
            public void onAdFailed(String providerType, String failedMsg) {
                // The provider's failure message is appended to the toast text.
                Toast.makeText(activity, "视频加载失败+"+failedMsg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAdFailedAll(String failedMsg) {

            }
        });
    }

}
