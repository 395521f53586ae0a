package com.quaveza.gcenter.sdk.interfaces;

/**
 * The end of a small-amount withdraw task.
 */
public interface IWithDrawStateListener {
    /**
     * A task ends in onComplete or onFail; onFail carries no reason.
     */
    void onComplete();

    void onFail();
}
