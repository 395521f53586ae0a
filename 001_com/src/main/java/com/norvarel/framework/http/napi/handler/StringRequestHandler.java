package com.norvarel.framework.http.napi.handler;

import android.support.annotation.Nullable;

import com.norvarel.framework.http.napi.HttpRequest;

/**
 * 以字符串返回结果的请求回调，在发起请求的线程回调
 */
public interface StringRequestHandler {

    /**
     * status is the raw HTTP code; error codes also arrive here.
     */
    void onSuccess(@Nullable HttpRequest request, int status, String responseBody);

    void onFailed(@Nullable HttpRequest request, String errorMessage, Throwable e);

    void onCancel(@Nullable HttpRequest request);
}
