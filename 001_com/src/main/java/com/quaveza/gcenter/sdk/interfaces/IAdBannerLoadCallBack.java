package com.quaveza.gcenter.sdk.interfaces;

import com.quaveza.gcenter.support.ad.GCAdObject;

/**
 * Banner/信息流/开屏广告加载回调，成功时给出可绑定的广告对象
 */
public interface IAdBannerLoadCallBack {

    void onAdLoadStart();

    /**
     * adObject is the object bound to a container afterwards.
     */
    void onAdLoadSuccess(GCAdObject adObject);

    void onAdLoadFailure(String failTips);
}
