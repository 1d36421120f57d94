/*
 * Runs the real download path end to end. The bridge hands a URL to DownFileService, which fetches
 * it with the FileDownloader library from a local HttpServer, reports progress to the page as
 * setProgress scripts and opens the package installer when done. Robolectric does not run started
 * services on its own, so installUntil pumps them. Each started intent goes to a freshly built
 * service, while real time passes for the network threads and the main looper's clock is advanced.
 * Another test covers the cleanup of old APKs that the first handled intent performs.
 */
package com.cf.games.channel.xw.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.TestHost;
import app.util.AndroidUtils;
import app.util.JsBridge;
import com.cf.games.channel.xw.page.XWWebActivity;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownFileServiceTest {
    /**
     * 16 KiB, so the served file is 8 chunks, or 131072 bytes.
     */
    private static final int CHUNK = 16 * 1024;
    private HttpServer server;
    private String base;
    private Application app;
    private XWWebActivity page;

    /**
     * Serves /game.apk slowly in 8 chunks, so that progress is reported on the way. It answers
     * FileDownloader's range requests (bytes=0-0 to try, then bytes=0-) as a download server does,
     * so that the total size is known while the file comes.
     */
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which base then records.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", exchange -> {
            // The probe for bytes=0-0 gets 1 byte, any other request the whole file. The
            // Content-Range total is the full size either way, e.g. "bytes 0-0/131072" for the
            // probe.
            int length = "bytes=0-0".equals(exchange.getRequestHeaders().getFirst("Range")) ? 1 : 8 * CHUNK;
            exchange.getResponseHeaders().set("Content-Range", "bytes 0-" + (length - 1) + "/" + 8 * CHUNK);
            exchange.sendResponseHeaders(206, length);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int sent = 0; sent < length; sent += CHUNK) {
                    // Math.min keeps the 1-byte probe from writing a whole chunk: with length 1
                    // the loop writes 1 byte once and stops.
                    out.write(new byte[Math.min(CHUNK, length - sent)]);
                    out.flush();
                    // 150 ms per chunk stretches the file to about 1.2 s, long enough for progress
                    // below 100 to be polled.
                    Thread.sleep(150);
                }
            } catch (InterruptedException ignored) {
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        app = RuntimeEnvironment.getApplication();
        // The device's room for downloads, which FileDownloader looks up once the size is known.
        ShadowStatFs.registerStats(AndroidUtils.getDefaultDownloadDir(app), 1000, 1000, 1000);
        page = TestHost.openXwPage();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * The page asks to install path's file for com.example.game. Then Android's part: delivers the
     * service intents that the app and FileDownloader start and runs the main looper, until the
     * page's last script is the given one or 20 s pass. Returns every script seen.
     */
    private List<String> installUntil(String path, String lastScript) throws InterruptedException {
        JsBridge js = (JsBridge) shadowOf(page.webView).getJavascriptInterface("android");
        js.CheckInstall("com.example.game");
        js.InstallAPP(base + path);
        List<String> scripts = new ArrayList<>();
        // Each round sleeps 50 ms of real time for the download threads and moves the looper clock
        // 50 ms; 400 rounds set the limit.
        for (int i = 0; i < 400; i++) {
            Intent service;
            // Services started since the last round, including ones FileDownloader starts for
            // itself, are delivered before waiting again.
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                // Intents for DownFileService go to it; any other is handed to FileDownloader's
                // shared main-process service.
                if (service.getComponent().getClassName().equals(DownFileService.class.getName())) {
                    Robolectric.buildService(DownFileService.class, service).create().startCommand(0, 1);
                } else {
                    Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, service).create().startCommand(0, 1);
                }
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            String script = shadowOf(page.webView).getLastLoadedUrl();
            // Repeated scripts are kept once, in first-seen order.
            if (!scripts.contains(script)) {
                scripts.add(script);
            }
            if (script.equals(lastScript)) {
                break;
            }
        }
        return scripts;
    }

    @Test
    public void installAppDownloadsReportsProgressAndOpensTheInstaller() throws Exception {
        List<String> scripts = installUntil("/game.apk", "javascript:setProgress('com.example.game',100)");
        assertTrue(scripts.toString(), scripts.contains("javascript:setProgress('com.example.game',100)"));
        // At least one value from 1 to 99 must appear, proving progress was reported before
        // completion.
        assertTrue(scripts.toString(), scripts.stream().anyMatch(s -> s.matches("javascript:setProgress\\('com.example.game',[1-9][0-9]?\\)")));
        // The file lies in the default download directory under FileDownloader's name generated
        // from the URL plus .apk, and must hold all 8 chunks.
        File apk = new File(AndroidUtils.getDefaultDownloadDir(app), FileDownloadUtils.generateFileName(base + "/game.apk") + ".apk");
        assertEquals(8 * CHUNK, apk.length());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer receives a content Uri from the app's file provider authority rather than
        // a file path.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.xunxiaoyu.ness.XWProvider", install.getData().getAuthority());
        apk.delete();
    }

    @Test
    public void aFailedDownloadReportsMinusOneAndToasts() throws Exception {
        // The server has no context for /missing.apk, so HttpServer answers 404 and the download
        // fails with -1.
        List<String> scripts = installUntil("/missing.apk", "javascript:setProgress('com.example.game',-1)");
        assertTrue(scripts.toString(), scripts.contains("javascript:setProgress('com.example.game',-1)"));
        assertTrue(ShadowToast.shownToastCount() > 0);
    }

    @Test
    public void theFirstIntentDeletesApksADayOld() throws Exception {
        File dir = new File(AndroidUtils.getDefaultDownloadDir(app));
        dir.mkdirs();
        File old = new File(dir, "old.apk");
        File fresh = new File(dir, "fresh.apk");
        File other = new File(dir, "old.txt");
        for (File file : new File[]{old, fresh, other}) {
            file.createNewFile();
        }
        // Two days back, beyond the one-day limit; fresh keeps the current time.
        long twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L;
        old.setLastModified(twoDaysAgo);
        other.setLastModified(twoDaysAgo);
        // initDone is reset so this intent counts as the first and runs the cleanup;
        // onHandleIntent is called directly, so no pumping is needed.
        DownFileService.initDone = false;
        Robolectric.buildService(DownFileService.class).create().get().onHandleIntent(new Intent("com.xianwan.action.DOWNLOAD"));
        // Only the old .apk goes; the equally old .txt and the fresh .apk stay.
        assertFalse(old.exists());
        assertTrue(fresh.exists());
        assertTrue(other.exists());
    }
}
