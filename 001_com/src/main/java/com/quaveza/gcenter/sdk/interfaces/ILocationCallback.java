package com.quaveza.gcenter.sdk.interfaces;

/**
 * The device's position, or why it could not be had.
 */
public interface ILocationCallback {
    /**
     * The success path; onLocationFailed gives a code and a message instead.
     */
    void onLocationSuccess(double latitude, double longitude);

    void onLocationFailed(int code, String msg);
}
