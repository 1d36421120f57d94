/*
 * Exercises HttpUtil's static GET, POST, download-to-file and async calls against a local
 * HttpServer. Its one handler echoes what it received, so each assertion reads the method, raw
 * query, body, Content-Type and X-Req header from the reply. A missing part echoes as the text
 * null, which is why expected values contain it. Failures and read timeouts must yield an empty
 * string; the test that lowers the read timeout sets it back to 5000 ms in finally.
 */
package com.dradetia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    private HttpServer server;
    private String base;

    /** Echoes "METHOD query|body|Content-Type|X-Req" and answers with the header X-Resp. */
    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // /slow waits 1.5 s before answering so that a shorter read timeout can fire.
            if (exchange.getRequestURI().getPath().equals("/slow")) {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException ignored) {
                }
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // getRawQuery keeps the query encoded as sent, so q=a+b stays as it is.
            String reply = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + "|" + body + "|"
                    + exchange.getRequestHeaders().getFirst("Content-Type") + "|" + exchange.getRequestHeaders().getFirst("X-Req");
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Resp", "r");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void getPutsTheParametersInTheUrl() {
        assertEquals("GET a=1&b=2||null|null", HttpUtil.get(base + "/q", "a=1&b=2"));
        // When the URL already has a query, the parameters are joined to it with &.
        assertEquals("GET v=0&a=1||null|null", HttpUtil.get(base + "/q?v=0", "a=1"));
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("q", "a b");
        params.put("n", 1);
        // A map is encoded in insertion order with form encoding: "a b" becomes a+b and the
        // integer 1 becomes 1.
        assertEquals("GET q=a+b&n=1||null|null", HttpUtil.get(base + "/q", params));
    }

    @Test
    public void postSendsFormBodiesAndJsonBodies() {
        assertEquals("POST null|a=1&b=2|application/x-www-form-urlencoded|null", HttpUtil.post(base + "/p", "a=1&b=2"));
        // A JSON body goes out as JSON in UTF-8, the key=value strings as form data.
        assertEquals("POST null|{\"k\":1}|application/json; charset=UTF-8|null", HttpUtil.post(base + "/p", "{\"k\":1}"));
        assertEquals("POST null|a=1|application/x-www-form-urlencoded|null", HttpUtil.post(base + "/p", "a=1"));
    }

    @Test
    public void requestHeadersAreSentThenReplacedByTheResponseHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Req", "v");
        // The given map is sent, then emptied and filled with the response headers, so X-Resp
        // appears and X-Req is gone; the name is matched ignoring case.
        assertEquals("GET null||null|v", HttpUtil.get(headers, base + "/h"));
        assertTrue(headers.entrySet().stream().anyMatch(e -> "X-Resp".equalsIgnoreCase(e.getKey()) && "r".equals(e.getValue())));
        assertFalse(headers.containsKey("X-Req"));
    }

    @Test
    public void toFileNamesTheFileAfterTheLastPathSegment() throws Exception {
        // The file is named after the last path segment, app.apk, and lies one directory below
        // java.io.tmpdir; a slash in the query does not change the name.
        File file = HttpUtil.get2File(base + "/dl/app.apk?v=2");
        assertEquals("app.apk", file.getName());
        assertEquals(new File(System.getProperty("java.io.tmpdir")), file.getParentFile().getParentFile());
        File other = HttpUtil.get2File(base + "/dl/app.apk?from=a/b");
        assertEquals("app.apk", other.getName());
        assertEquals("GET v=2||null|null", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals("GET from=a/b||null|null", new String(Files.readAllBytes(other.toPath()), StandardCharsets.UTF_8));
        // A URL ending in / still gives a regular file, and a connection failure on port 1 gives
        // null.
        File index = HttpUtil.get2File(base + "/dl/");
        assertTrue(index.isFile());
        assertNull(HttpUtil.get2File("http://127.0.0.1:1/dl/app.apk"));
        for (File f : new File[]{file, other, index}) {
            f.delete();
        }
    }

    @Test
    public void asyncHandsTheResultToTheConsumer() throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        // result::complete is the consumer; get waits at most 5 s for it.
        HttpUtil.postAsync(base + "/a", "x=1&y=2", result::complete);
        assertEquals("POST null|x=1&y=2|application/x-www-form-urlencoded|null", result.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void failuresAndTimeoutsGiveAnEmptyString() {
        // A connection failure on port 1 gives an empty string rather than an exception.
        assertEquals("", HttpUtil.get("http://127.0.0.1:1/"));
        HttpUtil.readTime(500);
        try {
            long start = System.currentTimeMillis();
            assertEquals("", HttpUtil.get(base + "/slow"));
            // Under 1400 ms shows the call gave up near the 500 ms read timeout rather than
            // waiting for the 1500 ms reply.
            assertTrue(System.currentTimeMillis() - start < 1400);
        } finally {
            HttpUtil.readTime(5000);
        }
    }
}
