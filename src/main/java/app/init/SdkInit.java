package app.init;

import app.sdk.support.AppContext;

import android.app.Application;

public class SdkInit {

    public static void init(Application application, String appId, String publickey, String appToken) {
        AppContext.setApplication(application);
        AppContext.openWebView(appId, publickey, appToken);
    }
}
