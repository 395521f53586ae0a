// Stand-in for the game-center hot-fix CGI server (LoadRemote.DEX_UPDATE_CGI_BACKUP_01), run on 127.0.0.1:18602.
// It does the real work: it holds one hot-fix jar with its version and market, answers
// GET /x/v1/sdk/cgi?app_id=&market=&version=&shell_version= with an update offer when the held jar is newer
// than the version asked (and of the same market), carries the cloud switch is_update, and serves the jar
// at GET /x/v1/sdk/jar?version=. It records every request so a run can read them back.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HotfixCgiServer {
    public static final int PORT = 18602;
    public static final String CGI_PATH = "/x/v1/sdk/cgi";
    public static final String JAR_PATH = "/x/v1/sdk/jar";

    private static final HotfixCgiServer INSTANCE = new HotfixCgiServer();

    private HttpServer server;
    private byte[] jar;
    private String version;
    private String market = "qtt";
    private String md5Override;
    private Integer cloudSwitch;
    private final List<Map<String, String>> requests = new ArrayList<>();

    public static HotfixCgiServer get() {
        return INSTANCE;
    }

    public synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + PORT, e);
        }
        server.createContext(CGI_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                byte[] body = answer(query).toString().getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                send(exchange, 200, body);
            }
        });
        server.createContext(JAR_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                byte[] body;
                synchronized (HotfixCgiServer.this) {
                    record(JAR_PATH, query);
                    body = jar != null && version != null && version.equals(query.get("version")) ? jar : null;
                }
                if (body == null) {
                    send(exchange, 404, "no such jar".getBytes("UTF-8"));
                } else {
                    exchange.getResponseHeaders().set("Content-Type", "application/java-archive");
                    send(exchange, 200, body);
                }
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-" + PORT);
                t.setDaemon(true);
                return t;
            }
        }));
        server.start();
    }

    /** The jar the CGI offers, with its version; null jar = nothing to offer. */
    public synchronized void setJar(byte[] jar, String version) {
        this.jar = jar;
        this.version = version;
    }

    public synchronized void setMarket(String market) {
        this.market = market;
    }

    /** Announce this md5 instead of the jar's own (a run can offer a corrupt download); null = the real one. */
    public synchronized void setMd5Override(String md5) {
        this.md5Override = md5;
    }

    /** The cloud switch is_update sent with every answer; null = not sent. */
    public synchronized void setCloudSwitch(Integer isUpdate) {
        this.cloudSwitch = isUpdate;
    }

    /** Forget the jar, the settings and the recorded requests. */
    public synchronized void reset() {
        jar = null;
        version = null;
        market = "qtt";
        md5Override = null;
        cloudSwitch = null;
        requests.clear();
    }

    /** Requests received so far: query parameters plus "path". */
    public synchronized List<Map<String, String>> getRequests() {
        return new ArrayList<>(requests);
    }

    public static String md5(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private synchronized JSONObject answer(Map<String, String> query) {
        record(CGI_PATH, query);
        JSONObject resp = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            String asked = query.get("version");
            boolean offer = jar != null && version != null && market.equals(query.get("market"))
                    && compareVersion(version, asked == null ? "0" : asked) > 0;
            data.put("update", offer ? 1 : 0);
            if (offer) {
                data.put("version", version);
                data.put("url", "http://127.0.0.1:" + PORT + JAR_PATH + "?version=" + version);
                data.put("md5", md5Override != null ? md5Override : md5(jar));
                data.put("size", jar.length);
            }
            if (cloudSwitch != null) {
                data.put("is_update", cloudSwitch.intValue());
            }
            resp.put("code", 0);
            resp.put("message", "ok");
            resp.put("data", data);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return resp;
    }

    private void record(String path, Map<String, String> query) {
        Map<String, String> r = new HashMap<>(query);
        r.put("path", path);
        requests.add(r);
    }

    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long x = i < pa.length ? parse(pa[i]) : 0;
            long y = i < pb.length ? parse(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return map;
    }

    static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
