package com.quaveza.gcenter.sdk.interfaces;

import android.view.View;

/**
 * Told when an SDK view (the splash ad) is shown and when it is hidden.
 */
public interface IGCViewStateListener {
    void show(View view, String msg);

    /**
     * show and hide each carry the view concerned and a message.
     */
    void hide(View view, String msg);
}
