package app.init;

import app.ad.AdConfig;
import app.ad.AdPageHelper;
import app.ad.AdSdkInitializer;
import app.device.OaidHelper;

import android.app.Application;

import com.cf.R;

public class AdSdkInit {

    public static void init(Application application, String appId, String appSecret, String appSign) {

        AdSdkInitializer.init(application, appId, appSecret);
        AdConfig adConfig = new AdConfig.ConfigBuilder(appSign)
                .setAdType(0)
                .setBgColor("#FA6B24")
                .setReturnIconId(R.mipmap.icon_return_clicked)
                .setAppName("赚钱大厅")
                .setTextColor("#FFFFFF")
                .setMsaoaId(OaidHelper.getOaid())
                .setShowTitle(false)
                .setShowClose(true)
                .setAdvertId("7960")
                .build();
        AdPageHelper.openAdPage(adConfig);
    }
}
