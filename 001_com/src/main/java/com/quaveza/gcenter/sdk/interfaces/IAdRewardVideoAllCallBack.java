package com.quaveza.gcenter.sdk.interfaces;

import com.quaveza.gcenter.support.ad.GCAdObject;

/**
 * 激励视频完整回调：加载、播放、点击、奖励、跳过、关闭
 */
public interface IAdRewardVideoAllCallBack {

    void onAdLoadStart();

    /**
     * Unlike IAdRewardVideoCallBack, success hands over the GCAdObject, and click, reward and skip
     * are reported separately.
     */
    void onAdLoadSuccess(GCAdObject adObject);

    void onAdLoadFailure(String msg);

    void onAdShow();

    void onAdClose();

    void onAdError(String error);

    void onAdComplete();

    void onAdClick();

    void onReward();

    void onSkippedVideo();
}
