package com.brinotia.innotechpush.callback;

/**
 * 推送服务器接口请求回调
 */
public interface RequestCallback {
    /**
     * BrinotiaPushMethod calls both on a background thread, passing the server's message field.
     */
    void onSuccess(String msg);

    void onFail(String msg);
}
