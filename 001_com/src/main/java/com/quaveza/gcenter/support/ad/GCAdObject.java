package com.quaveza.gcenter.support.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.iclicash.advlib.core.AdRequestParam;
import com.iclicash.advlib.core.IMultiAdObject;
import com.quaveza.gcenter.sdk.interfaces.IAdBannerEventCallBack;
import com.quaveza.gcenter.sdk.interfaces.IAdRewardVideoAllCallBack;

/**
 * <p>已加载的广告：banner/开屏绑定到容器，激励视频在页面中播放</p>
 */
public class GCAdObject {
    private final IMultiAdObject adObject;
    private final IAdRewardVideoAllCallBack rewardCallBack;
    /**
     * 一条激励视频只能播放一次
     */
    private boolean rewardShown = false;

    /**
     * rewardCallBack is null for banner and feeds objects; showRewardVideo then returns without
     * playing.
     */
    GCAdObject(IMultiAdObject adObject, IAdRewardVideoAllCallBack rewardCallBack) {
        this.adObject = adObject;
        this.rewardCallBack = rewardCallBack;
    }

    public void bindAdView(ViewGroup container, final IAdBannerEventCallBack callBack) {
        // A null callBack still binds the view; events are forwarded only when a callback was
        // given.
        adObject.bindView(container, new IMultiAdObject.ADEventListener() {
            @Override
            public void onADExposed() {
                if (callBack != null) {
                    callBack.onADExposed();
                }
            }

            @Override
            public void onAdClick() {
                if (callBack != null) {
                    callBack.onAdClick();
                }
            }

            @Override
            public void onAdFailed(String msg) {
                if (callBack != null) {
                    callBack.onAdFailed(msg);
                }
            }
        });
    }

    public void showRewardVideo(Activity activity) {
        final IAdRewardVideoAllCallBack callBack = rewardCallBack;
        // Without a reward callback nothing is played and no error is reported.
        if (callBack == null) {
            return;
        }
        if (rewardShown) {
            callBack.onAdError("广告已播放");
            return;
        }
        // The flag is set before the SDK call, so a playback that then errors still counts as
        // shown and cannot be retried on this object.
        rewardShown = true;
        adObject.showRewardVideo(activity, new AdRequestParam.ADRewardVideoListener() {
            @Override
            public void onADShow() {
                callBack.onAdShow();
            }

            @Override
            public void onADClick() {
                callBack.onAdClick();
            }

            @Override
            public void onVideoComplete() {
                callBack.onAdComplete();
            }

            @Override
            public void onReward() {
                callBack.onReward();
            }

            @Override
            public void onSkippedVideo() {
                callBack.onSkippedVideo();
            }

            @Override
            public void onADClose() {
                callBack.onAdClose();
            }

            @Override
            public void onVideoError(String msg) {
                callBack.onAdError(msg);
            }
        });
    }
}
