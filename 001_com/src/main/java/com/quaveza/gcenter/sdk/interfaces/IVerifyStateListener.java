package com.quaveza.gcenter.sdk.interfaces;

/**
 * Told whenever the verification state changes.
 */
public interface IVerifyStateListener {
    /**
     * Added and removed through registerVerifyStateListener and unregisterVerifyStateListener.
     */
    void onVerifyStateChanged(int state);
}
