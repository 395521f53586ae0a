package com.quaveza.gcenter.sdk.interfaces;

/**
 * The result of a face verification: state 0 verified, any other state not, with the reason in msg.
 */
public interface IVerifyCallback {
    /**
     * Only 0 means verified; treat every other state as not verified.
     */
    void verifyCallBack(int state, String msg);
}
