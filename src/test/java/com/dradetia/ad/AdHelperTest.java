/*
 * Checks AdHelper's rewarded video flow against a local HttpServer that answers the reward URL. A
 * video is loaded and shown, the reward URL is called with pa as its query, and the named activity
 * is started with the reply as its param extra while the calling activity finishes. The query the
 * server saw is kept in an AtomicReference because the handler runs on the server's thread. setUp
 * points AdHelper.rewardUrl at the server before init.
 */
package com.dradetia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.TestHost;

import com.sun.net.httpserver.HttpServer;
import com.zalbetia.togetherad.core.TogetherAd;
import com.zalbetia.togetherad.core.helper.AdHelperReward;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {
    private HttpServer server;
    private final AtomicReference<String> query = new AtomicReference<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/reward", exchange -> {
            query.set(exchange.getRequestURI().getQuery());
            // The query "empty" gets a body of no bytes; sendResponseHeaders with -1 then sends no
            // body at all.
            byte[] body = "empty".equals(query.get()) ? new byte[0] : "reward-ok".getBytes();
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        AdHelper.rewardUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/reward";
        AdHelper.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Drops activities started while building the test activity, so watch sees only the one
        // the reward starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Intent watch(String pkg, String pa) throws Exception {
        // Loads, requires isDone, shows, then waits for the activity the reward starts, which is
        // null when none is.
        AdHelperReward reward = AdHelper.showVideo(activity, pkg, "com.example.game.RewardActivity", pa);
        reward.load();
        assertTrue(AdHelper.isDone);
        reward.show();
        return TestHost.awaitStartedActivity();
    }

    @Test
    public void initRegistersTheGdtProviderOnce() {
        assertEquals(Integer.valueOf(1), TogetherAd.INSTANCE.publicProviderRatio.get("gdt"));
        assertTrue(TogetherAd.INSTANCE.initialisedProviders.contains("gdt"));
        // With the set cleared, a second init leaves it empty, so init registers the provider only
        // once; gdt is put back for later tests.
        TogetherAd.INSTANCE.initialisedProviders.clear();
        AdHelper.init(RuntimeEnvironment.getApplication());
        assertTrue(TogetherAd.INSTANCE.initialisedProviders.isEmpty());
        TogetherAd.INSTANCE.initialisedProviders.add("gdt");
    }

    @Test
    public void rewardStartsTheTargetWithTheReplyAndFinishes() throws Exception {
        Intent started = watch("com.example.game", "user=7");
        assertEquals("user=7", query.get());
        assertEquals("com.example.game", started.getComponent().getPackageName());
        assertEquals("com.example.game.RewardActivity", started.getComponent().getClassName());
        assertEquals("reward-ok", started.getStringExtra("param"));
        assertTrue(activity.isFinishing());
        // isDone is reset once the reward is handled.
        assertFalse(AdHelper.isDone);
    }

    @Test
    public void anEmptyOrNoReplyIsSentAsParam() throws Exception {
        // An empty reply and a null pa both give the literal "param" as the extra; with null pa
        // the server sees no query string.
        assertEquals("param", watch("com.example.game", "empty").getStringExtra("param"));
        query.set(null);
        assertEquals("param", watch("com.example.game", null).getStringExtra("param"));
        assertNull(query.get());
    }

    @Test
    public void withoutAPackageTheRewardIsAToast() throws Exception {
        // Without a package nothing is started; the reward is a toast posted to the main looper,
        // and the activity stays open.
        assertNull(watch(null, "user=7"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("恭喜增加了随机奖励", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withNoProviderTheFailureIsToasted() {
        LinkedHashMap<String, Integer> ratio = TogetherAd.INSTANCE.publicProviderRatio;
        // An empty provider ratio makes loading fail with a toast; the original map is restored in
        // finally because TogetherAd.INSTANCE is shared by every test.
        TogetherAd.INSTANCE.setPublicProviderRatio(new LinkedHashMap<>());
        try {
            AdHelper.showVideo(activity, "com.example.game", "com.example.game.RewardActivity", null).load();
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("视频加载失败+"));
        } finally {
            TogetherAd.INSTANCE.setPublicProviderRatio(ratio);
        }
    }
}
