package app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.ad.AdConfig;
import app.ad.AdPageHelper;
import app.ad.AdSdkInitializer;
import com.cf.games.channel.xw.page.XWWebActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * 测试里替 Android 做的事：等应用在后台线程里启动的 Activity
 */
public class TestHost {

    /**
     * The next activity the app started, waiting up to 5 s for a worker thread; null if none.
     */
    public static Intent awaitStartedActivity() throws InterruptedException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        for (int i = 0; i < 100 && intent == null; i++) {
            Thread.sleep(50);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return intent;
    }

    /**
     * Opens the offer-wall page as route "x" does (AdSdkInit's steps and config), and plays Android's part of
     * starting the activity that the app asked for.
     */
    public static XWWebActivity openXwPage() {
        AdSdkInitializer.init(RuntimeEnvironment.getApplication(), "28761", "secret");
        AdPageHelper.openAdPage(new AdConfig.ConfigBuilder("111_ch").setAdType(0).setBgColor("#FA6B24")
                .setAppName("赚钱大厅").setTextColor("#FFFFFF").setShowClose(true).build());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(XWWebActivity.class, intent).setup().get();
    }
}
