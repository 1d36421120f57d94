/*
 * Replacement for the product's config server (stubs/, see README), which can't be had here. A JDK
 * HttpServer on 127.0.0.1 that answers GET /init?appKey=CODE from a table file (stubs/apps.table:
 * "CODE appId appKey" a line) with the RC4 hex of {"appId":...,"appKey":...} keyed by CODE, and an
 * empty body for a code the table lacks.
 */
package configserver;

import app.device.Rc4Cipher;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class ConfigServer {
    public static final String TABLE = "stubs/apps.table";

    public final HttpServer server;

    public ConfigServer(Path table) throws IOException {
        final Map<String, String[]> apps = new HashMap<>();
        for (String line : Files.readAllLines(table, StandardCharsets.UTF_8)) {
            String[] cols = line.trim().split("\\s+");
            if (cols.length == 3 && !cols[0].startsWith("#")) {
                apps.put(cols[0], new String[]{cols[1], cols[2]});
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/init", exchange -> {
            String code = "";
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("appKey=")) {
                    code = pair.substring("appKey=".length());
                }
            }
            String body = "";
            String[] app = apps.get(code);
            if (app != null) {
                JSONObject json = new JSONObject();
                try {
                    json.put("appId", app[0]).put("appKey", app[1]);
                } catch (Exception e) {
                    throw new IOException(e);
                }
                body = toHex(Rc4Cipher.rc4Crypt(json.toString().getBytes(StandardCharsets.UTF_8), code));
            }
            byte[] bytes = body.getBytes(StandardCharsets.US_ASCII);
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    /**
     * The address to set as AdConfig.apiUrl.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static String toHex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }
}
