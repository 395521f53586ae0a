package com.quaveza.gcenter.sdk.interfaces;

/**
 * The result of a withdraw authorisation: state 0 authorised (resp carries the auth code),
 * any other state refused, with the reason in resp.
 */
public interface IAuthCallback {
    /**
     * Test state against 0; every other value is a refusal.
     */
    void authCallBack(int state, String resp);
}
