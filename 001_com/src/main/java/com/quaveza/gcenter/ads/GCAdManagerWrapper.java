/*
 * Wraps the core ad manager behind the IAdManager interface, adds analytics reporting to each ad
 * event, and forwards events to the caller's callbacks. init sets up the core manager, the
 * optional video player and each optional ad-source proxy found on the classpath by reflection,
 * then registers a local broadcast receiver. Splash ads take two calls: loadSplashAd stores the
 * loaded object in splashObj, and showSplashAd binds it later. Banner and reward-video ads load
 * and show in one call. The small-amount withdraw flow stores a listener that the receiver calls
 * when the matching broadcast reports completion.
 */
package com.quaveza.gcenter.ads;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.iclicash.advlib.core.LockScreenAwakenAdapter;
import com.iclicash.advlib.ui.front.ADBrowser;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.framework.core.utils.ProcessUtil;
import com.norvarel.qu.open.livek.KeepAliveManager;
import com.quaveza.gcenter.base.ads.IAdManager;
import com.quaveza.gcenter.base.ads.IAdPlayerManager;
import com.quaveza.gcenter.base.interfaces.IBase1CallBack;
import com.quaveza.gcenter.base.utils.EventUtils;
import com.quaveza.gcenter.base.utils.GCAppTools;
import com.quaveza.gcenter.sdk.ads.IDsproxyDelegate;
import com.quaveza.gcenter.sdk.ads.bean.SmallAmoutWithDrawBean;
import com.quaveza.gcenter.sdk.interfaces.IAdBannerCallBack;
import com.quaveza.gcenter.sdk.interfaces.IAdBannerEventCallBack;
import com.quaveza.gcenter.sdk.interfaces.IAdBannerLoadCallBack;
import com.quaveza.gcenter.sdk.interfaces.IAdRewardVideoAllCallBack;
import com.quaveza.gcenter.sdk.interfaces.IAdRewardVideoCallBack;
import com.quaveza.gcenter.sdk.interfaces.IWithDrawStateListener;
import com.quaveza.gcenter.support.ad.GCAdManager;
import com.quaveza.gcenter.support.ad.GCAdObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * <p>广告组件调用管理者</p>
 */
public class GCAdManagerWrapper implements IAdManager {

    /**
     * Written only by the splash load-success callback and read by showSplashAd, so a show shows
     * nothing until a load has succeeded; a later successful load replaces the stored object.
     */
    private GCAdObject splashObj = null;

    /**
     * Set by showSmallAmountWithDraw and read by the receiver, so only the most recent caller's
     * listener is notified; it stays null until that method has run once.
     */
    private IWithDrawStateListener withDrawStateListener;

    /**
     * Registered in init through LocalBroadcastManager, so it only gets broadcasts sent in-process
     * through that same manager.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The filter holds only this action, but the check is kept; a null action throws
                // inside the try and is just printed.
                if (intent.getAction().equals("com.iclicash.advlib.special_task")) {
                    Bundle args = intent.getExtras();

                    if (args == null) {
                        return;
                    }

                    // A missing status defaults to "1", so only an explicit "0" counts as
                    // completion; every other value is ignored silently.
                    String status = args.getString("status", "1");

                    // The event is tracked only when a listener exists, so a completion broadcast
                    // that arrives before any withdraw call is neither reported nor tracked.
                    if (("0").equals(status) && withDrawStateListener != null) {
                        withDrawStateListener.onComplete();
                        EventUtils.trackEventImmediate("NAGame/Sdk", "small_amount_withdraw_ad", "complete", new HashMap<String, String>());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Uses whatever context it is given; init passes the application context, so the registration
     * lasts as long as the process.
     */
    private void registerWithDrawBroadcast(Context context) {
        IntentFilter theFilter = new IntentFilter();
        theFilter.addAction("com.iclicash.advlib.special_task");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, theFilter);
    }

    @Override
    public void init(Application application, Bundle config) {
        // The core manager is set up first, with the app's version name, before the player and the
        // ad-source proxies.
        GCAdManager.getInstance().init(application.getApplicationContext(), GCAppTools.getVersionName(application.getApplicationContext()));
        initAdVideoPlayer(application.getApplicationContext());
        initDsp(application, config);

        // The receiver is registered last, after all ad setup; nothing here unregisters it.
        registerWithDrawBroadcast(application.getApplicationContext());
    }

    /**
     * Each of the three proxies is looked up and initialised on its own, so a missing one is
     * skipped and does not block the others; all of them receive the same config bundle.
     */
    private void initDsp(Application application, Bundle config) {
        IDsproxyDelegate gdtProxy = isSupportGdt();
        if (gdtProxy != null) {
            gdtProxy.init(application.getApplicationContext(), config);
        }
        IDsproxyDelegate cjsProxy = isSupportCjs();
        if (cjsProxy != null) {
            cjsProxy.init(application.getApplicationContext(), config);
        }
        IDsproxyDelegate ksProxy = isSupportKs();
        if (ksProxy != null) {
            ksProxy.init(application.getApplicationContext(), config);
        }
    }

    /**
     * 运行时识别是否引入了gdt
     */
    private IDsproxyDelegate isSupportGdt() {
        // Class.forName fails when the module is not packaged, and newInstance fails if the class
        // has no accessible no-arg constructor. Both are caught as Throwable, logged, and turned
        // into null, which initDsp reads as "not present".
        try {
            Class<?> gdtProxyClass = Class.forName("com.quaveza.gcenter.gdt.GdtProxy");
            return (IDsproxyDelegate) gdtProxyClass.newInstance();
        } catch (Throwable throwable) {
            Log.e("IDsproxyDelegate", "GdtProxy null error");
        }
        return null;
    }

    /**
     * 运行时识别是否引入了csj
     */
    private IDsproxyDelegate isSupportCjs() {
        // Same reflective lookup as isSupportGdt. A class that loads but does not implement
        // IDsproxyDelegate throws ClassCastException, which is also caught and gives null.
        try {
            Class<?> cjsProxyClass = Class.forName("com.quaveza.gcenter.cjs.CjsProxy");
            return (IDsproxyDelegate) cjsProxyClass.newInstance();
        } catch (Throwable throwable) {
            Log.e("IDsproxyDelegate", "CjsProxy null error");
        }
        return null;
    }

    /**
     * 运行时识别是否引入了ks
     */
    private IDsproxyDelegate isSupportKs() {
        // Same pattern as the other two lookups, for the ks proxy class.
        try {
            Class<?> ksProxyClass = Class.forName("com.quaveza.gcenter.ks.KsProxy");
            return (IDsproxyDelegate) ksProxyClass.newInstance();
        } catch (Throwable throwable) {
            Log.e("IDsproxyDelegate", "KsProxy null error");
        }
        return null;
    }

    @Override
    public void initScreenLockAd(Application application, Bundle config) {
        // Runs only in the main process, so secondary processes that also create the Application
        // skip keep-alive and the lock-screen config.
        if (ProcessUtil.isMainProcess(application.getApplicationContext())) {
            if (isSupportKeepLiveSDK()) {
                // Bundle.getString returns null for a missing key, and null does not match either
                // test below, so keep-alive stays off. Only "1" or an empty value turns it on.
                String keepLiveEnable = config.getString("keep_live_enable");
                Log.d("KeepAliveManager", "keep_live_enable=" + keepLiveEnable);
                boolean enableKeepLive = false;
                if ("1".equals(keepLiveEnable) || "".equals(keepLiveEnable)) {
                    enableKeepLive = true;
                    Log.d("KeepAliveManager", "start");
                    KeepAliveManager.get().init(application.getApplicationContext());
                    KeepAliveManager.get().start(2);
                }
                // Copied into a final local so the anonymous ILockScreenAwaken can read it. When
                // keep-alive is off, both isForbidRequest and isForbidClick return true, which
                // blocks lock-screen ad requests and clicks.
                final boolean keepLiveOff = !enableKeepLive;
                // 未开启保活时禁止锁屏请求和点击广告
                LockScreenAwakenAdapter.setLockScreenAwakenConfig(new LockScreenAwakenAdapter.ILockScreenAwaken() {
                    @Override
                    public boolean isForbidRequest() {
                        Log.d("KeepAliveManager", "isForbidRequest=" + keepLiveOff);
                        return keepLiveOff;
                    }

                    @Override
                    public boolean isForbidClick() {
                        Log.d("KeepAliveManager", "isForbidClick=" + keepLiveOff);
                        return keepLiveOff;
                    }

                    @Override
                    public Bundle extraBundle() {
                        // No extra parameters are supplied to the lock-screen adapter.
                        return null;
                    }
                });
            }
        }
    }

    /**
     * 判断是否引入保活SDK
     *
     * @return true 引入了，
     */
    private boolean isSupportKeepLiveSDK() {
        // Both classes must load. If the first is present but the keep-alive stub is not, the
        // method returns false and initScreenLockAd does nothing.
        try {
            Class.forName("com.iclicash.advlib.core.LockScreenAwakenAdapter");
            Class.forName("com.norvarel.framework.keepalive.jfkeepalive.KeepAliveStub");
            return true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    /**
     * 初始化广告视频播放能力
     */
    private void initAdVideoPlayer(Context context) {
        // The player wrapper is loaded by reflection, so a build without it only prints "adplayer
        // error" and init continues.
        try {
            Class<?> playerClass = Class.forName("com.quaveza.gcenter.ads.player.GCAdPlayerManagerWrapper");
            IAdPlayerManager playerObject = (IAdPlayerManager) playerClass.newInstance();

            // newInstance never returns null, so this check always passes once construction
            // succeeds.
            if (playerObject != null) {
                playerObject.init(context);
            }
        } catch (Exception e) {
            System.out.println("adplayer error");
        }
    }

    @Override
    public void loadBannerAd(ViewGroup container, String adLoadLabel, String gdtSlotId, Bundle param, IAdBannerCallBack callBack) {
        // A null container is rejected before any load request, and the callback gets a failure
        // message without a load-start event.
        if (container == null) {
            if (callBack != null) {
                callBack.onAdLoadFailure("banner container null exception");
            }
            return;
        }

        // Every load event is reported first and then forwarded. A successful load also binds the
        // ad into the container, and a second layer of callbacks reports and forwards click,
        // exposure and display failure.
        GCAdManager.getInstance().loadBannerOrFeedsAd(3, adLoadLabel, gdtSlotId, param, null, null, new IAdBannerLoadCallBack() {
            @Override
            public void onAdLoadStart() {
                reportGCSDKADEvent("gcenter_banner_ad", "load_start", adLoadLabel, "Banner广告加载开始");
                if (callBack != null) {
                    callBack.onAdLoadStart();
                }
            }

            @Override
            public void onAdLoadSuccess(GCAdObject adObject) {
                reportGCSDKADEvent("gcenter_banner_ad", "load_success", adLoadLabel, "Banner广告加载成功");
                if (callBack != null) {
                    callBack.onAdLoadSuccess();
                }

                // Load success is reported and forwarded even when adObject is null; in that case
                // the container is not touched.
                if (adObject == null) {
                    return;
                }

                // The container is made visible right before binding, since the caller may have
                // hidden it while the ad loaded.
                container.setVisibility(View.VISIBLE);
                adObject.bindAdView(container, new IAdBannerEventCallBack() {
                    @Override
                    public void onAdClick() {
                        reportGCSDKADEvent("gcenter_banner_ad", "click", adLoadLabel, "Banner广告内触发点击");
                        if (callBack != null) {
                            callBack.onAdClick();
                        }
                    }

                    @Override
                    public void onADExposed() {
                        reportGCSDKADEvent("gcenter_banner_ad", "display", adLoadLabel, "Banner广告展示成功");
                        if (callBack != null) {
                            callBack.onADExposed();
                        }
                    }

                    @Override
                    public void onAdFailed(String msg) {
                        reportGCSDKADEvent("gcenter_banner_ad", "error", adLoadLabel, "Banner广告展示失败：" + msg);
                        if (callBack != null) {
                            callBack.onAdFailed(msg);
                        }
                    }
                });
            }

            @Override
            public void onAdLoadFailure(String failTips) {
                reportGCSDKADEvent("gcenter_banner_ad", "load_fail", adLoadLabel, "Banner广告加载失败");
                if (callBack != null) {
                    callBack.onAdLoadFailure(failTips);
                }
            }
        });
    }

    @Override
    public void loadSplashAd(String adLoadLabel, String gdtSlotId, Bundle param, IBase1CallBack<String> callBack) {

        // Uses the same core call and first argument as the banner load, but without a container.
        // The loaded object is kept for showSplashAd. Load callback codes: 0 start, 1 success, 2
        // failure.
        GCAdManager.getInstance().loadBannerOrFeedsAd(3, adLoadLabel, gdtSlotId, param, null, null, new IAdBannerLoadCallBack() {
            @Override
            public void onAdLoadStart() {
                reportGCSDKADEvent("gcenter_splash_ad", "load_start", adLoadLabel, "开屏广告加载开始");
                if (callBack != null) {
                    callBack.onCallBack(0, "开始加载开屏");
                }
            }

            @Override
            public void onAdLoadSuccess(GCAdObject adObject) {
                reportGCSDKADEvent("gcenter_splash_ad", "load_success", adLoadLabel, "开屏广告加载成功");
                // Stored before the caller is told about success, so a showSplashAd call made from
                // inside that callback already sees the object.
                splashObj = adObject;
                if (callBack != null) {
                    callBack.onCallBack(1, "开始加载成功");
                }
            }

            @Override
            public void onAdLoadFailure(String failTips) {
                reportGCSDKADEvent("gcenter_splash_ad", "load_fail", adLoadLabel, "开屏广告加载失败：" + failTips);
                if (callBack != null) {
                    callBack.onCallBack(2, "开始加载失败");
                }
            }
        });

    }

    @Override
    public void showSplashAd(ViewGroup container, IBase1CallBack<String> callBack) {
        // A null container gives code 2, the same code a display failure uses later, so the caller
        // cannot tell the two apart by code.
        if (container == null) {
            if (callBack != null) {
                callBack.onCallBack(2, "splash container null exception");
            }
            return;
        }

        // If no splash has loaded, nothing is bound and no callback runs. Show codes: 0 click, 1
        // exposure, 2 display failure. Unlike the load, these events are not reported.
        if (splashObj != null) {
            splashObj.bindAdView(container, new IAdBannerEventCallBack() {
                @Override
                public void onAdClick() {
                    if (callBack != null) {
                        callBack.onCallBack(0, "开屏广告点击");
                    }
                }

                @Override
                public void onADExposed() {
                    if (callBack != null) {
                        callBack.onCallBack(1, "开屏广告展示");
                    }
                }

                @Override
                public void onAdFailed(String message) {
                    if (callBack != null) {
                        callBack.onCallBack(2, "开屏展示失败");
                    }
                }
            });
        }
    }

    @Override
    public void showRewardVideoAd(Activity activity, String adLoadLabel, String gdtSlotId, Bundle userParams, IAdRewardVideoCallBack callBack) {
        Log.e("GCenterSdk-RewardAd", ">>>>>>> " + adLoadLabel + "   >>>>> " + gdtSlotId);
        // The core manager loads and plays the video itself. For most events the caller's callback
        // runs before the analytics report. Click, reward and skip are only reported and never
        // reach the caller, because IAdRewardVideoCallBack is not given them here.
        GCAdManager.getInstance().showRewardVideoAd(adLoadLabel, gdtSlotId, userParams, new IAdRewardVideoAllCallBack() {
            @Override
            public void onAdLoadStart() {
                if (callBack != null) {
                    callBack.onAdLoadStart();
                }
                reportGCSDKADEvent("gcenter_video_ad", "load_start", adLoadLabel, "视频广告加载开始");
            }

            @Override
            public void onAdLoadSuccess(final GCAdObject adObject) {
                if (callBack != null) {
                    callBack.onAdLoadSuccess();
                }
                // The video is shown only if the activity is still usable. Otherwise the load is
                // still reported as a success, but no show happens and no further callbacks fire.
                if (adObject != null && checkActivityExist(activity)) {
                    // The show is posted to the activity's UI thread, so it runs there whichever
                    // thread delivers the load callback.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adObject.showRewardVideo(activity);
                        }
                    });

                }
                reportGCSDKADEvent("gcenter_video_ad", "load_success", adLoadLabel, "视频广告加载成功");
            }

            @Override
            public void onAdLoadFailure(String msg) {
                if (callBack != null) {
                    callBack.onAdLoadFailure("加载失败：" + msg);
                }
                reportGCSDKADEvent("gcenter_video_ad", "load_fail", adLoadLabel, "视频广告加载失败：" + msg);
            }

            @Override
            public void onAdShow() {
                if (callBack != null) {
                    callBack.onAdShow();
                }
                reportGCSDKADEvent("gcenter_video_ad", "display", adLoadLabel, "视频广告播放开始");
            }

            @Override
            public void onAdClose() {
                if (callBack != null) {
                    callBack.onAdClose();
                }
                reportGCSDKADEvent("gcenter_video_ad", "close", adLoadLabel, "视频广告关闭");
            }

            @Override
            public void onAdError(String error) {
                if (callBack != null) {
                    callBack.onAdError("播放失败：" + error);
                }
                reportGCSDKADEvent("gcenter_video_ad", "error", adLoadLabel, "视频广告出错：" + error);
            }

            @Override
            public void onAdComplete() {
                if (callBack != null) {
                    callBack.onAdComplete();
                }
                reportGCSDKADEvent("gcenter_video_ad", "complete", adLoadLabel, "视频广告播放完成");
            }

            @Override
            public void onAdClick() {
                reportGCSDKADEvent("gcenter_video_ad", "click", adLoadLabel, "视频广告内触发点击");
            }

            @Override
            public void onReward() {
                reportGCSDKADEvent("gcenter_video_ad", "reward", adLoadLabel, "视频广告触发奖励");
            }

            @Override
            public void onSkippedVideo() {
                reportGCSDKADEvent("gcenter_video_ad", "skip", adLoadLabel, "视频广告跳过");
            }
        });
    }

    @Override
    public void showSmallAmountWithDraw(Activity activity, SmallAmoutWithDrawBean bean, IWithDrawStateListener listener) {

        // Set before the activity starts so that a completion broadcast arriving later finds this
        // listener.
        this.withDrawStateListener = listener;

        // The bean is serialised to JSON and Base64-encoded. DEFAULT mode adds line breaks and '='
        // padding, and URL encoding then escapes them, for example a trailing newline becomes %0A.
        String base64 = Base64.encodeToString(JSONUtils.toJSON(bean).getBytes(), Base64.DEFAULT);
        String encodeBase64 = "";
        try {
            // UTF-8 is always supported, so the catch is a formality; if it were hit, encodeBase64
            // would stay empty and the link would carry no payload.
            encodeBase64 = URLEncoder.encode(base64, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The encoded payload is appended as the last path segment of the fixed deep link.
        String urlStr = "aiclkdp://nsdk_innerlink/com.iclicash.advlib.ui.front.InciteADActivity//application%2fjavaxapi/" + encodeBase64;

        // Started from the given activity. Completion is reported back asynchronously through the
        // receiver, not through a result here.
        activity.startActivity(ADBrowser.getAiclkDpIntent(activity, urlStr));


    }

    /**
     * Returns true only if the activity is non-null, not finishing, not restricted and, where the
     * platform can tell, not destroyed.
     */
    public boolean checkActivityExist(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isRestricted()) {
            return false;
        }

        // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1). On older devices this
        // check is skipped and a destroyed activity can still pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                if (activity.isDestroyed()) {
                    return false;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

        return true;
    }

    /**
     * SDK内通用广告通用统计事件，用于后台统计
     *
     * @param eventCategory 事件类型
     * @param eventAction   事件行为
     * @param adLoadlabel   业务slot id
     * @param contentName   事件内容(自定义表述字段)
     */
    public static void reportGCSDKADEvent(String eventCategory, String eventAction, String adLoadlabel, String contentName) {
        // A fresh map is built for each event, so all events share the "NAGame/Sdk" name and
        // differ only by category, action and these two labels.
        HashMap<String, String> label = new HashMap<>();
        label.put("slot_id", adLoadlabel);//业务slot id
        label.put("slot_msg", contentName);//运行消息记录
        EventUtils.trackEventImmediate("NAGame/Sdk", eventCategory, eventAction, label);
    }
}
