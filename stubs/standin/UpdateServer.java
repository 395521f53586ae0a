/*
 * Stand-in for the app-update server that com.norvarel.framework.update.UpdateBuilder talks to.
 * It does the real work on 127.0.0.1:18606:
 *   GET /update/check?version=<current version name>  (or POST with the JSON body {"version": "..."})
 *     -> {"code":0,"message":"ok","data":{"update":1|0,"version","smallVersion","displayMode","md5","url","preload"}}
 *        update is 1 when the package it holds is newer than the version asked about;
 *        no version -> code 1 with the reason; a status set by setCheckStatus answers that status instead.
 *   GET /update/package/<version>.apk -> the package bytes, "Range: bytes=N-" answered with 206 + Content-Range,
 *        a range past the end with 416.
 * A run sets the package (setPackage), display mode, preload networks, a wrong md5, or a cut of the next download
 * (the connection closes after N bytes); it reads back every request it received (getRequests).
 */
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class UpdateServer {

    public static final int PORT = 18606;

    /** One request the server received. */
    public static class Received {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Headers headers;
        public final String body;

        Received(String method, String path, Map<String, String> query, Headers headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }
    }

    private static class Inner {
        private static final UpdateServer INSTANCE = new UpdateServer();
    }

    public static UpdateServer get() {
        return Inner.INSTANCE;
    }

    private HttpServer server;
    private final List<Received> requests = new ArrayList<>();
    private String version;
    private String smallVersion;
    private byte[] apk;
    private int displayMode;
    private List<Integer> preload;
    private String md5Override;
    private int checkStatus;
    private int cutAfter;

    private UpdateServer() {
        reset();
    }

    public synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
        } catch (IOException e) {
            throw new IllegalStateException("update server cannot listen on " + PORT, e);
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "UpdateServer");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + PORT;
    }

    /** Forgets the package, the settings and the requests received. */
    public synchronized void reset() {
        version = null;
        smallVersion = null;
        apk = null;
        displayMode = 0;
        preload = new ArrayList<>();
        md5Override = null;
        checkStatus = 200;
        cutAfter = -1;
        requests.clear();
    }

    /** The package the server holds: its version name, version code and bytes. */
    public synchronized void setPackage(String version, String smallVersion, byte[] apk) {
        this.version = version;
        this.smallVersion = smallVersion;
        this.apk = apk;
    }

    public synchronized void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /** Networks where the client may preload: 1 4G, 2 Wi-Fi, 3 other. */
    public synchronized void setPreload(Integer... preload) {
        this.preload = new ArrayList<>(Arrays.asList(preload));
    }

    /** Announce this md5 instead of the package's real one (null: the real one). */
    public synchronized void setMd5(String md5) {
        this.md5Override = md5;
    }

    /** HTTP status the check answers with (200: the normal answer). */
    public synchronized void setCheckStatus(int status) {
        this.checkStatus = status;
    }

    /** The next package download closes its connection after this many bytes. */
    public synchronized void cutNextDownloadAfter(int bytes) {
        this.cutAfter = bytes;
    }

    public synchronized List<Received> getRequests() {
        return new ArrayList<>(requests);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String body = readBody(exchange.getRequestBody());
        synchronized (this) {
            requests.add(new Received(exchange.getRequestMethod(), path, query, exchange.getRequestHeaders(), body));
        }
        if ("/update/check".equals(path)) {
            String asked = query.get("version");
            if (asked == null && body.startsWith("{")) {
                JsonObject json = JsonParser.parseString(body).getAsJsonObject();
                asked = json.has("version") ? json.get("version").getAsString() : null;
            }
            answerCheck(exchange, asked);
        } else if (path.startsWith("/update/package/")) {
            answerPackage(exchange, path.substring("/update/package/".length()));
        } else {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private void answerCheck(HttpExchange exchange, String asked) throws IOException {
        JsonObject result = new JsonObject();
        int status;
        synchronized (this) {
            status = checkStatus;
            if (asked == null || asked.isEmpty()) {
                result.addProperty("code", 1);
                result.addProperty("message", "missing version");
            } else {
                JsonObject data = new JsonObject();
                boolean newer = apk != null && compareVersion(version, asked) > 0;
                data.addProperty("update", newer ? 1 : 0);
                data.addProperty("version", version == null ? asked : version);
                if (newer) {
                    data.addProperty("smallVersion", smallVersion);
                    data.addProperty("displayMode", displayMode);
                    data.addProperty("md5", md5Override != null ? md5Override : md5(apk));
                    data.addProperty("url", getBaseUrl() + "/update/package/" + version + ".apk");
                    JsonArray networks = new JsonArray();
                    for (Integer network : preload) {
                        networks.add(network);
                    }
                    data.add("preload", networks);
                }
                result.addProperty("code", 0);
                result.addProperty("message", "ok");
                result.add("data", data);
            }
        }
        if (status != 200) {
            send(exchange, status, "server error".getBytes(StandardCharsets.UTF_8), "text/plain");
            return;
        }
        send(exchange, 200, result.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private void answerPackage(HttpExchange exchange, String name) throws IOException {
        byte[] data;
        int cut;
        synchronized (this) {
            data = apk != null && name.equals(version + ".apk") ? apk : null;
            cut = cutAfter;
            cutAfter = -1;
        }
        if (data == null) {
            send(exchange, 404, "no such package".getBytes(StandardCharsets.UTF_8), "text/plain");
            return;
        }
        int from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String start = range.substring(6, range.indexOf('-') < 0 ? range.length() : range.indexOf('-'));
            from = Integer.parseInt(start.trim());
            if (from >= data.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        int length = data.length - from;
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, length);
        OutputStream out = exchange.getResponseBody();
        int count = cut >= 0 && cut < length ? cut : length;
        out.write(data, from, count);
        out.flush();
        // A cut download ends here: closing with bytes missing drops the connection.
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            map.put(key, value);
        }
        return map;
    }

    /** Compares dotted version names number by number ("1.10.0" > "1.9.2"). */
    static int compareVersion(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? toInt(x[i]) : 0;
            int q = i < y.length ? toInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
