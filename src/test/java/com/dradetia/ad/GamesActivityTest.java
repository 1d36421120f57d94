package com.dradetia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GamesActivityTest {
    private ConfigServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new ConfigServer(Paths.get(ConfigServer.TABLE));
        AdConfig.apiUrl = server.url();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launchStoresUserIdThenStartsSdkWithIt() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(GamesActivity.class.getName(), launch.getComponent().getClassName());
        GamesActivity activity = Robolectric.buildActivity(GamesActivity.class, launch).setup().get();
        SharedPreferences prefs = app.getSharedPreferences("AD_GAME", 0);
        String userId = prefs.getString("userId", null);
        assertNotNull(userId);
        Intent opened = null;
        for (int i = 0; i < 100 && opened == null; i++) {
            Thread.sleep(50);
            opened = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(XWWebActivity.class.getName(), opened.getComponent().getClassName());
        app.ad.AdConfig config = opened.getParcelableExtra("web_page_configs");
        assertEquals("111_" + userId, config.getAppSign());
    }
}
