/*
 * Stand-in for the vivo push SDK's IPushActionListener: the state answer of turnOnPush.
 */
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
