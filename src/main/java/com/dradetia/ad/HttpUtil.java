/*
 * Sends GET and POST requests over HttpURLConnection and returns the response body either as a
 * string or as a file saved in the temp directory, on the calling thread or on a shared thread
 * pool. Every public overload leads to httpRequestToString or httpRequestToFile, directly or
 * through async. Both call baseHttpRequest to build the connection, and convertUrlConnection then
 * applies the timeouts and headers and writes any POST body. After a successful read, the response
 * headers are written back into the header map the caller passed in. Timeouts are global static
 * state. Failures are printed or swallowed and come back as "" or null, not as exceptions.
 */
package com.dradetia.ad;

import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Instances hold no state. The single instance from getInstance is returned by connectTime and
 * readTime, which lets those two setters be chained.
 */
public class HttpUtil {
    private static final String GET = "GET";
    private static final String POST = "POST";

    //连接超时时间
    private volatile static int CONNECT_TIME = 5000;
    //IO操作超时时间
    private volatile static int READ_TIME = 5000;

    /**
     * Created on first use by getExecutorService and shared by every async overload.
     */
    private static ExecutorService executorService;

    static {
        if (executorService != null) {
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {
                    HttpUtil.executorService.shutdown();
                }
            });
        }
    }

    /**
     * Private, so the only instance is the one held by HttpUtilHolder.
     */
    private HttpUtil() {
    }

    /**
     * Synchronized so that concurrent first calls create only one pool. Its size is twice the
     * processor count; for example, 4 cores give 8 threads, and further tasks wait in the pool's
     * queue.
     */
    public static synchronized ExecutorService getExecutorService() {
        if (executorService == null) {
            executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() << 1);
        }
        return executorService;
    }

    /**
     * String overloads take param as already encoded text. For GET it is appended to the URL as
     * the query, e.g. "a=1&b=2".
     */
    public static String get(String url, String param) {
        // The fresh HashMap sends no extra request headers, and the response headers later written
        // into it are lost.
        return httpRequestToString(url, new HashMap<>(), GET, param);
    }

    /**
     * Map overloads form-encode param with map2String in the caller's thread. A null map therefore
     * throws NullPointerException before any request is made.
     */
    public static String get(String url, Map param) {
        return httpRequestToString(url, new HashMap<>(), GET, map2String(param));
    }

    public static String get(Map<String, String> headers, String url, String param) {
        return httpRequestToString(url, headers, GET, param);
    }

    public static String get(Map<String, String> headers, String url, Map param) {
        return httpRequestToString(url, headers, GET, map2String(param));
    }

    /**
     * With no param, the URL is requested as given.
     */
    public static String get(Map<String, String> headers, String url) {
        return httpRequestToString(url, headers, GET, null);
    }

    public static String get(String url) {
        return httpRequestToString(url, new HashMap<>(), GET, null);
    }

    /**
     * Returns the downloaded file, or null when the request or the download failed.
     */
    public static File get2File(String url, String param) {
        return httpRequestToFile(url, new HashMap<>(), GET, param);
    }

    public static File get2File(String url, Map param) {
        return httpRequestToFile(url, new HashMap<>(), GET, map2String(param));
    }

    public static File get2File(Map<String, String> headers, String url, String param) {
        return httpRequestToFile(url, headers, GET, param);
    }

    public static File get2File(Map<String, String> headers, String url, Map param) {
        return httpRequestToFile(url, headers, GET, map2String(param));
    }

    public static File get2File(Map<String, String> headers, String url) {
        return httpRequestToFile(url, headers, GET, null);
    }

    public static File get2File(String url) {
        return httpRequestToFile(url, new HashMap<>(), GET, null);
    }

    /**
     * For POST, param is sent as the UTF-8 request body; convertUrlConnection decides whether it
     * is labelled as JSON.
     */
    public static String post(String url, String param) {
        return httpRequestToString(url, new HashMap<>(), POST, param);
    }

    public static String post(String url, Map param) {
        return httpRequestToString(url, new HashMap<>(), POST, map2String(param));
    }

    public static String post(Map<String, String> headers, String url, String param) {
        return httpRequestToString(url, headers, POST, param);
    }

    public static String post(Map<String, String> headers, String url, Map param) {
        return httpRequestToString(url, headers, POST, map2String(param));
    }

    /**
     * No body is written, although the connection is still opened for output.
     */
    public static String post(Map<String, String> headers, String url) {
        return httpRequestToString(url, headers, POST, null);
    }

    public static String post(String url) {
        return httpRequestToString(url, new HashMap<>(), POST, null);
    }

    public static File post2File(String url, String param) {
        return httpRequestToFile(url, new HashMap<>(), POST, param);
    }

    public static File post2File(String url, Map param) {
        return httpRequestToFile(url, new HashMap<>(), POST, map2String(param));
    }

    public static File post2File(Map<String, String> headers, String url, String param) {
        return httpRequestToFile(url, headers, POST, param);
    }

    public static File post2File(Map<String, String> headers, String url, Map param) {
        return httpRequestToFile(url, headers, POST, map2String(param));
    }

    public static File post2File(Map<String, String> headers, String url) {
        return httpRequestToFile(url, headers, POST, null);
    }

    public static File post2File(String url) {
        return httpRequestToFile(url, new HashMap<>(), POST, null);
    }

    /**
     * Queues the request on the shared pool and returns at once. The header map is read and then
     * overwritten on the worker thread, so the caller should not use that map until the callback
     * has run. The callback also runs on that worker thread.
     */
    private static void async(final String path, final Map<String, String> headers,
                              final String method, final String para, final Consumer task, final boolean isFile) {
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                if (isFile) {
                    File file = httpRequestToFile(path, headers, method, para);
                    // java.util.function.Consumer exists only from API level 24, so on older
                    // devices the request still runs but the callback is skipped. A failed
                    // download passes null.
                    if (task != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        task.accept(file);
                    }
                } else {
                    String rs = httpRequestToString(path, headers, method, para);
                    if (task != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // A failed request passes "", not null.
                        task.accept(rs);
                    }
                }
            }
        });
    }

    /**
     * Callback overloads: the consumer receives a String for get/post and a File for
     * get2File/post2File.
     */
    public static void getAsync(String url, String param, Consumer consumer) {
        async(url, new HashMap<>(), GET, param, consumer, false);
    }

    public static void getAsync(String url, Map param, Consumer consumer) {
        async(url, new HashMap<>(), GET, map2String(param), consumer, false);
    }

    public static void getAsync(Map<String, String> headers, String url, String param, Consumer consumer) {
        async(url, headers, GET, param, consumer, false);
    }

    public static void getAsync(Map<String, String> headers, String url, Map param, Consumer consumer) {
        async(url, headers, GET, map2String(param), consumer, false);
    }

    public static void getAsync(Map<String, String> headers, String url, Consumer consumer) {
        async(url, headers, GET, null, consumer, false);
    }

    public static void getAsync(String url, Consumer consumer) {
        async(url, new HashMap<>(), GET, null, consumer, false);
    }

    public static void get2FileAsync(String url, String param, Consumer consumer) {
        async(url, new HashMap<>(), GET, param, consumer, true);
    }

    public static void get2FileAsync(String url, Map param, Consumer consumer) {
        async(url, new HashMap<>(), GET, map2String(param), consumer, true);
    }

    public static void get2FileAsync(Map<String, String> headers, String url, String param, Consumer consumer) {
        async(url, headers, GET, param, consumer, true);
    }

    public static void get2FileAsync(Map<String, String> headers, String url, Map param, Consumer consumer) {
        async(url, headers, GET, map2String(param), consumer, true);
    }

    public static void get2FileAsync(Map<String, String> headers, String url, Consumer consumer) {
        async(url, headers, GET, null, consumer, true);
    }

    public static void get2FileAsync(String url, Consumer consumer) {
        async(url, new HashMap<>(), GET, null, consumer, true);
    }

    public static void postAsync(String url, String param, Consumer consumer) {
        async(url, new HashMap<>(), POST, param, consumer, false);
    }

    public static void postAsync(String url, Map param, Consumer consumer) {
        async(url, new HashMap<>(), POST, map2String(param), consumer, false);
    }

    public static void postAsync(Map<String, String> headers, String url, String param, Consumer consumer) {
        async(url, headers, POST, param, consumer, false);
    }

    public static void postAsync(Map<String, String> headers, String url, Map param, Consumer consumer) {
        async(url, headers, POST, map2String(param), consumer, false);
    }

    public static void postAsync(Map<String, String> headers, String url, Consumer consumer) {
        async(url, headers, POST, null, consumer, false);
    }

    public static void postAsync(String url, Consumer consumer) {
        async(url, new HashMap<>(), POST, null, consumer, false);
    }

    public static void post2FileAsync(String url, String param, Consumer consumer) {
        async(url, new HashMap<>(), POST, param, consumer, true);
    }

    public static void post2FileAsync(String url, Map param, Consumer consumer) {
        async(url, new HashMap<>(), POST, map2String(param), consumer, true);
    }

    public static void post2FileAsync(Map<String, String> headers, String url, String param, Consumer consumer) {
        async(url, headers, POST, param, consumer, true);
    }

    public static void post2FileAsync(Map<String, String> headers, String url, Map param, Consumer consumer) {
        async(url, headers, POST, map2String(param), consumer, true);
    }

    public static void post2FileAsync(Map<String, String> headers, String url, Consumer consumer) {
        async(url, headers, POST, null, consumer, true);
    }

    public static void post2FileAsync(String url, Consumer consumer) {
        async(url, new HashMap<>(), POST, null, consumer, true);
    }

    /**
     * Overloads without a consumer send the request and drop the result. Only the response headers
     * written into a caller-supplied map remain.
     */
    public static void getAsync(String url, String param) {
        async(url, new HashMap<>(), GET, param, null, false);
    }

    public static void getAsync(String url, Map param) {
        async(url, new HashMap<>(), GET, map2String(param), null, false);
    }

    public static void getAsync(Map<String, String> headers, String url, String param) {
        async(url, headers, GET, param, null, false);
    }

    public static void getAsync(Map<String, String> headers, String url, Map param) {
        async(url, headers, GET, map2String(param), null, false);
    }

    public static void getAsync(Map<String, String> headers, String url) {
        async(url, headers, GET, null, null, false);
    }

    public static void getAsync(String url) {
        async(url, new HashMap<>(), GET, null, null, false);
    }

    public static void get2FileAsync(String url, String param) {
        async(url, new HashMap<>(), GET, param, null, true);
    }

    public static void get2FileAsync(String url, Map param) {
        async(url, new HashMap<>(), GET, map2String(param), null, true);
    }

    public static void get2FileAsync(Map<String, String> headers, String url, String param) {
        async(url, headers, GET, param, null, true);
    }

    public static void get2FileAsync(Map<String, String> headers, String url, Map param) {
        async(url, headers, GET, map2String(param), null, true);
    }

    public static void get2FileAsync(Map<String, String> headers, String url) {
        async(url, headers, GET, null, null, true);
    }

    public static void get2FileAsync(String url) {
        async(url, new HashMap<>(), GET, null, null, true);
    }

    public static void postAsync(String url, String param) {
        async(url, new HashMap<>(), POST, param, null, false);
    }

    public static void postAsync(String url, Map param) {
        async(url, new HashMap<>(), POST, map2String(param), null, false);
    }

    public static void postAsync(Map<String, String> headers, String url, String param) {
        async(url, headers, POST, param, null, false);
    }

    public static void postAsync(Map<String, String> headers, String url, Map param) {
        async(url, headers, POST, map2String(param), null, false);
    }

    public static void postAsync(Map<String, String> headers, String url) {
        async(url, headers, POST, null, null, false);
    }

    public static void postAsync(String url) {
        async(url, new HashMap<>(), POST, null, null, false);
    }

    public static void post2FileAsync(String url, String param) {
        async(url, new HashMap<>(), POST, param, null, true);
    }

    public static void post2FileAsync(String url, Map param) {
        async(url, new HashMap<>(), POST, map2String(param), null, true);
    }

    public static void post2FileAsync(Map<String, String> headers, String url, String param) {
        async(url, headers, POST, param, null, true);
    }

    public static void post2FileAsync(Map<String, String> headers, String url, Map param) {
        async(url, headers, POST, map2String(param), null, true);
    }

    public static void post2FileAsync(Map<String, String> headers, String url) {
        async(url, headers, POST, null, null, true);
    }

    public static void post2FileAsync(String url) {
        async(url, new HashMap<>(), POST, null, null, true);
    }

    /**
     * Builds an application/x-www-form-urlencoded string in the map's iteration order; for example
     * {"a b": "x&y"} gives "a+b=x%26y". An empty map gives "".
     */
    private static String map2String(Map map) {
        StringBuilder builder = new StringBuilder();
        Set<Map.Entry> entries = map.entrySet();
        Iterator<Map.Entry> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = iterator.next();
            // String.valueOf turns a null key or value into the text "null" rather than failing.
            String key = String.valueOf(entry.getKey());
            String value = String.valueOf(entry.getValue());
            // '&' goes between pairs only, never before the first or after the last.
            if (builder.length() != 0) {
                builder.append('&');
            }
            // UTF-8 is a charset every Java platform supports, so these catch blocks are not
            // reached in practice.
            try {
                key = URLEncoder.encode(key, "utf-8");
                builder.append(key);
            } catch (UnsupportedEncodingException e) {
            }
            builder.append('=');

            try {
                value = URLEncoder.encode(value, "utf-8");
                builder.append(value);
            } catch (UnsupportedEncodingException e) {
            }
        }
        return builder.toString();
    }

    /**
     * Returns the whole body decoded as UTF-8, or "" when the connection could not be built or
     * reading failed.
     */
    private static String httpRequestToString(String path, Map<String, String> headers, String method, String para) {
        URLConnection conn = null;
        InputStream bis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        String result = "";
        try {
            conn = baseHttpRequest(path, headers, method, para);
            if (conn == null) {
                return "";
            }
            // For HttpURLConnection, a 4xx or 5xx status makes getInputStream throw IOException.
            // The error body is then not read, and the method returns "".
            bis = conn.getInputStream();
            // UTF-8 is used whatever charset the response declares.
            isr = new InputStreamReader(bis, "utf-8");
            br = new BufferedReader(isr);
            String line;
            StringBuffer sb = new StringBuffer();
            // readLine strips line terminators, so a body of "a\nb" comes back as "ab".
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();
            // The header map is replaced only after the whole body was read; on failure it keeps
            // the request headers.
            convertHeader(conn.getHeaderFields(), headers);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //关闭资源
            try {
                // Closing the BufferedReader also closes the reader and stream beneath it, so the
                // two later closes have no further effect.
                if (br != null) {
                    br.close();
                }
                if (isr != null) {
                    isr.close();
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
            }
        }
        return result;
    }

    /**
     * Saves the response body into a new folder of the temp directory. Returns null when the
     * connection could not be built or the download failed; the partial file is then deleted.
     */
    private static File httpRequestToFile(String path, Map<String, String> headers, String method, String para) {
        URLConnection conn = null;
        InputStream bis = null;
        BufferedInputStream bi = null;
        OutputStream fo = null;
        File file = null;
        try {
            // For GET, the query has already been moved into the URL by the time this returns.
            conn = baseHttpRequest(path, headers, method, para);
            if (conn == null) {
                return null;
            }
            String filePath = conn.getURL().getPath();
            if (filePath == null || filePath.isEmpty() || filePath.endsWith("/")) {
                String tmp = UUID.randomUUID().toString();
                file = File.createTempFile(tmp, tmp);
            } else {
                // The name is the last path segment, e.g. "/dl/app.apk?v=2" gives "app.apk";
                // getPath() leaves out the query string.
                // Each download gets its own folder, so downloads with the same name don't share
                // one file.
                String fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
                file = new File(new File(System.getProperty("java.io.tmpdir"), UUID.randomUUID().toString()), fileName);
                file.getParentFile().mkdirs();
            }
            // createTempFile has already created its file; only the named file in the new folder
            // still needs creating here.
            if (!file.exists()) {
                file.createNewFile();
            }
            bis = conn.getInputStream();
            bi = new BufferedInputStream(bis);
            fo = new FileOutputStream(file);
            // Copies in 1024-byte chunks and flushes after each write.
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = bi.read(buf)) != -1) {
                fo.write(buf, 0, len);
                fo.flush();
            }
            // Closed here so the data is complete on disk before the headers are copied. The
            // second close in finally does nothing more.
            fo.close();
            convertHeader(conn.getHeaderFields(), headers);
        } catch (Exception e) {
            // Any failure, including an error HTTP status, deletes the partial file and returns
            // null.
            if (file != null) {
                file.delete();
            }
            file = null;
        } finally {
            try {
                if (fo != null) {
                    fo.close();
                }
                if (bi != null) {
                    bi.close();
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
            }

        }
        return file;
    }

    /**
     * Replaces the contents of the caller's header map with the response headers, so a map passed
     * in for request headers holds response headers afterwards and must be mutable. Several values
     * of one header are joined with ';', e.g. two Set-Cookie values "a=1" and "b=2" become
     * "a=1;b=2". The status line, which HttpURLConnection reports under a null key, is left out.
     */
    private static void convertHeader(Map<String, List<String>> headField, Map<String, String> headers) {
        // Cleared first, so request headers that the server did not echo back do not survive in
        // the map.
        headers.clear();
        Set<Map.Entry<String, List<String>>> entrySet = headField.entrySet();
        Iterator<Map.Entry<String, List<String>>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<String>> next = iterator.next();
            if (next.getKey() == null) continue;
            List<String> value = next.getValue();
            StringBuilder builder = new StringBuilder();
            // A header with an empty value list is stored as "".
            for (String v : value) {
                if (builder.length() > 0) {
                    builder.append(";");
                }
                builder.append(v);
            }
            headers.put(next.getKey(), builder.toString());
        }
    }

    /**
     * Returns a configured connection with any POST body already sent, or null when building it
     * failed. Failure causes include a malformed URL, a null header map, or a connect error while
     * the body is written.
     */
    private static URLConnection baseHttpRequest(String path, Map<String, String> headers, String method, String para) {
        HttpURLConnection con = null;
        try {
            SSLSocketFactory ssf = null;
            // The prefix test is case-sensitive and matches only a path that starts with lowercase
            // "https".
            if (path.startsWith("https")) {
                // TLS context backed by the platform's default trust managers
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, null, new SecureRandom());
                ssf = sc.getSocketFactory();
            }
            if (GET.equals(method) && para != null && !para.isEmpty()) {
                if (path.contains("?")) {
                    path += "&" + para;
                } else {
                    path += "?" + para;
                }
                // Cleared so that convertUrlConnection writes no body for GET.
                para = null;
            }
            URL url = new URL(path);
            if (path.startsWith("https")) {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
                // The socket factory was built in the first https check, so both checks must test
                // the same prefix.
                httpsURLConnection.setSSLSocketFactory(ssf);
                httpsURLConnection.setRequestMethod(method);
                return convertUrlConnection(httpsURLConnection, method, para, headers);
            } else {
                con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod(method);
            }
            return convertUrlConnection(con, method, para, headers);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Values of zero or less are ignored. The setting is global, so
     * HttpUtil.connectTime(3000).readTime(10000) changes the timeouts for every later request from
     * any thread.
     */
    public static HttpUtil connectTime(int connectTime) {
        if (connectTime > 0) {
            CONNECT_TIME = connectTime;
        }
        return getInstance();
    }

    /**
     * Same rules as connectTime, applied to the read timeout.
     */
    public static HttpUtil readTime(int readTime) {
        if (readTime > 0) {
            READ_TIME = readTime;
        }
        return getInstance();
    }

    private static HttpUtil getInstance() {
        return HttpUtilHolder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM creates INSTANCE on first access, and class initialization makes that
     * creation happen once, even across threads.
     */
    private static class HttpUtilHolder {
        private static final HttpUtil INSTANCE = new HttpUtil();
    }

    /**
     * Only POST can reach the body-writing branch, because baseHttpRequest clears the parameter
     * for GET. The connection opens when the body is written or when the caller asks for the input
     * stream.
     */
    private static URLConnection convertUrlConnection(URLConnection conn, String method, String para, Map<String, String> headers) throws IOException {
        if (method.equalsIgnoreCase(POST)) {
            // Without doOutput, getOutputStream would throw, and the POST body could not be sent.
            conn.setDoOutput(true);
        }
        conn.setDoInput(true);
        // Turns off cached responses, so repeated requests reach the server.
        conn.setUseCaches(false);
        conn.setConnectTimeout(CONNECT_TIME);
        conn.setReadTimeout(READ_TIME);
        // setRequestProperty replaces an existing value with the same key, so each header in the
        // map is sent once.
        Set<Map.Entry<String, String>> entrySet = headers.entrySet();
        Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            conn.setRequestProperty(next.getKey(), next.getValue());
        }
        if (para != null && !para.isEmpty()) {
            // A body with no '=', or one starting with '{', is sent as JSON. This is set after the
            // caller's headers, so it replaces any Content-Type given there. A single form pair
            // such as "a=1" stays a form.
            if (!para.contains("=") || para.startsWith("{")) {
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            }
            // getOutputStream opens the connection, after which request properties can no longer
            // be set. That is why Content-Type is set just above and not afterwards.
            OutputStream os = conn.getOutputStream();
            try {
                // The body is encoded as UTF-8, matching the charset declared for JSON.
                os.write(para.getBytes("utf-8"));
            } finally {
                os.close();
            }
        }
        // The response has not been read yet; the caller reads it from the returned connection.
        return conn;
    }
}
