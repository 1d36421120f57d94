/*
 * Drives DownloadHelper.startDownload through Robolectric's DownloadManager shadow: a new URL is
 * enqueued, a running one only toasts, a complete file is only recorded, an empty file prompts,
 * progress reaches a Handler, and failures are cleaned up. downloadIds maps each URL to its
 * download id, and downloadPaths maps each name to its file path.
 */
package app.sdk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {
    /**
     * Its last path segment, game.apk, names the file in the download folder.
     */
    private static final String URL = "http://127.0.0.1/files/game.apk";
    private Activity activity;
    private ShadowDownloadManager downloads;
    private File file;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // Both maps are static, so each test clears them; deleting the file removes leftovers from
        // earlier tests.
        DownloadHelper.downloadIds.clear();
        DownloadHelper.downloadPaths.clear();
        file = new File(DownloadPaths.getDownloadPath(activity) + "game.apk");
        file.delete();
    }

    /**
     * Writes the given number of zero bytes: 0 makes an empty file that counts as unfinished, and
     * 10 makes a complete one.
     */
    private void write(int bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    @Test
    public void aNewUrlIsEnqueuedIntoTheDownloadFolderAndRecorded() {
        DownloadHelper.startDownload(activity, URL, "game", null);
        assertEquals(1, downloads.getRequestCount());
        int id = DownloadHelper.downloadIds.get(URL);
        assertEquals(Uri.parse(URL), shadowOf(downloads.getRequest(id)).getUri());
        assertEquals(Uri.fromFile(file), shadowOf(downloads.getRequest(id)).getDestination());
        // The optional name, here game, is recorded against the destination path.
        assertEquals(file.getPath(), DownloadHelper.downloadPaths.get("game"));
        assertEquals(1, ShadowToast.shownToastCount());
        shadowOf(downloads.getRequest(id)).setStatus(DownloadManager.STATUS_PAUSED);
        assertEquals(DownloadManager.STATUS_PAUSED, DownloadHelper.queryStatus(activity, id));
        // An id the DownloadManager does not know yields -1.
        assertEquals(-1, DownloadHelper.queryStatus(activity, id + 100));
    }

    @Test
    public void aRunningDownloadOnlyToasts() {
        DownloadHelper.startDownload(activity, URL, null, null);
        shadowOf(downloads.getRequest(DownloadHelper.downloadIds.get(URL))).setStatus(DownloadManager.STATUS_RUNNING);
        DownloadHelper.startDownload(activity, URL, null, null);
        // There is still one request; the second call only shows another toast, so two in all.
        assertEquals(1, downloads.getRequestCount());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void aFinishedFileIsOnlyRecorded() throws Exception {
        write(10);
        DownloadHelper.startDownload(activity, URL, "game", null);
        assertEquals(0, downloads.getRequestCount());
        assertEquals(file.getPath(), DownloadHelper.downloadPaths.get("game"));
        // A non-empty file needs neither a download nor a dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anEmptyFileAsksToDownloadAgainOrOpensTheDownloads() throws Exception {
        write(0);
        DownloadHelper.startDownload(activity, URL, null, null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(0, downloads.getRequestCount());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button click before the new request is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, downloads.getRequestCount());
        assertTrue(DownloadHelper.downloadIds.containsKey(URL));

        // When asked again, the negative button opens the system download list instead.
        DownloadHelper.startDownload(activity, URL, null, null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void theHandlerGetsProgressAndAFinishedUrlIsDropped() {
        final List<Message> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message, since the original is recycled once
                // handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        };
        DownloadHelper.startDownload(activity, URL, null, handler);
        int id = DownloadHelper.downloadIds.get(URL);
        // Robolectric's DownloadManager cursor answers getInt only for the status: this one plays
        // the device's, with the sizes too.
        final int[] row = {DownloadManager.STATUS_RUNNING, 50, 200};
        // Swaps the observer's DownloadManager for one whose query returns the row above.
        DownloadHelper.progressObserver.downloadManager = new DownloadManager(activity) {
            @Override
            public Cursor query(Query query) {
                MatrixCursor cursor = new MatrixCursor(new String[]{COLUMN_STATUS, COLUMN_BYTES_DOWNLOADED_SO_FAR, COLUMN_TOTAL_SIZE_BYTES, COLUMN_URI});
                cursor.addRow(new Object[]{row[0], row[1], row[2], URL});
                return cursor;
            }
        };
        Uri changed = Uri.parse("content://downloads/my_downloads/" + id);
        // A change on the download's content URI makes the observer query it and send progress.
        activity.getContentResolver().notifyChange(changed, null);
        shadowOf(Looper.getMainLooper()).idle();
        row[0] = DownloadManager.STATUS_SUCCESSFUL;
        row[1] = 200;
        activity.getContentResolver().notifyChange(changed, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, messages.size());
        assertEquals(1, messages.get(0).what);
        assertEquals(DownloadManager.STATUS_RUNNING, messages.get(0).arg1);
        // arg2 is the percentage: 50 of 200 bytes gives 25.
        assertEquals(25, messages.get(0).arg2);
        assertEquals(URL, messages.get(0).obj);
        assertEquals(100, messages.get(1).arg2);
        // A successful download reports 100, and its URL is forgotten.
        assertFalse(DownloadHelper.downloadIds.containsKey(URL));
    }

    @Test
    public void aFailureForgetsTheUrlAndItsFile() throws Exception {
        String ftp = "ftp://127.0.0.1/files/game.apk";
        // Seeds id 7 for an ftp URL whose last segment also names game.apk.
        DownloadHelper.downloadIds.put(ftp, 7);
        write(10);
        DownloadHelper.startDownload(activity, ftp, null, null);
        assertFalse(DownloadHelper.downloadIds.containsKey(ftp));
        // The URL is dropped and the leftover file is deleted, with the same effects as
        // FileHelper.cleanUp.
        assertFalse(file.exists());
    }
}
