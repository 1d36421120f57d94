/*
 * Runs the app in Robolectric against a local config server and prints what the host and the SDK
 * show. AdConfig.apiUrl is pointed at that server before the launcher activity is set up. The
 * method then polls for an activity the SDK starts, builds it, and prints the URL its web view
 * last loaded.
 */
package com.dradetia.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.device.AdConfig;
import configserver.ConfigServer;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 应用的启动入口（不是测试，README 的启动命令运行它）：在 Robolectric 里做宿主的部分——
 * 启动配置服务替代品，把 AdConfig.apiUrl 指向它，按清单的 LAUNCHER 启动应用，再打开 SDK 启动的页面。
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The table path is relative to the working directory, and the server is already listening
        // once the constructor returns.
        ConfigServer server = new ConfigServer(Paths.get(ConfigServer.TABLE));
        AdConfig.apiUrl = server.url();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity games = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        System.out.println("games screen (" + games.getClass().getName() + "): " + describe(games.getWindow().getDecorView()));
        Intent opened = null;
        // Polls at most 200 times, 50 ms apart (about 10 seconds), and stops at the first started
        // intent.
        for (int i = 0; i < 200 && opened == null; i++) {
            Thread.sleep(50);
            opened = shadowOf(app).getNextStartedActivity();
        }
        // The server stops before the opened page is built, so any config fetch must finish within
        // the wait above.
        server.stop();
        if (opened == null) {
            System.out.println("the SDK opened nothing");
            return;
        }
        Activity page = Robolectric.buildActivity(activityClass(opened), opened).setup().get();
        System.out.println("SDK opened: " + page.getClass().getName());
        System.out.println("its web view loads: " + shadowOf(findWebView(page.getWindow().getDecorView())).getLastLoadedUrl());
    }

    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // Needs an explicit component in the intent; asSubclass throws ClassCastException for a
        // class that is not an Activity.
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    /**
     * Depth-first, joins the text of each TextView as "Type "text" "; views that are neither text
     * views nor groups add nothing.
     */
    private static String describe(View view) {
        if (view instanceof TextView) {
            return view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\" ";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(describe(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * Depth-first, returns the first WebView found, or null if there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
