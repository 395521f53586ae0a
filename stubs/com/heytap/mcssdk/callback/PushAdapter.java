/*
 * Stand-in for the heytap push SDK's register callback type (PushAdapter): the answers of
 * register and unRegister.
 */
package com.heytap.mcssdk.callback;

public abstract class PushAdapter {
    public void onRegister(int code, String registerId) {
    }

    public void onUnRegister(int code) {
    }
}
