/*
 * Calls the JavaScript interface that the XW page registers as "android" directly, the way page
 * scripts would. It checks the effects through Robolectric shadows: toasts, started activities and
 * services, and the javascript: URLs the bridge loads back into the WebView. Each test gets a
 * fresh page from TestHost.openXwPage and the bridge bound to that page's WebView. State such as
 * the package last passed to CheckInstall therefore carries only between calls within one test.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import app.TestHost;
import com.cf.games.channel.xw.page.XWWebActivity;
import com.cf.games.channel.xw.service.DownFileService;
import com.dradetia.ad.GamesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    private Application app;
    private XWWebActivity page;
    private JsBridge js;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        page = TestHost.openXwPage();
        // The bridge is taken from the shadow rather than built here, so the tests use the very
        // instance bound to this page's WebView.
        js = (JsBridge) shadowOf(page.webView).getJavascriptInterface("android");
    }

    private String lastScript() {
        // Runs pending main-looper tasks before reading, so scripts the bridge posts there have
        // been loaded; without this the last URL could still be an earlier one.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page.webView).getLastLoadedUrl();
    }

    @Test
    public void browserOpensAChooserOrToldThatNothingMatches() {
        js.Browser("https://h5.example/help");
        // No activity can handle an https view intent yet, so the only result is a toast.
        assertEquals("没有匹配的程序", ShadowToast.getTextOfLatestToast());
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        // A VIEW/DEFAULT/https filter makes the intent resolvable, so the second call starts a
        // chooser whose EXTRA_INTENT carries the same Uri.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        js.Browser("https://h5.example/help");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Uri.parse("https://h5.example/help"), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
    }

    @Test
    public void checkInstallAnswersOneOrZero() {
        // The app's own package counts as installed and answers 1; an unknown package answers 0.
        js.CheckInstall(app.getPackageName());
        assertEquals("javascript:CheckInstall_Return(1)", lastScript());
        js.CheckInstall("com.example.game");
        assertEquals("javascript:CheckInstall_Return(0)", lastScript());
    }

    @Test
    public void installAppStartsTheDownloadServiceOrToastsForAnEmptyUrl() {
        // An empty URL only toasts and starts no service.
        js.InstallAPP("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(app).getNextStartedService());
        // CheckInstall comes first because the service's package_name extra is the package last
        // checked; InstallAPP itself only receives the URL.
        js.CheckInstall("com.example.game");
        js.InstallAPP("http://127.0.0.1/game.apk");
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownFileService.class.getName(), service.getComponent().getClassName());
        assertEquals("com.example.game", service.getStringExtra("package_name"));
        assertEquals("http://127.0.0.1/game.apk", service.getStringExtra("download_name"));
    }

    @Test
    public void openAppLaunchesItsLauncherActivity() {
        // The app's own package resolves to GamesActivity as its launcher; a package the package
        // manager does not know starts nothing.
        js.OpenAPP(app.getPackageName());
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(GamesActivity.class.getName(), launched.getComponent().getClassName());
        js.OpenAPP("com.example.missing");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void onlyInRangeProgressOfTheCheckedPackageReachesThePage() {
        js.CheckInstall("com.example.game");
        // Flushes the CheckInstall answer, so the later checks see only what progress and error
        // produce.
        lastScript();
        js.progress("com.example.other", 50);
        js.progress("com.example.game", 0);
        js.progress("com.example.game", 101);
        // Progress for another package, and the values 0 and 101, all leave the CheckInstall
        // answer in place, so they were dropped; 50 for the checked package gets through.
        assertEquals("javascript:CheckInstall_Return(0)", lastScript());
        js.progress("com.example.game", 50);
        assertEquals("javascript:setProgress('com.example.game',50)", lastScript());
        // An error is reported to the page as progress -1, together with one toast.
        js.error("com.example.game", new Exception("boom"));
        assertEquals("javascript:setProgress('com.example.game',-1)", lastScript());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
