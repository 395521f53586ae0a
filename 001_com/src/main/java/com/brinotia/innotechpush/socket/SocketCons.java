package com.brinotia.innotechpush.socket;

import android.content.Context;
import android.text.TextUtils;

import com.telmenia.util.Util;

/**
 * 推送服务器地址：sdk_config 的 PUSH_SERVER_URL，没有配置时用线上域名
 */
public class SocketCons {
    public static final String KEY_PUSH_SERVER_URL = "PUSH_SERVER_URL";
    private static final String DEFAULT_HOST = "https://push.brinotia.com";

    /**
     * volatile makes a host set by init on one thread visible to threads that build URLs. Until
     * init runs, the default host is used.
     */
    private static volatile String host = DEFAULT_HOST;

    /**
     * 读取配置的服务器地址，推送SDK初始化和长连接服务启动时调用
     */
    public static void init(Context context) {
        String configured = null;
        try {
            // Any failure while reading the config falls back to the default host.
            configured = Util.getSDKConfigForKey(context, KEY_PUSH_SERVER_URL);
        } catch (Exception ignored) {
        }
        host = TextUtils.isEmpty(configured) ? DEFAULT_HOST : configured.trim();
        // Trailing slashes are removed so each path joins with exactly one slash. For example,
        // "abc//" becomes "abc", and the alias URL becomes "abc/v1/alias".
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
    }

    /**
     * 获取长连接地址，?appid=&guid= 返回 "host:port"
     */
    public static String socketAddr() {
        return host + "/v1/socket/addr";
    }

    /**
     * 消息回执（到达、展示、点击）上报
     */
    public static String msgNotify() {
        return host + "/v1/msg/notify";
    }

    public static String alias() {
        return host + "/v1/alias";
    }

    /**
     * 客户端日志上报
     */
    public static String clientLog() {
        return host + "/v1/log/client";
    }

    /**
     * 通知事件上报日志库
     */
    public static String notifyLog() {
        return host + "/v1/log/notify";
    }
}
