/*
 * Tests that the OAID seen at AppContext.setApplication reaches ConfigStore and the device JSON,
 * that the download folder exists, and that empty toasts are skipped.
 */
package app.sdk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.device.OaidHelper;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdsTest {

    @Test
    public void deviceInfoCarriesTheOaidThatAppContextStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OaidHelper.oaid = "OA-1";
        try {
            AppContext.setApplication(app);
        } finally {
            // Cleared so the static value cannot leak into other tests; the stored copy must
            // survive this.
            OaidHelper.oaid = null;
        }
        assertEquals("OA-1", ConfigStore.getString("oaid", ""));
        assertEquals("OA-1", new JSONObject(DeviceIds.getDeviceInfoJson(app)).getString("7"));
    }

    @Test
    public void downloadPathIsAnExistingFolderAndEmptyToastsShowNothing() {
        Application app = RuntimeEnvironment.getApplication();
        String path = DownloadPaths.getDownloadPath(app);
        // The trailing slash lets callers append a file name directly.
        assertTrue(path.endsWith("/"));
        assertTrue(new File(path).isDirectory());
        Toasts.showShort(app, "");
        Toasts.showLong(app, null);
        // Neither the empty message nor the null one shows a toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
