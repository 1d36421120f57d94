/*
 * Launches GamesActivity under Robolectric against a local ConfigServer that AdConfig.apiUrl
 * points at. It checks the user id kept in the AD_GAME preferences, the XW page opened with an app
 * sign built from that id, where the back button leads, and the double back key exit. Two AdConfig
 * classes are used: app.device.AdConfig holds the API URL, and app.ad.AdConfig is the page config
 * parcel read from the opened intent.
 */
package com.dradetia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;

import app.TestHost;
import app.device.AdConfig;
import com.cf.games.channel.xw.page.XWWebActivity;
import com.seeease.sharenessmall.MainActivity;
import configserver.ConfigServer;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GamesActivityTest {
    private ConfigServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The server serves the table at ConfigServer.TABLE and is stopped after each test.
        server = new ConfigServer(Paths.get(ConfigServer.TABLE));
        AdConfig.apiUrl = server.url();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private GamesActivity launch(Intent intent) {
        return Robolectric.buildActivity(GamesActivity.class, intent).setup().get();
    }

    /** activity_games' button, whose android:onClick is back. */
    private static Button backButton(GamesActivity activity) {
        // The content view's first child is the inflated layout root, and the button is that
        // root's first child.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (Button) root.getChildAt(0);
    }

    private String appSignOfOpenedPage() throws Exception {
        // Waits for the activity the launch starts and reads the page config parcel from its
        // web_page_configs extra.
        Intent opened = TestHost.awaitStartedActivity();
        assertEquals(XWWebActivity.class.getName(), opened.getComponent().getClassName());
        app.ad.AdConfig config = opened.getParcelableExtra("web_page_configs");
        return config.getAppSign();
    }

    @Test
    public void launcherStoresUserIdAndLaterLaunchesReuseIt() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(GamesActivity.class.getName(), launcher.getComponent().getClassName());
        assertEquals("返回", backButton(launch(launcher)).getText().toString());
        // The first launch creates and stores a userId, and the page's app sign is "111_" followed
        // by it.
        String userId = app.getSharedPreferences("AD_GAME", 0).getString("userId", null);
        assertNotNull(userId);
        assertEquals("111_" + userId, appSignOfOpenedPage());

        // A second launch keeps the stored id and signs with the same one.
        launch(launcher);
        assertEquals(userId, app.getSharedPreferences("AD_GAME", 0).getString("userId", null));
        assertEquals("111_" + userId, appSignOfOpenedPage());
    }

    @Test
    public void backOpensTheExportedActivityNamedByTheExtras() {
        Intent intent = new Intent().putExtra("pkg", app.getPackageName()).putExtra("classes", GamesActivity.class.getName());
        GamesActivity activity = launch(intent);
        // Clears the start made during setup, so the next started activity is the back target.
        shadowOf(app).clearNextStartedActivities();
        assertTrue(backButton(activity).performClick());
        assertEquals(GamesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFallsBackToMainActivity() {
        // No extras, extras naming MainActivity itself, and extras naming an unknown package all
        // end at MainActivity.
        Intent[] intents = {
                new Intent(),
                new Intent().putExtra("pkg", app.getPackageName()).putExtra("classes", MainActivity.class.getName()),
                new Intent().putExtra("pkg", "no.such.app").putExtra("classes", "no.such.Activity")};
        for (Intent intent : intents) {
            GamesActivity activity = launch(intent);
            shadowOf(app).clearNextStartedActivities();
            assertTrue(backButton(activity).performClick());
            assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void backKeyTwiceWithinTwoSecondsExits() {
        GamesActivity activity = launch(new Intent());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and shows a toast without finishing; an immediate
        // second press finishes.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(activity.isFinishing());
    }
}
