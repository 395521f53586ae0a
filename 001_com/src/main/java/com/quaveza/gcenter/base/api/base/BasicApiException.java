package com.quaveza.gcenter.base.api.base;

/**
 * A failed API call: a refusal by the server (its code and message) or a network/parse error
 * (CODE_NETWORK).
 */
public class BasicApiException extends Exception {
    public static final int CODE_NETWORK = -1;

    public int code;
    /**
     * Holds the same text that was passed to super, so getMessage() and message agree.
     */
    public String message;

    public BasicApiException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }

    public BasicApiException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
        this.message = message;
    }
}
