package com.quaveza.gcenter.base.api.base;

/**
 * The result of an API call, delivered on the main thread.
 */
public interface IRequestCallback<T> {
    void onSuccess(T response);

    void onFailed(BasicApiException throwable);

    /**
     * A cancelled call reports here, never through onFailed.
     */
    void onCancel();
}
