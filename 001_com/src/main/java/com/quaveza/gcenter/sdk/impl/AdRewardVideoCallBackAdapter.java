package com.quaveza.gcenter.sdk.impl;

import com.quaveza.gcenter.sdk.interfaces.IAdRewardVideoCallBack;

/**
 * A reward-video callback that ignores every step, so a caller overrides only the steps it uses.
 */
public class AdRewardVideoCallBackAdapter implements IAdRewardVideoCallBack {
    /**
     * Any method added to IAdRewardVideoCallBack needs an empty body here too, or this class stops
     * compiling.
     */
    @Override
    public void onAdLoadStart() {
    }

    @Override
    public void onAdLoadSuccess() {
    }

    @Override
    public void onAdLoadFailure(String msg) {
    }

    @Override
    public void onAdShow() {
    }

    @Override
    public void onAdClose() {
    }

    @Override
    public void onAdError(String msg) {
    }

    @Override
    public void onAdComplete() {
    }
}
