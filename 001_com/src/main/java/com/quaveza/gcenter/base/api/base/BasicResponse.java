package com.quaveza.gcenter.base.api.base;

/**
 * The answer of a game-center API: {"code":0,"message":"ok","data":{...}}. A code other than 0 is
 * a refusal, and message says why.
 */
public class BasicResponse<T> {
    public int code;
    public String message;
    /**
     * Read data only when code is 0; for a refusal, only message is meaningful.
     */
    public T data;

    @Override
    public String toString() {
        return "BasicResponse{code=" + code + ", message='" + message + "', data=" + data + "}";
    }
}
