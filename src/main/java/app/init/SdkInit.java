package app.init;

import app.sdk.support.AppContext;

import android.app.Application;

public class SdkInit {

    public static void init(Application application, String url, String title, String referrer) {
        AppContext.setApplication(application);
        AppContext.openWebView(url, title, referrer);
    }
}
