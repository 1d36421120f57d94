/*
 * Checks an AdConfig before opening the ad web activity, and builds the signed URL that page
 * loads. openAdPage validates the config, the app credentials and appSign, plus the advert id for
 * detail types, then passes the config to XWWebActivity.launch. buildAdLink picks a base link by
 * adType and joins device, app and ad values into a key string in a fixed order. It hashes that
 * key with Md5Util into lowercase hex and appends every value as a query parameter. It reads the
 * app id and secret from AppConfig, which AdSdkInitializer.init fills.
 */
package app.ad;

import app.config.AppConstants;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.LogUtil;
import app.util.Md5Util;

import android.os.Build;
import android.text.TextUtils;

import com.cf.games.channel.xw.page.XWWebActivity;

/**
 * Describe 类描述: 辅助类，提供接口操作
 */
public class AdPageHelper {

    /**
     * 打开广告H5页面
     *
     * @param config 广告页面配置文件
     */
    public static void openAdPage(AdConfig config) {
        // The checks run in this order, all before the activity is launched. The advert id is
        // checked only for the detail types.
        AppUtils.checkNotNull(config, "config can not be null,please check.");
        // 验证
        AppConfig.getAppId();
        AppConfig.getAppSecret();
        AppUtils.checkNotEmpty(AppConstants.appId, "appId can not be empty,please check.");
        AppUtils.checkNotEmpty(AppConstants.appKey, "appId can not be empty,please check.");
        AppUtils.checkNotNull(config.getAppSign(), "config->appSign can not be empty,please check.");
        if (isDetailAdType(config.getAdType())) {
            AppUtils.checkNotEmpty(config.getAdvertId(), " If you choose to go to the details page  config->advertID can not be empty,please check.");
        }
        XWWebActivity.launch(config);
    }

    /**
     * Types 1 and 2 are the detail types: they need an advert id and get the adid parameter. Types
     * 0, 3 and any others do not.
     */
    public static boolean isDetailAdType(int adType) {
        return adType == 1 || adType == 2;
    }

    /**
     * 构建广告链接
     */
    public static String buildAdLink(AdConfig adConfig, String deviceId) {
        AppUtils.checkNotNull(adConfig, "config can not be null,please check.");
        // The OS API level is both signed into the key and sent as androidosv, so the two must
        // come from the same value.
        int androidOSV = Build.VERSION.SDK_INT;
        String appId = AppConfig.getAppId();
        String appSecret = AppConfig.getAppSecret();
        String appSign = AppUtils.nullToEmpty(adConfig.getAppSign());
        String adId = adConfig.getAdvertId();
        String msaoaId = AppUtils.nullToEmpty(adConfig.getMsaoaId());
        // Null becomes an empty string so that string concatenation does not put the literal text
        // "null" into the key or the URL.
        deviceId = AppUtils.nullToEmpty(deviceId);

        LogUtil.logDebug("XWADPage", "getADLink: " + "appID->" + appId + "\n" +
                "appSecret->***" + "\n" +
                "appSign->" + appSign + "\n" +
                "adId->" + adId);
        String link;
        String key;
        // The detail branch needs both a detail type and a non-empty adId. For example, adType 2
        // with an empty advertId takes the else branch; since the type is neither 3 nor 0, the
        // link becomes DEFAULT_LIST_LINK and the type-based key is used.
        if (isDetailAdType(adConfig.getAdType()) && !TextUtils.isEmpty(adId)) {
            if (adConfig.getAdType() == 2) {
                if (AppUtils.isUrl(adConfig.getStrategyUrl())) {
                    link = adConfig.getStrategyUrl();
                } else {
                    link = AdConfig.ConfigBuilder.DEFAULT_STRATEGY_URL;
                }
            } else {
                if (adConfig.getAdType() == 1 && AppUtils.isUrl(adConfig.getCplPlusUrl())) {
                    link = adConfig.getCplPlusUrl();
                } else {
                    link = AdConfig.ConfigBuilder.DEFAULT_CPL_PLUS_URL;
                }
            }      // 按广告编号生成key: ptype + deviceId + msaoaId + androidOSV + appId + appSign + adId + appSecret
            // The order of the parts must stay exactly as written, since any other concatenation
            // yields a completely different digest. androidOSV joins as its decimal text, for
            // example "30".
            key = "2" + deviceId + msaoaId + androidOSV + appId + appSign + adId + appSecret;
        } else {
            if (adConfig.getAdType() == 3) {
                if (AppUtils.isUrl(adConfig.getDailyBonusUrl())) {
                    link = adConfig.getDailyBonusUrl();
                } else {
                    link = AdConfig.ConfigBuilder.DEFAULT_DAILY_BONUS_URL;
                }
            } else {
                if (adConfig.getAdType() == 0 && AppUtils.isUrl(adConfig.getListLinkName())) {
                    link = adConfig.getListLinkName();
                } else {
                    link = AdConfig.ConfigBuilder.DEFAULT_LIST_LINK;
                }
            }
            // 按广告类型生成key: appId + deviceId + msaoaId + androidOSV + ptype + appSign + appSecret
            key = appId + deviceId + msaoaId + androidOSV + "2" + appSign + appSecret;
        }
        // Md5Util returns uppercase hex, so this produces 32 lowercase hex characters. It returns
        // an empty string only for empty input.
        key = Md5Util.md5(key).toLowerCase();
        boolean hasParameter = false;
        // Decides how ptype is attached. For "x" a '?' is added, giving "x?ptype=2". For "x?" the
        // query "?" has no '=', so the result is "x?ptype=2". For "x?a=1" the query contains '=',
        // so the result is "x?a=1&ptype=2".
        if (!link.contains("?")) {
            link += "?";
        } else {
            String query = link.substring(link.indexOf("?"));
            if (!TextUtils.isEmpty(query) && query.contains("=")) {
                hasParameter = true;
            }
        }
        StringBuilder sb = new StringBuilder(link);
        sb.append(hasParameter ? "&ptype=2" : "ptype=2");
        if (isDetailAdType(adConfig.getAdType())) {  //只有广告详情页，才传广告编号
            sb.append("&adid=").append(adId);
        }
        // 拼接其他参数
        sb.append("&deviceid=").append(deviceId)
                .append("&appid=").append(appId)
                .append("&msaoaid=").append(msaoaId)
                .append("&androidosv=").append(androidOSV)
                .append("&appsign=").append(appSign)
                .append("&keycode=").append(key)
                .append("&xwversion=").append("2");

        LogUtil.logDebug("XWADPage", "getADLink: " + "key->" + key + " link ->" + sb.toString());
        return sb.toString();
    }

}
