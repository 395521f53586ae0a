package com.brinotia.innotechpush.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 推送服务器的 HTTP 请求（同步，调用方在后台线程里用）
 */
public class NetWorkUtils {
    private static final int TIMEOUT = 10 * 1000;

    /**
     * GET 请求，返回去掉首尾空白的响应体；失败返回 null
     */
    public static String get(Context context, String url) {
        return request(context, "GET", url, null);
    }

    /**
     * POST json，返回响应体；失败返回 null
     */
    public static String postJson(Context context, String url, String json) {
        return request(context, "POST", url, json);
    }

    /**
     * Returns null on any failure, so callers cannot tell a network error from a bad status.
     */
    private static String request(Context context, String method, String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setUseCaches(false);
            if (body != null) {
                // A non-null body makes the request carry JSON. The output stream is closed before
                // getResponseCode, which sends the request.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int code = conn.getResponseCode();
            // Only 200 counts as success. Any other code, including other 2xx codes, returns null.
            if (code != HttpURLConnection.HTTP_OK) {
                LogUtils.e(context, method + " " + url + " http code:" + code);
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            int len;
            while ((len = in.read(bytes)) != -1) {
                buffer.write(bytes, 0, len);
            }
            in.close();
            // The body is decoded as UTF-8 whatever the response header says, and it is trimmed
            // for both GET and POST.
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            LogUtils.e(context, method + " " + url + " exception:" + e.getMessage());
            return null;
        } finally {
            // Runs on every path, including early returns and exceptions.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
