/*
 * Starts the SDK for one appCode by finding its appId and appKey, then passing them to an
 * initializer chosen by the appId's first character. The pair is read from the "cf_game"
 * preferences when those hold the same appCode and were saved less than a day ago. Otherwise a
 * daemon thread fetches the pair from AdConfig.apiUrl, decrypts it with appCode as the key, stores
 * it with a timestamp and routes it. initSdk, startChannel and route all end in routeByPrefix.
 */
package app.sdk;

import app.device.AdConfig;
import com.dradetia.ad.HttpUtil;
import app.device.OaidHelper;
import app.device.Rc4Cipher;
import app.init.AdSdkInit;
import app.init.SdkInit;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 引导：读取或拉取渠道配置后按 appId 前缀分发初始化。
 */
public class SdkBootstrap {

    public static void initSdk(final Application app, final String appCode, final String channel) {

        // userId is appCode, an underscore, then the channel, so "abc" and "ch1" give "abc_ch1". A
        // null channel uses a random UUID with its dashes removed instead, so each such call gets
        // a different userId.
        String userId;
        if(channel==null){
            String uuId = UUID.randomUUID().toString();
            uuId = uuId.replace("-","");
            userId = appCode +"_"+ uuId;
        }else{
            userId = appCode +"_"+channel;
        }


        final SharedPreferences sp = app.getSharedPreferences("cf_game", Context.MODE_PRIVATE);
        Map<String, ?> stringMap = sp.getAll();
        try {
            // A failure here is ignored so that the cached or fetched configuration is still used.
            OaidHelper.init(app);
        } catch (Exception e) {
        }

        // The cache is used only when the preferences are non-empty, the stored appCode matches
        // ignoring case, a time is stored, and fewer than DAY_IN_MILLIS (86,400,000 ms) have
        // passed since then.
        if (stringMap != null && !stringMap.isEmpty()){
            String cachedAppCode =sp.getString("appCode","");
            if (cachedAppCode.equalsIgnoreCase(appCode)){

                String time =  sp.getString("time",null);
                if(time!=null){
                    long savedAt = Long.parseLong(time);
                    if((System.currentTimeMillis() - savedAt)<DateUtils.DAY_IN_MILLIS){
                        //有配置 s直接取配置
                        String appId =  sp.getString("appId",null);
                        String appKey =  sp.getString("appKey",null);
                        route(app, appId, appKey, userId);
                        return;
                    }
                }
            }
        }

        // The request runs off the calling thread. Any exception, including a missing "appId" or
        // "appKey" in the decrypted JSON, is swallowed, so nothing is stored or routed on that
        // call.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String url = AdConfig.apiUrl.concat("/init?appKey=").concat(appCode);
                    String response = HttpUtil.get(url);

                    if (response == null || response.isEmpty()) {
                    } else {
                        JSONObject jObject = new JSONObject(Rc4Cipher.decryptHex(response, appCode));
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("appId", jObject.getString("appId"));
                        edit.putString("appCode", appCode);
                        edit.putString("appKey", jObject.getString("appKey"));
                        // The time is stored as a decimal string of epoch milliseconds because the
                        // cache check reads it back with Long.parseLong.
                        edit.putString("time", System.currentTimeMillis()+"");
                        String appId = jObject.getString("appId");
                        String appKey = jObject.getString("appKey");
                        // Routing runs before commit, so if initialization throws, the edit is
                        // never written and the next call fetches again.
                        startChannel(app, appId, appKey,  userId);
                        // 提交信息
                        edit.commit();

                    }
                } catch (Exception e) {
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }


    public static void startChannel(Application app, String appId, String appKey, String userId ) {
        route(app, appId, appKey, userId);
    }

    /**
     * The first character picks the initializer and is removed before the call: "x123" goes to
     * AdSdkInit with "123", "d456" goes to SdkInit with "456". The match is case-sensitive, and
     * any other prefix does nothing.
     */
    public static void routeByPrefix(Application app, String appId, String appKey, String userId) {
        if (appId.startsWith("x")) {
            AdSdkInit.init(app, appId.substring(1), appKey, userId);
        } else if (appId.startsWith("d")) {
            SdkInit.init(app, appId.substring(1), appKey, userId);
        } else {
            // 其它前缀不处理
        }
    }

    /**
     * 分发入口，委托给 routeByPrefix。
     */
    public static void route(Application app, String appId, String appKey, String userId) {
        routeByPrefix(app, appId, appKey, userId);
    }

}
