/*
 * Robolectric checks of AndroidUtils' network and storage-permission helpers, its default download
 * folder, and BaseWebChromeClient turning a JavaScript alert into a toast.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.JsResult;
import android.webkit.WebView;

import app.config.AppConstants;
import app.webview.BaseWebChromeClient;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilsTest {

    @Test
    public void networkStateFollowsTheActiveNetwork() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric starts with an active network; clearing every network makes the check return
        // false.
        assertTrue(AndroidUtils.isNetworkConnected(app));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        assertFalse(AndroidUtils.isNetworkConnected(app));
        // A null context returns false rather than throwing.
        assertFalse(AndroidUtils.isNetworkConnected(null));
    }

    @Test
    public void storagePermissionsAndTheDownloadFolder() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions start ungranted; granting all of them clears the check.
        assertTrue(AndroidUtils.anyPermissionDenied(app, AppConstants.storagePermissions));
        shadowOf(app).grantPermissions(AppConstants.storagePermissions);
        assertFalse(AndroidUtils.anyPermissionDenied(app, AppConstants.storagePermissions));
        assertFalse(AndroidUtils.isStoragePermissionNeeded());
        // The folder is a fixed subfolder of the app's external files dir, returned without a
        // trailing slash.
        assertEquals(new File(app.getExternalFilesDir(null), "51xianwan").getAbsolutePath(), AndroidUtils.getDefaultDownloadDir(app));
    }

    @Test
    public void aJsAlertBecomesAToastAndIsConfirmed() {
        final boolean[] confirmed = {false};
        JsResult result = new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                confirmed[0] = r.getResult();
            }
        });
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        // Returning true tells the WebView the alert is handled, so no system dialog appears; the
        // message is shown as a toast instead.
        assertTrue(new BaseWebChromeClient().onJsAlert(webView, "https://h5.example/", "领取成功", result));
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        // The result is confirmed, so the page's script continues.
        assertTrue(confirmed[0]);
        confirmed[0] = false;
        result = new JsResult(r -> confirmed[0] = r.getResult());
        // An empty message still returns true and confirms the result.
        assertTrue(new BaseWebChromeClient().onJsAlert(webView, "https://h5.example/", "", result));
        assertTrue(confirmed[0]);
    }
}
