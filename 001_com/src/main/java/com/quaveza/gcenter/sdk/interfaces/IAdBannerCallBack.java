package com.quaveza.gcenter.sdk.interfaces;

/**
 * Banner广告对外回调：加载过程 + 展示事件
 */
public interface IAdBannerCallBack extends IAdBannerEventCallBack {

    /**
     * The load steps come on top of the display events inherited from IAdBannerEventCallBack.
     */
    void onAdLoadStart();

    void onAdLoadSuccess();

    void onAdLoadFailure(String failTips);
}
