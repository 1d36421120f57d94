/*
 * Holds the settings for one ad web page and carries them between Android components as a
 * Parcelable. ConfigBuilder gathers values over defaults, and build copies each one into a new
 * AdConfig through the static setters; each setter writes one field and returns the value it
 * wrote. writeToParcel and the Parcel constructor must keep the same field order and types,
 * because a Parcel is read back strictly in sequence. Readers such as AdPageHelper get the values
 * through the getters.
 */
package app.ad;

import android.os.Parcel;
import android.os.Parcelable;

import app.config.AppConstants;

public class AdConfig implements Parcelable {

    /**
     * Required by AdPageHelper.openAdPage, which checks it for null. It is sent as the appsign
     * query parameter and is also part of the signed key.
     */
    public String appSign;
    public String appName;

    /**
     * Colour strings. The builder defaults them to fixed hex values with a leading '#'.
     */
    public String textColor;
    public String bgColor;
    /**
     * Drawable resource id. The builder defaults it to AppConstants.returnIconId.
     */
    public int returnIconId;

    /**
     * openAdPage requires this to be non-empty when adType is 1 or 2. buildAdLink appends it as
     * adid only for those two types.
     */
    public String advertId;
    /**
     * buildAdLink turns null into an empty string before it goes into the key and the URL.
     */
    public String msaoaId;

    /**
     * Drives buildAdLink. Types 1 and 2 are detail pages with an advert-id key, 3 is the
     * daily-bonus page, and any other value uses the list page with the type-based key.
     */
    public int adType;
    public int orientation;
    /**
     * Each URL field is used only when AppUtils.isUrl accepts it for the matching adType;
     * otherwise the matching ConfigBuilder default is used. listLinkName applies only when adType
     * is 0.
     */
    public String dailyBonusUrl;
    public String strategyUrl;
    public String cplPlusUrl;
    public String listLinkName;
    public boolean showNotification;
    public String trackingId;
    public boolean showTitle;
    public boolean showClose;

    public AdConfig() {
    }

    /**
     * Static setters take the target instance and return the value written, so one call both
     * assigns and yields the value. ConfigBuilder.build calls them in turn.
     */
    public static int setAdType(AdConfig adConfig, int adType) {
        adConfig.adType = adType;
        return adType;
    }

    public static String setAppSign(AdConfig adConfig, String appSign) {
        adConfig.appSign = appSign;
        return appSign;
    }

    public static boolean setShowNotification(AdConfig adConfig, boolean showNotification) {
        adConfig.showNotification = showNotification;
        return showNotification;
    }

    public static int setReturnIconId(AdConfig adConfig, int returnIconId) {
        adConfig.returnIconId = returnIconId;
        return returnIconId;
    }

    public static String setStrategyUrl(AdConfig adConfig, String strategyUrl) {
        adConfig.strategyUrl = strategyUrl;
        return strategyUrl;
    }

    public static boolean setShowTitle(AdConfig adConfig, boolean showTitle) {
        adConfig.showTitle = showTitle;
        return showTitle;
    }

    public static int setOrientation(AdConfig adConfig, int orientation) {
        adConfig.orientation = orientation;
        return orientation;
    }

    public static String setAppName(AdConfig adConfig, String appName) {
        adConfig.appName = appName;
        return appName;
    }

    public static boolean setShowClose(AdConfig adConfig, boolean showClose) {
        adConfig.showClose = showClose;
        return showClose;
    }


    public int getReturnIconId() {
        return returnIconId;
    }

    public String getBgColor() {
        return bgColor;
    }


    public int getOrientation() {
        return orientation;
    }

    public static String setCplPlusUrl(AdConfig adConfig, String cplPlusUrl) {
        adConfig.cplPlusUrl = cplPlusUrl;
        return cplPlusUrl;
    }


    public String getAppName() {
        return appName;
    }

    public static String setDailyBonusUrl(AdConfig adConfig, String dailyBonusUrl) {
        adConfig.dailyBonusUrl = dailyBonusUrl;
        return dailyBonusUrl;
    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on one side but not the other shifts every later read. Each boolean is
     * rebuilt as true for any non-zero byte.
     */
    public AdConfig(Parcel in) {
        appSign = in.readString();
        appName = in.readString();
        textColor = in.readString();
        bgColor = in.readString();
        adType = in.readInt();
        advertId = in.readString();
        msaoaId = in.readString();
        returnIconId = in.readInt();
        orientation = in.readInt();
        dailyBonusUrl = in.readString();
        strategyUrl = in.readString();
        cplPlusUrl = in.readString();
        listLinkName = in.readString();
        showNotification = in.readByte() != 0;
        trackingId = in.readString();
        showTitle = in.readByte() != 0;
        showClose = in.readByte() != 0;
    }

    /**
     * Required by the Parcelable contract. The platform uses it to rebuild single instances and
     * arrays from a Parcel, for example when the config travels inside an Intent.
     */
    public static final Creator<AdConfig> CREATOR = new Creator<AdConfig>() {
        @Override
        public AdConfig createFromParcel(Parcel in) {
            return new AdConfig(in);
        }

        @Override
        public AdConfig[] newArray(int size) {
            return new AdConfig[size];
        }
    };

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no special content flags are reported.
        return 0;
    }

    public String getTextColor() {
        return textColor;
    }

    public static String setListLinkName(AdConfig adConfig, String listLinkName) {
        adConfig.listLinkName = listLinkName;
        return listLinkName;
    }

    public String getDailyBonusUrl() {
        return dailyBonusUrl;
    }

    public static String setTrackingId(AdConfig adConfig, String trackingId) {
        adConfig.trackingId = trackingId;
        return trackingId;
    }

    public static String setTextColor(AdConfig adConfig, String textColor) {
        adConfig.textColor = textColor;
        return textColor;
    }

    public String getAdvertId() {
        return advertId;
    }

    public static String setBgColor(AdConfig adConfig, String bgColor) {
        adConfig.bgColor = bgColor;
        return bgColor;
    }

    public String getAppSign() {
        return appSign;
    }

    public String getCplPlusUrl() {
        return cplPlusUrl;
    }

    public String getListLinkName() {
        return listLinkName;
    }

    public String getMsaoaId() {
        return msaoaId;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public int getAdType() {
        return adType;
    }

    public static String setAdvertId(AdConfig adConfig, String advertId) {
        adConfig.advertId = advertId;
        return advertId;
    }

    public String getStrategyUrl() {
        return strategyUrl;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public boolean isShowClose() {
        return showClose;
    }

    public static String setMsaoaId(AdConfig adConfig, String msaoaId) {
        adConfig.msaoaId = msaoaId;
        return msaoaId;
    }

    /**
     * Writes three strings, then the int adType, and so on, mirroring the Parcel constructor. Each
     * boolean is written as one byte, 1 or 0. The flags argument is ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appSign);
        dest.writeString(appName);
        dest.writeString(textColor);
        dest.writeString(bgColor);
        dest.writeInt(adType);
        dest.writeString(advertId);
        dest.writeString(msaoaId);
        dest.writeInt(returnIconId);
        dest.writeInt(orientation);
        dest.writeString(dailyBonusUrl);
        dest.writeString(strategyUrl);
        dest.writeString(cplPlusUrl);
        dest.writeString(listLinkName);
        dest.writeByte((byte) (showNotification ? 1 : 0));
        dest.writeString(trackingId);
        dest.writeByte((byte) (showTitle ? 1 : 0));
        dest.writeByte((byte) (showClose ? 1 : 0));
    }

    /**
     * Only appSign is fixed at construction; every other field starts from a default. Its setters
     * return this for chaining. orientation, the URL fields, listLinkName, showNotification and
     * trackingId have no setter here, but they are public and can be assigned directly before
     * build.
     */
    public static class ConfigBuilder {

        public final String appSign;
        public String appName;
        public String textColor = "#ffffff";
        public String bgColor = "#FF5200";
        public int returnIconId = AppConstants.returnIconId;
        public int orientation = 0;

        public String advertId;
        public String msaoaId;

        public int adType;
        /**
         * The URL fields default to the constants below. That way build never passes null for them
         * unless a caller assigns null.
         */
        public String strategyUrl = DEFAULT_STRATEGY_URL;
        public String dailyBonusUrl = DEFAULT_DAILY_BONUS_URL;
        public String cplPlusUrl = DEFAULT_CPL_PLUS_URL;
        /**
         * Default list link name. buildAdLink reads it through getListLinkName only when adType is
         * 0, and uses it only if AppUtils.isUrl accepts it; otherwise it falls back to
         * DEFAULT_LIST_LINK.
         */
        public String listLinkName = "xw_ad_h5_list_link";

        public boolean showNotification;
        public String trackingId;
        public boolean showTitle;
        public boolean showClose;

        /**
         * Each default ends with '?' and has no '='. So buildAdLink keeps the '?' and appends
         * "ptype=2" without a leading '&', giving a link like "...?ptype=2&deviceid=...".
         */
        public static final String DEFAULT_LIST_LINK = "https://h5.17xianwan.com/try/try_list_plus?";
        public static final String DEFAULT_DAILY_BONUS_URL = "https://h5.17xianwan.com/dailybonus?";
        public static final String DEFAULT_STRATEGY_URL = "https://h5.17xianwan.com/try/try_cpl_strategy.aspx?";
        public static final String DEFAULT_CPL_PLUS_URL = "https://h5.17xianwan.com/try/try_cpl_plus?";

        public ConfigBuilder(String appSign) {
            this.appSign = appSign;
        }

        public ConfigBuilder setReturnIconId(int returnIconId) {
            this.returnIconId = returnIconId;
            return this;
        }

        public ConfigBuilder setBgColor(String bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public ConfigBuilder setShowTitle(boolean showTitle) {
            this.showTitle = showTitle;
            return this;
        }

        /**
         * Copies every current builder field into a fresh AdConfig. Later changes to the builder
         * do not alter configs already built, and calling build twice yields two separate objects.
         */
        public AdConfig build() {
            AdConfig adConfig = new AdConfig();
            setAppSign(adConfig, appSign);
            AdConfig.setAppName(adConfig, appName);
            AdConfig.setTextColor(adConfig, textColor);
            AdConfig.setBgColor(adConfig, bgColor);
            AdConfig.setAdType(adConfig, adType);
            AdConfig.setAdvertId(adConfig, advertId);
            AdConfig.setMsaoaId(adConfig, msaoaId);
            AdConfig.setReturnIconId(adConfig, returnIconId);
            setOrientation(adConfig,orientation);
            setDailyBonusUrl(adConfig, dailyBonusUrl);
            setStrategyUrl(adConfig, strategyUrl);
            setCplPlusUrl(adConfig, cplPlusUrl);
            setListLinkName(adConfig, listLinkName);
            setShowNotification(adConfig, showNotification);
            setTrackingId(adConfig, trackingId);
            AdConfig.setShowTitle(adConfig, showTitle);
            AdConfig.setShowClose(adConfig, showClose);
            return adConfig;
        }

        public ConfigBuilder setAdType(int adType) {
            this.adType = adType;
            return this;
        }

        public ConfigBuilder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public ConfigBuilder setShowClose(boolean showClose) {
            this.showClose = showClose;
            return this;
        }

        public ConfigBuilder setTextColor(String textColor) {
            this.textColor = textColor;
            return this;
        }

        public ConfigBuilder setAdvertId(String advertId) {
            this.advertId = advertId;
            return this;
        }

        public ConfigBuilder setMsaoaId(String msaoaId) {
            this.msaoaId = msaoaId;
            return this;
        }

    }
}
