package com.quaveza.gcenter.support.ad;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.iclicash.advlib.core.AdRequestParam;
import com.iclicash.advlib.core.AiClkAdManager;
import com.iclicash.advlib.core.IMultiAdObject;
import com.quaveza.gcenter.sdk.interfaces.IAdBannerEventCallBack;
import com.quaveza.gcenter.sdk.interfaces.IAdBannerLoadCallBack;
import com.quaveza.gcenter.sdk.interfaces.IAdRewardVideoAllCallBack;

/**
 * <p>游戏中心自有广告逻辑：向 cpc 广告 SDK 请求广告位的广告，回报加载开始/成功/失败</p>
 */
public class GCAdManager {
    private static final String TAG = "GCAdManager";

    private Context context;
    private String hostVersion;

    private GCAdManager() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that thread-safe.
     */
    private static class Inner {
        private static final GCAdManager instance = new GCAdManager();
    }

    public static GCAdManager getInstance() {
        return Inner.instance;
    }

    public void init(Context context, String hostVersion) {
        // Keep the application context so an Activity passed here is not held by the singleton; a
        // null context throws here.
        this.context = context.getApplicationContext();
        this.hostVersion = hostVersion;
        AiClkAdManager.getInstance().init(this.context, hostVersion);
        Log.d(TAG, "init version=" + hostVersion);
    }

    /**
     * True only after init; until then every ad request fails with the not-initialized message.
     */
    public boolean isInit() {
        return context != null;
    }

    /**
     * 加载绑定到容器中的广告。container 不为空时加载成功后立即绑定，否则由调用方拿到 GCAdObject 后再 bindAdView。
     *
     * @param adType      广告类型
     * @param adLoadLabel 业务 slot id
     * @param gdtSlotId   备用的 gdt slot id，随请求带给 SDK
     * @param param       业务参数
     */
    public void loadBannerOrFeedsAd(int adType, String adLoadLabel, String gdtSlotId, Bundle param, final ViewGroup container,
                                    final IAdBannerEventCallBack eventCallBack, final IAdBannerLoadCallBack loadCallBack) {
        // onAdLoadStart always comes first, even when the request then fails because init has not
        // run.
        if (loadCallBack != null) {
            loadCallBack.onAdLoadStart();
        }
        if (!isInit()) {
            if (loadCallBack != null) {
                loadCallBack.onAdLoadFailure("广告未初始化");
            }
            return;
        }
        requestAd(adType, adLoadLabel, gdtSlotId, param, new AdRequestParam.ADLoadListener() {
            @Override
            public void onADLoaded(IMultiAdObject adObject) {
                // Banner and feeds objects carry no reward callback, so showRewardVideo on them
                // does nothing.
                GCAdObject gcAdObject = new GCAdObject(adObject, null);
                if (loadCallBack != null) {
                    loadCallBack.onAdLoadSuccess(gcAdObject);
                }
                // Success is reported before binding, so the load callback has the object before
                // any exposure event arrives.
                if (container != null) {
                    gcAdObject.bindAdView(container, eventCallBack);
                }
            }

            @Override
            public void onAdFailed(String msg) {
                Log.e(TAG, "load " + adLoadLabel + " failed: " + msg);
                if (loadCallBack != null) {
                    loadCallBack.onAdLoadFailure(msg);
                }
            }
        });
    }

    /**
     * 加载激励视频，加载成功后调用方用 GCAdObject.showRewardVideo 播放，播放事件回到同一个 callBack
     */
    public void showRewardVideoAd(String adLoadLabel, String gdtSlotId, Bundle userParams, final IAdRewardVideoAllCallBack callBack) {
        if (callBack != null) {
            callBack.onAdLoadStart();
        }
        if (!isInit()) {
            if (callBack != null) {
                callBack.onAdLoadFailure("广告未初始化");
            }
            return;
        }
        requestAd(AdRequestParam.ADTYPE_REWARD_VIDEO, adLoadLabel, gdtSlotId, userParams, new AdRequestParam.ADLoadListener() {
            @Override
            public void onADLoaded(IMultiAdObject adObject) {
                if (callBack != null) {
                    // The callback goes into the object so the later playback events reach this
                    // same callBack.
                    callBack.onAdLoadSuccess(new GCAdObject(adObject, callBack));
                }
            }

            @Override
            public void onAdFailed(String msg) {
                Log.e(TAG, "reward " + adLoadLabel + " failed: " + msg);
                if (callBack != null) {
                    callBack.onAdLoadFailure(msg);
                }
            }
        });
    }

    private void requestAd(int adType, String adLoadLabel, String gdtSlotId, Bundle param, AdRequestParam.ADLoadListener listener) {
        // Copy the caller's bundle so the keys added here do not change it; a null param gives an
        // empty bundle.
        Bundle extra = param != null ? new Bundle(param) : new Bundle();
        if (!TextUtils.isEmpty(gdtSlotId)) {
            extra.putString("gdt_slot_id", gdtSlotId);
        }
        extra.putString("host_version", hostVersion);
        AdRequestParam requestParam = new AdRequestParam.Builder()
                .adslotID(adLoadLabel)
                .adType(adType)
                .extraBundle(extra)
                .adLoadListener(listener)
                .build();
        AiClkAdManager.getInstance().invokeADV(requestParam);
    }
}
