/*
 * Stand-in for the game-center server (sign-in, user info, real-name cert, teen mode, config,
 * face-verification ticket, logout) that the GCenter SDK talks to. A plain in-process HTTP server on 127.0.0.1:18601: it
 * answers from what it is sent and from what a run sets, and records every request it receives.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class GameCenterServer {

    public static final int PORT = 18601;
    private static final String JVM_KEY = "standin.GameCenterServer.http";

    /** One request as received: method, path and the query/form parameters. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;

        Request(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    /** What the server knows about one account (keyed by app_id + type). */
    private static class Account {
        String uid;
        String nickname;
        int certStatus;
        int isTeen;
        int teenMode;
        int playTime;
    }

    private static class Inner {
        private static final GameCenterServer instance = new GameCenterServer();
    }

    public static GameCenterServer get() {
        return Inner.instance;
    }

    private HttpServer server;
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> tickets = new HashMap<>();
    private final Map<String, String> config = new LinkedHashMap<>();
    /** Never reset, so no ticket or uid is handed out twice in a JVM. */
    private int ticketSeq;
    private int uidSeq;
    private String loginRefusal;
    private int newCertStatus;
    private int newIsTeen;
    private int newPlayTime;
    private int certAnswer;
    private int playLimit;
    private int hour;
    private int canSkipCert;

    private GameCenterServer() {
        reset();
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public synchronized GameCenterServer start() {
        if (server != null) {
            return this;
        }
        // Each Robolectric sandbox loads this class anew; the HttpServer (a JDK class) of an earlier
        // sandbox in this JVM is kept in the system properties, so it is stopped to free the port.
        Object earlier = System.getProperties().get(JVM_KEY);
        if (earlier instanceof HttpServer) {
            ((HttpServer) earlier).stop(0);
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
        } catch (IOException e) {
            throw new IllegalStateException("game-center stand-in cannot listen on " + PORT, e);
        }
        System.getProperties().put(JVM_KEY, server);
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-" + PORT);
                t.setDaemon(true);
                return t;
            }
        }));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        return this;
    }

    /** Forgets accounts, tickets and recorded requests and restores the default answers. */
    public synchronized void reset() {
        requests.clear();
        accounts.clear();
        tickets.clear();
        loginRefusal = null;
        newCertStatus = 1;
        newIsTeen = 0;
        newPlayTime = 0;
        certAnswer = 0;
        playLimit = 90;
        hour = -1;
        canSkipCert = 0;
        config.clear();
        config.put("ad_category", "a");
        config.put("ad_gdt_slot_id", "gdt_slot_demo");
        config.put("reward_video_slot_id", "reward_slot_demo");
        config.put("splash_slot_id", "splash_slot_demo");
        config.put("gdt_splash_slot_id", "gdt_splash_slot_demo");
        config.put("gdt_app_id", "gdt_app_demo");
        config.put("ks_app_id", "ks_app_demo");
        config.put("cjs_app_id", "cjs_app_demo");
        config.put("keep_live_enable", "1");
        config.put("small_amount_withdraw", "{\"adslotid\":\"withdraw_slot_demo\",\"holdUnfinishedTask\":1,\"unlimitedReq\":0,"
                + "\"tips\":{\"active_name\":\"试玩\",\"active_name2\":\"提现\",\"title_tip\":\"试玩得现金\",\"play_tip\":\"试玩3分钟\","
                + "\"install_tip\":\"安装后打开\",\"download_tip\":\"下载中\",\"activeRuleContent\":\"完成任务即可提现\"}}");
        config.put("personal_page_url", "http://127.0.0.1:" + PORT + "/page/personal");
        config.put("withdraw_page_url", "http://127.0.0.1:" + PORT + "/page/withdraw");
        config.put("feedback_page_url", "http://127.0.0.1:" + PORT + "/page/feedback");
    }

    /** A non-null message makes every sign-in refused with it; null accepts sign-ins again. */
    public synchronized void setLoginRefusal(String message) {
        loginRefusal = message;
    }

    /** Cert status (0 none, 1 certified, 2 reviewing, 3 rejected), teen flag and minutes played today of accounts created from now on. */
    public synchronized void setNewUser(int certStatus, boolean teen, int playTimeMinutes) {
        newCertStatus = certStatus;
        newIsTeen = teen ? 1 : 0;
        newPlayTime = playTimeMinutes;
    }

    /** The status /cert answers: 0 ok, 2 reviewing, 4 already/not applicable, anything else an error. */
    public synchronized void setCertAnswer(int status) {
        certAnswer = status;
    }

    /** Minutes a teen may play per day. */
    public synchronized void setPlayLimit(int minutes) {
        playLimit = minutes;
    }

    /** The hour of day the curfew check uses; -1 uses the clock. */
    public synchronized void setHour(int hourOfDay) {
        hour = hourOfDay;
    }

    /** Whether users may skip the real-name guide (1) or must leave the game (0). */
    public synchronized void setCanSkipCert(boolean canSkip) {
        canSkipCert = canSkip ? 1 : 0;
    }

    public synchronized void setConfig(String key, String value) {
        config.put(key, value);
    }

    public synchronized List<Request> getRequests() {
        return new ArrayList<>(requests);
    }

    /** The last request to a path, or null. */
    public synchronized Request lastRequest(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.equals(path)) {
                return requests.get(i);
            }
        }
        return null;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String body;
        try {
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                parseForm(readAll(exchange.getRequestBody()), params);
            }
            String path = exchange.getRequestURI().getPath();
            synchronized (this) {
                requests.add(new Request(exchange.getRequestMethod(), path, params));
                body = route(path, params);
            }
        } catch (Exception e) {
            body = result(500, "server error: " + e, null);
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private String route(String path, Map<String, String> p) throws Exception {
        if ("/login".equals(path)) {
            return login(p);
        }
        if ("/config".equals(path)) {
            return result(0, "ok", new JSONObject(config));
        }
        Account account = tickets.get(value(p, "ticket"));
        if ("/user/info".equals(path) || "/cert".equals(path) || "/teen/mode".equals(path) || "/logout".equals(path)
                || "/face/init".equals(path)) {
            if (account == null) {
                return result(401, "登录已失效，请重新登录", null);
            }
        } else {
            return result(404, "no such api: " + path, null);
        }
        if ("/user/info".equals(path)) {
            return result(0, "ok", userInfo(account));
        }
        if ("/cert".equals(path)) {
            String name = value(p, "name");
            String idCard = value(p, "id_card");
            if (name.length() < 2 || idCard.length() < 15) {
                return result(1001, "姓名或身份证号格式错误", null);
            }
            if (certAnswer != 0 && certAnswer != 2 && certAnswer != 4) {
                return result(1002, "认证失败，请检查姓名/身份证是否正确", null);
            }
            if (certAnswer == 0 || certAnswer == 4) {
                account.certStatus = 1;
            } else {
                account.certStatus = 2;
            }
            return result(0, "ok", new JSONObject().put("status", certAnswer));
        }
        if ("/teen/mode".equals(path)) {
            account.teenMode = "1".equals(value(p, "open")) ? 1 : 0;
            return result(0, "ok", new JSONObject().put("teen_mode", account.teenMode));
        }
        if ("/face/init".equals(path)) {
            return result(0, "ok", new JSONObject().put("certify_id", "cert_" + account.uid + "_" + (++ticketSeq)));
        }
        tickets.remove(value(p, "ticket"));
        return result(0, "ok", new JSONObject());
    }

    private String login(Map<String, String> p) throws Exception {
        if (loginRefusal != null) {
            return result(1, loginRefusal, null);
        }
        String appId = value(p, "app_id");
        String type = value(p, "type");
        if (appId.length() == 0) {
            return result(2, "缺少app_id", null);
        }
        if (type.length() == 0) {
            type = "gapp";
        }
        String key = appId + "/" + type;
        Account account = accounts.get(key);
        if (account == null) {
            account = new Account();
            account.uid = String.valueOf(100000 + (++uidSeq));
            account.nickname = "玩家" + account.uid;
            account.certStatus = newCertStatus;
            account.isTeen = newIsTeen;
            account.playTime = newPlayTime;
            accounts.put(key, account);
        }
        String ticket = "t" + account.uid + "_" + (++ticketSeq);
        tickets.put(ticket, account);
        JSONObject data = new JSONObject();
        data.put("ticket", ticket);
        data.put("platform", type);
        data.put("uid", account.uid);
        data.put("nickname", account.nickname);
        data.put("token", "tk_" + ticket);
        data.put("g_token", "gtk_" + ticket);
        return result(0, "ok", data);
    }

    private JSONObject userInfo(Account account) throws Exception {
        int h = hour >= 0 ? hour : Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        JSONObject data = new JSONObject();
        data.put("uid", account.uid);
        data.put("nickname", account.nickname);
        data.put("cert_status", account.certStatus);
        data.put("is_teen", account.isTeen);
        data.put("teen_mode", account.teenMode);
        data.put("play_time", account.playTime);
        data.put("play_limit", playLimit);
        data.put("curfew", (h >= 22 || h < 8) ? 1 : 0);
        data.put("can_skip_cert", canSkipCert);
        return data;
    }

    private static String result(int code, String message, JSONObject data) {
        try {
            JSONObject o = new JSONObject();
            o.put("code", code);
            o.put("message", message);
            o.put("data", data == null ? new JSONObject() : data);
            return o.toString();
        } catch (Exception e) {
            return "{\"code\":500,\"message\":\"json\",\"data\":{}}";
        }
    }

    private static String value(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static void parseForm(String text, Map<String, String> out) throws IOException {
        if (text == null || text.length() == 0) {
            return;
        }
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i <= 0) {
                continue;
            }
            out.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toString("UTF-8");
    }
}
