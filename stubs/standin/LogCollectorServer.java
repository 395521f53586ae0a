// Stand-in for the game-center log collector (GCenterSDK.MAI_DIAN_URL), run on 127.0.0.1:18603.
// It does the real work: POST /report with {"topic": "...", "logs": [{...}, ...]} stores every log
// (with its topic under "topic") and answers {"code":0}; a run reads the logs back.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class LogCollectorServer {
    public static final int PORT = 18603;

    private static final LogCollectorServer INSTANCE = new LogCollectorServer();

    private HttpServer server;
    private final List<Map<String, String>> logs = new ArrayList<>();

    public static LogCollectorServer get() {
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
        server.createContext("/report", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int code = 200;
                String answer = "{\"code\":0,\"message\":\"ok\"}";
                try {
                    if (!"POST".equals(exchange.getRequestMethod())) {
                        throw new IllegalArgumentException("POST only");
                    }
                    JSONObject body = new JSONObject(read(exchange.getRequestBody()));
                    String topic = body.optString("topic");
                    JSONArray array = body.getJSONArray("logs");
                    List<Map<String, String>> received = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject log = array.getJSONObject(i);
                        Map<String, String> map = new HashMap<>();
                        Iterator<String> keys = log.keys();
                        while (keys.hasNext()) {
                            String k = keys.next();
                            map.put(k, log.optString(k));
                        }
                        map.put("topic", topic);
                        received.add(map);
                    }
                    synchronized (LogCollectorServer.this) {
                        logs.addAll(received);
                    }
                } catch (Exception e) {
                    code = 400;
                    answer = "{\"code\":1,\"message\":\"bad report: " + e.getMessage() + "\"}";
                }
                byte[] bytes = answer.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                HotfixCgiServer.send(exchange, code, bytes);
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

    /** Every log received so far, in order. */
    public synchronized List<Map<String, String>> getLogs() {
        return new ArrayList<>(logs);
    }

    /** The logs whose field key equals value. */
    public synchronized List<Map<String, String>> find(String key, String value) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> log : logs) {
            if (value.equals(log.get(key))) {
                found.add(log);
            }
        }
        return found;
    }

    public synchronized void clear() {
        logs.clear();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return bos.toString("UTF-8");
    }
}
