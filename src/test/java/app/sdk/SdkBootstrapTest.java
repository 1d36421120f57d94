/*
 * End-to-end tests of Ads.init against a local ConfigServer. The reply for an app code is
 * decrypted, cached in the cf_game preferences and routed by its appId: x goes to XWWebActivity,
 * and the reply for code 222 goes to WebViewActivity. Activities start from a worker thread, so
 * each test polls with TestHost.awaitStartedActivity.
 */
package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import app.TestHost;
import app.ad.AdConfig;
import app.config.AppConstants;
import app.device.DeviceInfo;
import com.cf.games.channel.dy.WebViewActivity;
import com.cf.games.channel.xw.page.XWWebActivity;
import com.cf.games.core.Ads;
import configserver.ConfigServer;

import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkBootstrapTest {
    private static final long HOUR = 60 * 60 * 1000L;
    private ConfigServer server;
    private Application application;
    private SharedPreferences cache;

    @Before
    public void setUp() throws Exception {
        server = new ConfigServer(Paths.get(ConfigServer.TABLE));
        // Points the SDK's config requests at the local server, so no real network is used.
        app.device.AdConfig.apiUrl = server.url();
        application = RuntimeEnvironment.getApplication();
        // This is the preferences file the SDK caches into, so tests can seed it and inspect it.
        cache = application.getSharedPreferences("cf_game", 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AdConfig openedXwConfig() throws Exception {
        Intent opened = TestHost.awaitStartedActivity();
        assertEquals(XWWebActivity.class.getName(), opened.getComponent().getClassName());
        // The XW page receives its AdConfig as the parcelable extra web_page_configs.
        return opened.getParcelableExtra("web_page_configs");
    }

    private void cacheConfig(String appCode, String appId, long time) {
        cache.edit().putString("appCode", appCode).putString("appId", appId).putString("appKey", "cachedKey")
                .putString("time", String.valueOf(time)).commit();
    }

    @Test
    public void fetchDecryptsCachesAndRoutesXToTheOfferWall() throws Exception {
        Ads.init(application, "111", "ch");
        AdConfig config = openedXwConfig();
        // The appSign is the app code and the channel joined by an underscore.
        assertEquals("111_ch", config.getAppSign());
        assertEquals("28761", AppConstants.appId);
        assertEquals("9c7f53e5cf7c1f9d", AppConstants.appKey);
        assertEquals("111", cache.getString("appCode", null));
        // The cache keeps the prefixed appId x28761, while AppConstants gets it with the x
        // removed.
        assertEquals("x28761", cache.getString("appId", null));
        assertEquals("9c7f53e5cf7c1f9d", cache.getString("appKey", null));
        assertTrue(System.currentTimeMillis() - Long.parseLong(cache.getString("time", "0")) < HOUR);
    }

    @Test
    public void withoutChannelTheUserIdIsAppCodeAndARandomId() throws Exception {
        Ads.init(application, "111");
        // Without a channel, a random 32-hex-digit id takes the channel's place.
        assertTrue(openedXwConfig().getAppSign().matches("111_[0-9a-f]{32}"));
    }

    @Test
    public void freshCacheOfTheSameAppCodeRoutesWithoutFetching() throws Exception {
        // With the server stopped, only the hour-old cache can supply the config, so it must be
        // used as it is.
        server.stop();
        cacheConfig("111", "x555", System.currentTimeMillis() - HOUR);
        Ads.init(application, "111", "ch");
        assertEquals("111_ch", openedXwConfig().getAppSign());
        assertEquals("555", AppConstants.appId);
        assertEquals("cachedKey", AppConstants.appKey);
    }

    @Test
    public void staleCacheOrOtherAppCodeFetchesAgain() throws Exception {
        // A 25-hour-old entry is treated as stale, so the server's appId replaces 555.
        cacheConfig("111", "x555", System.currentTimeMillis() - 25 * HOUR);
        Ads.init(application, "111", "ch");
        openedXwConfig();
        assertEquals("28761", AppConstants.appId);

        // A fresh entry for another app code is ignored too, and the refetch overwrites it with
        // 111.
        cacheConfig("999", "x555", System.currentTimeMillis());
        Ads.init(application, "111", "ch");
        openedXwConfig();
        assertEquals("28761", AppConstants.appId);
        assertEquals("111", cache.getString("appCode", null));
    }

    @Test
    public void emptyOrFailedReplyStartsNothing() throws Exception {
        Ads.init(application, "444", "ch");
        assertNull(TestHost.awaitStartedActivity());
        // Nothing is cached when the reply is empty or the server cannot be reached.
        assertTrue(cache.getAll().isEmpty());

        server.stop();
        Ads.init(application, "111", "ch");
        assertNull(TestHost.awaitStartedActivity());
        assertTrue(cache.getAll().isEmpty());
    }

    @Test
    public void unknownPrefixStartsNothing() throws Exception {
        Ads.init(application, "333", "ch");
        assertNull(TestHost.awaitStartedActivity());
    }

    @Test
    public void routeDOpensTheDyPageWithUrlTitleAndReferrer() throws Exception {
        Ads.init(application, "222", "ch");
        Intent opened = TestHost.awaitStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
        assertEquals("游戏中心", page.getTitle());
        assertTrue(page.webView.getSettings().getJavaScriptEnabled());
        assertEquals("http://127.0.0.1/dy/index.html", shadowOf(page.webView).getLastLoadedUrl());
        // The Referer carries the appSign form, 222_ch.
        assertEquals("222_ch", shadowOf(page.webView).getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void reportCollectsTheDeviceParameters() throws Exception {
        JSONObject info = Ads.report(application);
        assertEquals(Build.MANUFACTURER, info.getString("android.os.Build.ro.product.manufacturer"));
        assertTrue(info.getInt("android.os.cpu.size") > 0);
        JSONObject cpu = new JSONObject();
        // collectCpuInfo fills the JSONObject passed in with the same cpu keys that report
        // includes.
        DeviceInfo.collectCpuInfo(cpu);
        assertTrue(cpu.getInt("android.os.cpu.size") > 0);
        assertTrue(cpu.has("android.os.cpu.info"));
    }
}
