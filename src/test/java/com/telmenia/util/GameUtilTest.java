package com.telmenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telmenia.authorize.Authorize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/** The static utilities the game calls. */
@RunWith(RobolectricTestRunner.class)
public class GameUtilTest {

    @Test
    public void uuidIsWrittenOnceAndReadBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GameEventRecorder.setStatic(UUID.class, "sID", null);

        String id = UUID.getUUID(app);
        File file = new File(Util.getSavePath(app), "INSTALLATION");
        assertTrue(file.getPath(), file.getPath().contains(File.separator + "telmenia" + File.separator));
        assertEquals(id, new String(Files.readAllBytes(file.toPath())));
        assertFalse(id.isEmpty());

        // A new process (no cached id) reads the same id back from the file.
        GameEventRecorder.setStatic(UUID.class, "sID", null);
        assertEquals(id, UUID.getUUID(app));
        assertEquals(id, Util.getUUID(app));
    }

    @Test
    public void configReaders() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("4008001234", Util.getConfigStringForKey(app, "serviceCall", ""));
        assertEquals("def", Util.getConfigStringForKey(app, "noSuchKey", "def"));
        assertEquals("true", Util.getSDKConfigForKey(app, "WECHAT_PAY"));
        assertEquals("", Util.getSDKConfigForKey(app, "noSuchKey"));

        Map<String, String> phone = Util.getPermissionInfo(app, "android.permission-group.PHONE");
        assertEquals("电话权限", phone.get("title"));
        assertEquals("用于读取设备标识，保障游戏账号安全", phone.get("content"));
        assertNull(Util.getPermissionInfo(app, "android.permission-group.CAMERA"));
    }

    @Test
    public void launchPermissionRules() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Boolean> launch = Authorize.getInstance().getLaunchPermissionMap(activity);
        // MyApplication's list on SDK 35: phone state only, required.
        assertEquals(Collections.singletonMap(Manifest.permission.READ_PHONE_STATE, true), launch);

        assertTrue(PermissionUtils.requestPermissions(activity, launch, 100, true));
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("电话权限", PermissionUtils.getPermissionInfoMap(activity, launch)
                .get(Manifest.permission_group.PHONE).get("title"));

        // Denied with no rationale to show: "don't ask again", so the splash sends the user to settings.
        PermissionUtils.noRequestPermission = false;
        String[] asked = {Manifest.permission.READ_PHONE_STATE};
        assertFalse(PermissionUtils.onRequestPermissionsResult(activity, asked,
                new int[]{PackageManager.PERMISSION_DENIED}, launch));
        assertTrue(PermissionUtils.noRequestPermission);
        PermissionUtils.noRequestPermission = false;

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertFalse(PermissionUtils.requestPermissions(activity, launch, 100, true));
    }

    @Test
    public void orderNumbersParse() {
        // The "_" form of PayAgent.newOutTradeNO: time_channel_uid_gid_type -> uid|gid|channel.
        assertEquals("000001001|003|001", Util.formatOrderNum("1700000000_001_000001001_003_4"));
        // The 16-digit form: fixed positions.
        assertEquals("0001234|0|35", Util.formatOrderNum("9356000001234005"));
        // Too short for either form.
        assertNull(Util.formatOrderNum("93560000"));
        assertNull(Util.formatOrderNum("17_001"));
        assertNull(Util.formatOrderNum(""));
    }

    @Test
    public void encodeIs3desBase64() throws Exception {
        String key = "0123456789abcdefghijklmn";
        String text = Util.encode("uid=1001&gid=3", key);

        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("desede").generateSecret(new DESedeKeySpec(key.getBytes())),
                new IvParameterSpec("01234567".getBytes()));
        byte[] plain = cipher.doFinal(Base64.decode(text, Base64.DEFAULT));
        assertEquals("uid=1001&gid=3", new String(plain, StandardCharsets.UTF_8));
    }

    @Test
    public void httpPostReturnsBodyOrNull() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String[] received = new String[1];
        server.createContext("/ok", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                received[0] = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                reply(exchange, 200, "{\"code\":0}");
            }
        });
        server.createContext("/fail", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                readAll(exchange.getRequestBody());
                reply(exchange, 500, "error");
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            byte[] body = Util.httpPost(base + "/ok", "{\"uid\":1001}");
            assertEquals("{\"code\":0}", new String(body, StandardCharsets.UTF_8));
            assertEquals("{\"uid\":1001}", received[0]);
            assertNull(Util.httpPost(base + "/fail", "{}"));
            assertNull(Util.httpPost("", "{}"));
        } finally {
            server.stop(0);
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
