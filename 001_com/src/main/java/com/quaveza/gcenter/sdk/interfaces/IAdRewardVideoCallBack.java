package com.quaveza.gcenter.sdk.interfaces;

/**
 * The steps of a reward video: load start, load success or failure, show, error, complete, close.
 */
public interface IAdRewardVideoCallBack {
    void onAdLoadStart();

    void onAdLoadSuccess();

    void onAdLoadFailure(String msg);

    void onAdShow();

    void onAdClose();

    void onAdError(String msg);

    /**
     * There is no reward or click step here; IAdRewardVideoAllCallBack has those.
     */
    void onAdComplete();
}
