package com.norvarel.framework.http.napi;

/**
 * 一次请求：方法和带参数的完整地址
 */
public class HttpRequest {

    public final Method method;
    /**
     * Includes the query parameters added by NAPIModule.exec. For an unparseable URL it is the raw
     * string as passed, which may be null.
     */
    public final String url;

    public HttpRequest(Method method, String url) {
        this.method = method;
        this.url = url;
    }
}
