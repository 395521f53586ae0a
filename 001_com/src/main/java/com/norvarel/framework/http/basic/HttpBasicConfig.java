package com.norvarel.framework.http.basic;

/**
 * 网络层的基础配置
 */
public class HttpBasicConfig {

    /**
     * 为false时请求不带Cookie
     */
    public boolean cookieEnabled = true;

    private HttpBasicConfig() {
    }

    /**
     * Holder class: the instance is created on the first getInstance call, and class loading makes
     * that creation thread-safe.
     */
    private static class Inner {
        private static final HttpBasicConfig INSTANCE = new HttpBasicConfig();
    }

    public static HttpBasicConfig getInstance() {
        return Inner.INSTANCE;
    }
}
