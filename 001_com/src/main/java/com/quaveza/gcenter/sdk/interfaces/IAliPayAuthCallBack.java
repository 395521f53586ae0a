package com.quaveza.gcenter.sdk.interfaces;

/**
 * The result of an Alipay authorisation: state 0 authorised (resp carries the auth code),
 * any other state refused, with the reason in resp.
 */
public interface IAliPayAuthCallBack {
    /**
     * Test state against 0; every other value is a refusal.
     */
    void aliPayAuthCallBack(int state, String resp);
}
