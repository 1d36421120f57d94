/*
 * Opens the XW web page activity under Robolectric and checks its behaviour through its
 * package-visible views and clients. The checks cover styling from the page config and AppConfig,
 * the signed list link it loads, title handling, back and close, pull-to-refresh and error
 * recovery, the image file chooser and the storage permission result. Most tests take a ready page
 * from TestHost.openXwPage. One builds the activity from its own intent to cover a config without
 * an app sign. The test that sets the static AppConfig.darkActionBar restores it in finally, so
 * the others see it false.
 */
package com.cf.games.channel.xw.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.TestHost;
import app.ad.AdConfig;
import app.util.AppConfig;
import app.util.JsBridge;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class XWWebActivityTest {

    @Test
    public void thePageIsStyledFromItsConfigAndLoadsTheSignedLink() {
        XWWebActivity page = TestHost.openXwPage();
        // The orange action bar, white title and hidden close button are what the default page
        // config yields.
        assertEquals(Color.parseColor("#FA6B24"), ((ColorDrawable) page.actionBarLayout.getBackground()).getColor());
        assertEquals(Color.WHITE, page.titleView.getCurrentTextColor());
        assertEquals(View.GONE, page.closeButton.getVisibility());
        // The action bar is padded by the system status_bar_height dimension so that it sits below
        // a transparent status bar. The size is checked to be positive so the equality cannot pass
        // with both at zero.
        int statusBar = page.getResources().getDimensionPixelSize(page.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertTrue(statusBar > 0);
        assertEquals(statusBar, page.actionBarLayout.getPaddingTop());
        assertEquals(Color.TRANSPARENT, page.getWindow().getStatusBarColor());
        String url = shadowOf(page.webView).getLastLoadedUrl();
        // The loaded URL is the default list link with ptype, deviceid, appid and appsign query
        // parameters appended.
        assertTrue(url, url.startsWith(AdConfig.ConfigBuilder.DEFAULT_LIST_LINK + "ptype=2&deviceid="));
        assertTrue(url, url.contains("&appid=28761&") && url.contains("&appsign=111_ch&"));
        assertTrue(page.webView.getSettings().getJavaScriptEnabled());
        // JavaScript is on but mixed http content is refused, and the bridge is registered under
        // the name "android".
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.webView.getSettings().getMixedContentMode());
        assertTrue(shadowOf(page.webView).getJavascriptInterface("android") instanceof JsBridge);
    }

    @Test
    public void aDarkActionBarTintsTheStatusBarWithTheTitleColour() {
        AppConfig.darkActionBar = true;
        try {
            // With a dark action bar the status bar takes the white title colour at alpha 51 of
            // 255, about 20 percent, instead of transparent.
            assertEquals(Color.argb(51, 255, 255, 255), TestHost.openXwPage().getWindow().getStatusBarColor());
        } finally {
            AppConfig.darkActionBar = false;
        }
    }

    @Test
    public void aPageWithoutAppSignFinishes() {
        // A builder given null yields a config with no app sign, and the page finishes already
        // during setup.
        AdConfig config = new AdConfig.ConfigBuilder(null).build();
        Intent intent = new Intent().putExtra("web_page_configs", config);
        assertTrue(Robolectric.buildActivity(XWWebActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void theTitleIsTheDefaultOnTheFirstPageThenThePages() {
        XWWebActivity page = TestHost.openXwPage();
        // On the first page, where canGoBack is false, a received title is ignored and the default
        // stays. Once history exists the page title is shown, but a title such as h5.example.com
        // keeps the previous one.
        page.webChromeClient.onReceivedTitle(page.webView, "活动");
        assertEquals("赚钱大厅", page.titleView.getText().toString());
        shadowOf(page.webView).setCanGoBack(true);
        page.webChromeClient.onReceivedTitle(page.webView, "活动");
        assertEquals("活动", page.titleView.getText().toString());
        page.webChromeClient.onReceivedTitle(page.webView, "h5.example.com");
        assertEquals("活动", page.titleView.getText().toString());
    }

    @Test
    public void backWalksTheHistoryElseFinishesAndCloseFinishes() {
        XWWebActivity page = TestHost.openXwPage();
        ShadowWebView web = shadowOf(page.webView);
        web.setCanGoBack(true);
        // The back button and the back key each call goBack while history exists, hence two
        // invocations; onKeyDown returns true to consume the key.
        page.backButton.performClick();
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, web.getGoBackInvocations());
        assertFalse(page.isFinishing());
        // Without history, back finishes the activity; the close button finishes a fresh page
        // without looking at history.
        web.setCanGoBack(false);
        page.backButton.performClick();
        assertTrue(page.isFinishing());

        XWWebActivity other = TestHost.openXwPage();
        other.closeButton.performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void pullToRefreshReloadsAndALoadErrorStopsRefreshing() throws Exception {
        XWWebActivity page = TestHost.openXwPage();
        // SwipeRefreshLayout offers no getter for its listener, so the registered one is read by
        // reflection from mListener to simulate a pull.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page.swipeRefreshLayout)).onRefresh();
        assertEquals(1, shadowOf(page.webView).getReloadInvocations());
        page.swipeRefreshLayout.setRefreshing(true);
        // A load error clears refreshing. Clicking the error view sets it again, and progress
        // reaching 100 clears it once more.
        page.webViewClient.onReceivedError(page.webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://h5.example/");
        assertFalse(page.swipeRefreshLayout.isRefreshing());
        page.errorPageView.performClick();
        assertTrue(page.swipeRefreshLayout.isRefreshing());
        page.webChromeClient.onProgressChanged(page.webView, 100);
        assertFalse(page.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void theFileChooserOpensTheImagePickerAndHandsBackThePick() {
        XWWebActivity page = TestHost.openXwPage();
        // A one-element array lets the lambda store the value handed to the callback.
        final Uri[][] picked = new Uri[1][];
        assertTrue(page.webChromeClient.onShowFileChooser(page.webView, value -> picked[0] = value, null));
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        Uri image = Uri.parse("content://media/external/images/1");
        // Request code 102 routes the result to the stored file callback, which receives a
        // one-element array with the picked Uri and is then cleared.
        page.onActivityResult(102, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(1, picked[0].length);
        assertEquals(image, picked[0][0]);
        assertNull(page.fileCallbackArray);
    }

    @Test
    public void aDeniedStoragePermissionIsToldAndThePageStillLoads() {
        XWWebActivity page = TestHost.openXwPage();
        // Empty permission and result arrays for request code 100 count as a denial: a toast is
        // shown, yet the signed link is still loaded.
        page.onRequestPermissionsResult(100, new String[0], new int[0]);
        assertEquals("缺少存储权限，将无法使用下载功能", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(page.webView).getLastLoadedUrl().contains("&appsign=111_ch&"));
    }
}
