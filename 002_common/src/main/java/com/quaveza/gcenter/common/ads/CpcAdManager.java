/*
 * Fronts an optional ad implementation that is loaded by reflection the first time get() is
 * called. Every public method checks isAdSupport and either forwards to that IAdManager or reports
 * failure through the caller's callback (a failure string, code -100, or onFail), so callers do
 * not need to test for support first. init passes app IDs from GCConfigManager to the
 * implementation. The small-withdraw flow builds a bean from JSON held by GCmsConfigManager plus
 * the app label.
 */
package com.quaveza.gcenter.common.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.platform.log.LogUtils;
import com.quaveza.gcenter.base.ads.IAdManager;
import com.quaveza.gcenter.base.interfaces.IBase1CallBack;
import com.quaveza.gcenter.common.manager.GCConfigManager;
import com.quaveza.gcenter.common.manager.GCmsConfigManager;
import com.quaveza.gcenter.sdk.ads.bean.SmallAmoutWithDrawBean;
import com.quaveza.gcenter.sdk.ads.options.SmallAmountWithDrawOption;
import com.quaveza.gcenter.sdk.interfaces.IAdBannerCallBack;
import com.quaveza.gcenter.sdk.interfaces.IAdRewardVideoCallBack;
import com.quaveza.gcenter.sdk.interfaces.IWithDrawStateListener;

/**
 * cpc广告
 */
public class CpcAdManager {

    /**
     * Written only by the constructor. It stays null whenever loading failed, and isAdSupport
     * reads it.
     */
    private static IAdManager adManager = null;


    private CpcAdManager() {
        try {
            //广告实现类按名加载，缺失时视为不支持
            String clsName = "com.quaveza.gcenter.ads.GCAdManagerWrapper";
            Class<?> clz = Class.forName(clsName);
            // Any Exception is caught, including a missing class, a failed instantiation, or a
            // class that is not an IAdManager (ClassCastException). Each of these leaves adManager
            // null.
            adManager = (IAdManager) clz.newInstance();
        } catch (Exception e) {
            System.out.println("cpc ad not support");
        }
    }


    /**
     * Inner is initialized only when get() first touches it, and JVM class initialization runs the
     * constructor once.
     */
    private static class Inner {
        private static CpcAdManager instance = new CpcAdManager();
    }

    public static CpcAdManager get() {
        return Inner.instance;
    }

    public boolean isAdSupport() {
        return adManager != null;
    }

    public void init(Application application) {
        if (isAdSupport()) {
            //初始化需要把appid传入
            Bundle extra = new Bundle();
            extra.putString("gdt_appid", GCConfigManager.getGdtAppId());
            extra.putString("cjs_appid", GCConfigManager.getCjsAppId());
            extra.putString("ks_appid", GCConfigManager.getKsAppId());
            extra.putString("appname", GCConfigManager.getAppNameEn());
            adManager.init(application, extra);
        }
    }

    public void showRewardAd(Activity activity, String adSlotId, Bundle extra, IAdRewardVideoCallBack adVideoCallBack) {
        LogUtils.i("GCenterSdkLog", "showRewardVideoAd");
        if (isAdSupport()) {
            // The caller's slot ID is forwarded together with the second slot ID read from
            // GCmsConfigManager.
            adManager.showRewardVideoAd(activity, adSlotId, GCmsConfigManager.get().getAdGdtSlotId(), extra, adVideoCallBack);
        } else {
            if (adVideoCallBack != null) {
                adVideoCallBack.onAdLoadFailure("广告加载器空异常");
            }
        }
    }

    public void showBannerAd(ViewGroup container, String slotId, String gdtId, Bundle extra, IAdBannerCallBack bannerCallBack) {
        if (isAdSupport()) {
            adManager.loadBannerAd(container, slotId,gdtId,extra, bannerCallBack);
        } else {
            if (bannerCallBack != null) {
                bannerCallBack.onAdLoadFailure("广告加载器空异常");
            }
        }
    }

    public void loadSplashAd(String adSlotId, String gdtSlotId, Bundle extra, IBase1CallBack<String> splashCallBack) {
        if (isAdSupport()) {
            adManager.loadSplashAd(adSlotId, gdtSlotId,extra, splashCallBack);
        } else {
            if (splashCallBack != null) {
                // Code -100 with a message marks the unsupported case for splash callers.
                splashCallBack.onCallBack(-100, "广告加载器空异常");
            }
        }
    }

    public void showSplashAd(ViewGroup container, IBase1CallBack<String> splashCallBack) {
        if (isAdSupport()) {
            adManager.showSplashAd(container, splashCallBack);
        } else {
            if (splashCallBack != null) {
                splashCallBack.onCallBack(-100, "广告加载器空异常");
            }
        }
    }

    public void showSmallAmountWithDraw(final Activity activity, SmallAmountWithDrawOption smallAmountWithDrawOption, IWithDrawStateListener withDrawStateListener) {
        String index = "null";
        if (smallAmountWithDrawOption != null) {
            index = smallAmountWithDrawOption.index;
        }
        // The channel joins config values with dots. A missing option makes index the literal
        // "null", and an index of "3" ends the channel in ".xetx_3".
        String channel = "gmc." + GCConfigManager.getConfig().APP_PLATFORM + "." + GCmsConfigManager.get().getAdCategory() + "." + GCConfigManager.getAppId() + ".xetx." + GCConfigManager.getConfig().GAME_SOURCE + ".xetx_" + index;
        gotoSmallAmountWithDraw(activity, channel, withDrawStateListener);
    }

    public void showSmallAmountWithDraw(final Activity activity, IWithDrawStateListener withDrawStateListener) {
        LogUtils.i("GCenterSdkLog", "showSmallAmountWithDraw");
        // An empty channel means the bean's channel is never set, because of the isEmpty check in
        // gotoSmallAmountWithDraw.
        gotoSmallAmountWithDraw(activity, "", withDrawStateListener);
    }

    private void gotoSmallAmountWithDraw(final Activity activity, String channel, IWithDrawStateListener withDrawStateListener) {
        if (isAdSupport()) {
            try {
                // The config is a JSON string. Its "tips" member is itself read as a string and
                // parsed again for each tip field.
                String config = GCmsConfigManager.get().getExtraAdSlotId("small_amount_withdraw");
                SmallAmoutWithDrawBean drawBean = new SmallAmoutWithDrawBean();
                String appName = getAppName(activity.getApplicationContext());
                drawBean.setAdslotid(JSONUtils.getString(config, "adslotid"));
                drawBean.setPkgname(appName);
                drawBean.setHoldUnfinishedTask(JSONUtils.getInt(config, "holdUnfinishedTask"));
                drawBean.setUnlimitedReq(JSONUtils.getInt(config, "unlimitedReq"));
                if (!TextUtils.isEmpty(channel)) {
                    drawBean.setChannel(channel);
                }
                String tips = JSONUtils.getString(config, "tips");
                SmallAmoutWithDrawBean.TipsBean tipsBean = new SmallAmoutWithDrawBean.TipsBean();
                tipsBean.setPkgname(appName);
                tipsBean.setActive_name(JSONUtils.getString(tips, "active_name"));
                tipsBean.setActive_name2(JSONUtils.getString(tips, "active_name2"));
                tipsBean.setTitle_tip(JSONUtils.getString(tips, "title_tip"));
                tipsBean.setPlay_tip(JSONUtils.getString(tips, "play_tip"));
                tipsBean.setInstall_tip(JSONUtils.getString(tips, "install_tip"));
                tipsBean.setDownload_tip(JSONUtils.getString(tips, "download_tip"));
                tipsBean.setActiveRuleContent(JSONUtils.getString(tips, "activeRuleContent"));
                drawBean.setTips(tipsBean);
                adManager.showSmallAmountWithDraw(activity, drawBean, withDrawStateListener);
            } catch (Exception ex) {
                ex.printStackTrace();
                if (withDrawStateListener != null) {
                    withDrawStateListener.onFail();
                }
            }
        } else {
            if (withDrawStateListener != null) {
                withDrawStateListener.onFail();
            }
        }
    }

    public void initScreenLockAd(Application application) {
        if (isAdSupport()) {
            Bundle bundle = new Bundle();
            // The raw config string is passed through unparsed.
            bundle.putString("keep_live_enable", GCmsConfigManager.get().getExtraAdSlotId("keep_live_enable"));
            adManager.initScreenLockAd(application, bundle);
        }
    }

    private String getAppName(Context context) {
        String appName = "";
        try {
            //取应用的label作为名称
            PackageManager packageMgr = context.getPackageManager();
            PackageInfo packageInfo = packageMgr.getPackageInfo(context.getPackageName(), 0);
            // labelRes is 0 when the label is not a string resource. getString then throws, and
            // the empty name is returned.
            int labelRes = packageInfo.applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return appName;
    }
}
