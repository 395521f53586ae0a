package com.quaveza.gcenter.base.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;

import com.quaveza.gcenter.base.interfaces.IBase1CallBack;
import com.quaveza.gcenter.sdk.ads.bean.SmallAmoutWithDrawBean;
import com.quaveza.gcenter.sdk.interfaces.IAdBannerCallBack;
import com.quaveza.gcenter.sdk.interfaces.IAdRewardVideoCallBack;
import com.quaveza.gcenter.sdk.interfaces.IWithDrawStateListener;

/**
 * 广告组件对外能力，CpcAdManager 按名加载实现类
 */
public interface IAdManager {

    /**
     * Takes the Application rather than an Activity, so it can run before any page exists.
     */
    void init(Application application, Bundle config);

    void initScreenLockAd(Application application, Bundle config);

    void loadBannerAd(ViewGroup container, String adLoadLabel, String gdtSlotId, Bundle param, IAdBannerCallBack callBack);

    /**
     * The result arrives through callBack as a code and a String.
     */
    void loadSplashAd(String adLoadLabel, String gdtSlotId, Bundle param, IBase1CallBack<String> callBack);

    void showSplashAd(ViewGroup container, IBase1CallBack<String> callBack);

    void showRewardVideoAd(Activity activity, String adLoadLabel, String gdtSlotId, Bundle userParams, IAdRewardVideoCallBack callBack);

    void showSmallAmountWithDraw(Activity activity, SmallAmoutWithDrawBean bean, IWithDrawStateListener listener);
}
