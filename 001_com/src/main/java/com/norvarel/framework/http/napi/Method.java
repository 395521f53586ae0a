package com.norvarel.framework.http.napi;

/**
 * 请求方法
 */
public enum Method {
    /**
     * NAPIModule.exec builds a GET request whatever method it is given.
     */
    Get
}
