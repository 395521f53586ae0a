package com.quaveza.gcenter.sdk.interfaces;

/**
 * The result of a payment: state 0 paid, any other state unpaid, with the reason in msg.
 */
public interface IPayCallBack {
    /**
     * Only 0 means paid; treat every other state as unpaid.
     */
    void payCallBack(int state, String msg);
}
