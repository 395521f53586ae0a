package com.quaveza.gcenter.common;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alipay.face.api.ZIMCallback;
import com.alipay.face.api.ZIMFacade;
import com.alipay.face.api.ZIMFacadeBuilder;
import com.alipay.face.api.ZIMResponse;
import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.norvarel.framework.core.service.QKServiceManager;
import com.norvarel.platform.log.LogUtils;
import com.quaveza.gcenter.base.activity.ProxyActivityManager;
import com.quaveza.gcenter.base.interfaces.IActivityProxy;
import com.quaveza.gcenter.base.interfaces.IBase1CallBack;
import com.quaveza.gcenter.base.push.IPushHelper;
import com.quaveza.gcenter.base.utils.EventUtils;
import com.quaveza.gcenter.base.utils.GCSdkTools;
import com.quaveza.gcenter.base.utils.GCThreadUtils;
import com.quaveza.gcenter.common.activity.GCSplashActivityProxy;
import com.quaveza.gcenter.common.activity.GCWebActivityProxy;
import com.quaveza.gcenter.common.ads.CpcAdManager;
import com.quaveza.gcenter.common.manager.GCConfigManager;
import com.quaveza.gcenter.common.manager.GCPlatformCallBack;
import com.quaveza.gcenter.common.manager.GCServerApi;
import com.quaveza.gcenter.common.manager.GCShareManager;
import com.quaveza.gcenter.common.manager.GCTeenagerManager;
import com.quaveza.gcenter.common.manager.GCUserInfoManager;
import com.quaveza.gcenter.common.manager.GCmsConfigManager;
import com.quaveza.gcenter.common.utils.GCViewTools;
import com.quaveza.gcenter.common.view.GCenterDialog;
import com.quaveza.gcenter.hotfix.interfaces.IHotfixGCenterSdk;
import com.quaveza.gcenter.sdk.GCParams;
import com.quaveza.gcenter.sdk.ads.options.RewardVideoOption;
import com.quaveza.gcenter.sdk.ads.options.SmallAmountWithDrawOption;
import com.quaveza.gcenter.sdk.entities.GCPayInfo;
import com.quaveza.gcenter.sdk.entities.GCReportInfo;
import com.quaveza.gcenter.sdk.entities.GCUserInfo;
import com.quaveza.gcenter.sdk.interfaces.IAdRewardVideoCallBack;
import com.quaveza.gcenter.sdk.interfaces.IAliPayAuthCallBack;
import com.quaveza.gcenter.sdk.interfaces.IAuthCallback;
import com.quaveza.gcenter.sdk.interfaces.IGCCallBack;
import com.quaveza.gcenter.sdk.interfaces.IGCViewStateListener;
import com.quaveza.gcenter.sdk.interfaces.ILocationCallback;
import com.quaveza.gcenter.sdk.interfaces.IPayCallBack;
import com.quaveza.gcenter.sdk.interfaces.IShareCallBack;
import com.quaveza.gcenter.sdk.interfaces.IVerifyCallback;
import com.quaveza.gcenter.sdk.interfaces.IVerifyStateListener;
import com.quaveza.gcenter.sdk.interfaces.IWithDrawStateListener;
import com.quaveza.gcenter.sdk.model.WebPageOption;
import com.quaveza.gcenter.sdk.share.GCShareObj;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 热更组件中的 SDK 实现：壳(GCenterSDK)把每个调用转发到这里。
 */
public class GCenterSDKWrapper implements IHotfixGCenterSdk {

    private static final String TAG = "GCenterSdkLog";
    private static final String EVENT_ID = "NAGame/Sdk";

    /**
     * States passed to IGCCallBack. STATE_NOT_INIT is what login, logout, pay, auth and face
     * verify report when called before a successful init.
     */
    public static final int STATE_NOT_INIT = -2000;
    public static final int STATE_INIT_SUCCESS = 1000;
    public static final int STATE_INIT_FAIL = 1001;
    public static final int STATE_LOGIN_SUCCESS = 3000;
    public static final int STATE_LOGIN_FAIL = 3001;
    public static final int STATE_LOGOUT_SUCCESS = 4000;
    public static final int STATE_LOGOUT_FAIL = 4001;
    public static final int STATE_EXIT_CONFIRM = 5000;
    public static final int STATE_EXIT_CANCEL = 5001;

    /** 未登录 */
    public static final int STATE_NOT_LOGIN = -1;
    /** 参数错误 */
    public static final int STATE_BAD_PARAMS = -2;

    /** 实人认证状态：0 未认证，1 认证中，2 已通过，3 未通过 */
    public static final int VERIFY_NONE = 0;
    public static final int VERIFY_RUNNING = 1;
    public static final int VERIFY_PASSED = 2;
    public static final int VERIFY_FAILED = 3;

    /**
     * The same code is checked in onRequestPermissionsResult; unless the host forwards that result
     * here, a pending requestLocation is never answered.
     */
    public static final int REQUEST_CODE_LOCATION = 0x6C02;
    private static final long CONFIG_WAIT_MILLIS = 3000L;
    /**
     * A live location request still unanswered after 10 000 ms fails with code 4.
     */
    private static final long LOCATION_TIMEOUT_MILLIS = 10000L;

    /**
     * Held weakly so a finished activity is not kept alive; every use must allow for null.
     */
    private WeakReference<Activity> activityRef;
    private IGCCallBack gcCallBack;
    /**
     * Set only by init; while false, login, logout, pay, auth and face verify return
     * STATE_NOT_INIT.
     */
    private boolean isInit;
    /**
     * 每次登录加一；只有最近一次登录的结果回调给游戏，较早的结果丢弃
     */
    private int loginSeq;

    private final ArrayList<IVerifyStateListener> verifyStateListeners = new ArrayList<>();
    /**
     * Written under the verifyStateListeners lock, together with the listener snapshot.
     */
    private int verifyState = VERIFY_NONE;

    /**
     * The container of the current splash. Callbacks compare against it, so results for a replaced
     * or removed splash are ignored.
     */
    private FrameLayout splashContainer;
    private IGCViewStateListener splashListener;

    private WeakReference<Activity> locationActivityRef;
    /**
     * Held only between requestPermissions and its result. A second request made before the result
     * arrives replaces the stored callback.
     */
    private ILocationCallback pendingLocationCallBack;

    /**
     * 0 means no foreground period is being timed; onPause reports only when it is set.
     */
    private long resumeTime;

    @Override
    public void appAttachBaseContext(Context context) {
        LogUtils.i(TAG, "appAttachBaseContext sdk " + getSdkVersionName());
    }

    @Override
    public void appConfigurationChanged(Configuration newConfig) {
        LogUtils.i(TAG, "appConfigurationChanged orientation:" + newConfig.orientation);
    }

    @Override
    public void applicationInit(Application application, GCParams gcParams) {
        LogUtils.i(TAG, "applicationInit");
        GCConfigManager.init(application, gcParams);
        // 广告的app id、广告位来自服务端配置，先取配置再初始化广告
        GCmsConfigManager.get().load(application, CONFIG_WAIT_MILLIS);
        CpcAdManager.get().init(application);
        CpcAdManager.get().initScreenLockAd(application);
        IPushHelper pushHelper = getPushHelper();
        if (pushHelper != null) {
            pushHelper.setReceiver();
            pushHelper.initQkPush(application, application.getApplicationInfo().icon);
        }
        track("gcenter_sdk", "application_init", null);
    }

    @Override
    public void init(Activity activity, IGCCallBack gcCallBack) {
        // The callback is stored even when init fails, so later calls can report STATE_NOT_INIT to
        // it.
        this.gcCallBack = gcCallBack;
        if (activity == null || GCConfigManager.getParams() == null) {
            // applicationInit 未执行(或没有 activity)时无法登录
            isInit = false;
            if (gcCallBack != null) {
                gcCallBack.initCallBack(STATE_INIT_FAIL, activity == null ? "activity为空" : "SDK未在Application中初始化");
            }
            return;
        }
        keepActivity(activity);
        IPushHelper pushHelper = getPushHelper();
        if (pushHelper != null) {
            pushHelper.launchQkPush(activity);
        }
        isInit = true;
        track("gcenter_sdk", "init", null);
        if (gcCallBack != null) {
            gcCallBack.initCallBack(STATE_INIT_SUCCESS, "初始化成功");
        }
        // Init ends with an automatic login, whose result arrives through loginCallBack after
        // initCallBack.
        login();
    }

    private void keepActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
        // The teenager and platform managers are re-initialized for each activity kept, including
        // the one passed to forceLogin.
        GCTeenagerManager.get().init(activity);
        GCPlatformCallBack.get().init(activity);
    }

    private Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    @Override
    public void login() {
        if (!checkInitForLogin()) {
            return;
        }
        // 每次都向服务端登录，服务端可拒绝(如账号被冻结)
        doLogin("gapp");
    }

    @Override
    public void testLogin() {
        if (!checkInitForLogin()) {
            return;
        }
        GCUserInfoManager.get().clear();
        doLogin("test");
    }

    @Override
    public void forceLogin(Activity activity, String type) {
        // A new activity is taken only after init; before init the call just reports
        // STATE_NOT_INIT.
        if (activity != null && isInit) {
            keepActivity(activity);
        }
        if (!checkInitForLogin()) {
            return;
        }
        // Clearing before the request means no earlier user is visible while the forced login
        // runs.
        GCUserInfoManager.get().clear();
        doLogin(TextUtils.isEmpty(type) ? "gapp" : type);
    }

    @Override
    public void callLoginPage(Activity activity) {
        forceLogin(activity, "gapp");
    }

    private boolean checkInitForLogin() {
        if (!isInit) {
            LogUtils.i(TAG, "login before init");
            if (gcCallBack != null) {
                gcCallBack.loginCallBack(STATE_NOT_INIT, "SDK未初始化", null);
            }
            return false;
        }
        return true;
    }

    private void doLogin(final String type) {
        final int seq = ++loginSeq;
        track("gcenter_login", "start", map("type", type));
        GCUserInfoManager.get().login(type, new IBase1CallBack<String>() {
            @Override
            public void onCallBack(int result, String msg) {
                // Example: login A takes seq 1 and login B takes seq 2; when A's result arrives
                // after B started, 1 != 2 and it is dropped without a callback.
                if (seq != loginSeq) {
                    LogUtils.i(TAG, "drop stale login result " + type);
                    return;
                }
                if (result == 0) {
                    // The user is stored before the game callback, so getters called inside
                    // loginCallBack already see the new login.
                    GCUserInfoManager.get().setUser(GCUserInfoManager.parseUser(msg));
                    GCUserInfo user = GCUserInfoManager.get().getUserInfo();
                    track("gcenter_login", "success", map("type", type));
                    IPushHelper pushHelper = getPushHelper();
                    if (pushHelper != null && GCConfigManager.getContext() != null) {
                        pushHelper.setAlias(GCConfigManager.getContext(), user.uid);
                    }
                    if (gcCallBack != null) {
                        gcCallBack.loginCallBack(STATE_LOGIN_SUCCESS, user.ticket, user);
                    }
                    GCPlatformCallBack.get().onLoginSuccess();
                } else {
                    // 登录被拒绝或失败后不再保留之前的用户
                    GCUserInfoManager.get().clear();
                    HashMap<String, String> extra = map("type", type);
                    extra.put("error_info", result + " " + msg);
                    track("gcenter_login", "failure", extra);
                    if (gcCallBack != null) {
                        gcCallBack.loginCallBack(STATE_LOGIN_FAIL, msg, null);
                    }
                }
            }
        });
    }

    @Override
    public void logout() {
        if (!isInit) {
            if (gcCallBack != null) {
                gcCallBack.logoutCallBack(STATE_NOT_INIT, "SDK未初始化");
            }
            return;
        }
        GCUserInfoManager.get().logout(new IBase1CallBack<String>() {
            @Override
            public void onCallBack(int result, String msg) {
                track("gcenter_logout", result == 0 ? "success" : "failure", null);
                if (gcCallBack != null) {
                    if (result == 0) {
                        gcCallBack.logoutCallBack(STATE_LOGOUT_SUCCESS, "登出成功");
                    } else {
                        gcCallBack.logoutCallBack(STATE_LOGOUT_FAIL, msg);
                    }
                }
            }
        });
    }

    /**
     * 退出确认框：确认后回调 5000 并关闭应用，取消回调 5001。
     */
    @Override
    public void exitGame() {
        final Activity activity = getActivity();
        // With no usable activity the dialog cannot be shown, so exit is treated as confirmed at
        // once.
        if (!GCViewTools.checkActivityExist(activity)) {
            if (gcCallBack != null) {
                gcCallBack.exitCallBack(STATE_EXIT_CONFIRM, "退出游戏");
            }
            closeApp();
            return;
        }
        // A shared flag for the inner listeners. Confirm sets it so the dismiss listener reports
        // 5001 only when confirm was not pressed.
        final boolean[] confirmed = new boolean[1];
        GCenterDialog dialog = new GCenterDialog.Builder(activity)
                .setMessage("确定要退出游戏吗？")
                .setConfirmBtnText("退出")
                .setCancelBtnVisible(true)
                .setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmed[0] = true;
                        if (gcCallBack != null) {
                            gcCallBack.exitCallBack(STATE_EXIT_CONFIRM, "退出游戏");
                        }
                        closeApp();
                    }
                })
                .setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        if (!confirmed[0] && gcCallBack != null) {
                            gcCallBack.exitCallBack(STATE_EXIT_CANCEL, "取消退出");
                        }
                    }
                })
                .build();
        GCViewTools.showDialog(dialog);
    }

    /**
     * 关闭游戏的页面并结束进程
     */
    @Override
    public void closeApp() {
        track("gcenter_sdk", "close_app", null);
        Activity activity = getActivity();
        if (activity != null) {
            activity.finishAffinity();
        }
        // The process is killed even when no activity is kept.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onBackPressed() {
        // Back always opens the exit dialog; the game gets 5000 or 5001 through exitCallBack.
        exitGame();
    }

    // ---------------------------------------------------------------- 广告

    @Override
    public void showRewardVideoAd(Activity activity, RewardVideoOption gcRewardVideoOption, IAdRewardVideoCallBack callBack) {
        showRewardVideoAd(activity, gcRewardVideoOption, null, callBack);
    }

    /**
     * 广告位按 index 取 reward_video_slot_id_{index}，没有时取 reward_video_slot_id；extra 的键值随广告请求带上。
     */
    @Override
    public void showRewardVideoAd(Activity activity, RewardVideoOption gcRewardVideoOption, JSONObject extra, IAdRewardVideoCallBack callBack) {
        // Example: index "2" looks up reward_video_slot_id_2 first. A null option or index looks
        // up "reward_video_slot_id_", and unless that key exists the plain reward_video_slot_id is
        // used.
        String index = gcRewardVideoOption == null || gcRewardVideoOption.index == null ? "" : gcRewardVideoOption.index;
        String slotId = GCmsConfigManager.get().getValue("reward_video_slot_id_" + index,
                GCmsConfigManager.get().getValue("reward_video_slot_id", ""));
        Bundle bundle = new Bundle();
        if (extra != null) {
            Iterator<String> keys = extra.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                bundle.putString(key, extra.optString(key));
            }
        }
        // Set after the extra entries, so an extra "index" or "uid" key is overwritten.
        bundle.putString("index", index);
        bundle.putString("uid", GCUserInfoManager.get().getUid());
        CpcAdManager.get().showRewardAd(activity, slotId, bundle, callBack);
    }

    /**
     * 开屏广告：在 activity 的内容上加一层容器，加载成功后展示在其中；展示与隐藏告诉 gcViewListener。
     */
    @Override
    public void showSplashAd(final Activity activity, final IGCViewStateListener gcViewListener) {
        if (!GCViewTools.checkActivityExist(activity)) {
            if (gcViewListener != null) {
                gcViewListener.hide(null, "activity不可用");
            }
            return;
        }
        // An earlier splash is taken down first without a hide call to its listener, so only one
        // container exists at a time.
        removeSplashContainer();
        final FrameLayout container = new FrameLayout(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        splashContainer = container;
        splashListener = gcViewListener;
        Bundle extra = new Bundle();
        extra.putString("uid", GCUserInfoManager.get().getUid());
        CpcAdManager.get().loadSplashAd(GCmsConfigManager.get().getValue("splash_slot_id", ""),
                GCmsConfigManager.get().getValue("gdt_splash_slot_id", ""), extra, new IBase1CallBack<String>() {
                    @Override
                    public void onCallBack(final int result, final String msg) {
                        // Handled on the UI thread because it touches views and the listener.
                        GCThreadUtils.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onSplashLoaded(container, result, msg);
                            }
                        });
                    }
                });
    }

    private void onSplashLoaded(final FrameLayout container, int result, String msg) {
        // A newer showSplashAd or a hide has replaced this container; its late result is ignored.
        if (container != splashContainer) {
            return;
        }
        // Load results: 0 means loading started, 1 means loaded, anything else is a failure that
        // hides the splash.
        if (result == 0) {
            // 开始加载
            return;
        }
        if (result != 1) {
            LogUtils.i(TAG, "splash load failed:" + result + " " + msg);
            hideSplash(msg);
            return;
        }
        CpcAdManager.get().showSplashAd(container, new IBase1CallBack<String>() {
            @Override
            public void onCallBack(final int code, final String showMsg) {
                GCThreadUtils.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (container != splashContainer) {
                            return;
                        }
                        // Show codes: 1 tells the listener the splash is shown, 2 hides it; other
                        // codes change nothing.
                        if (code == 1) {
                            if (splashListener != null) {
                                splashListener.show(container, showMsg);
                            }
                        } else if (code == 2) {
                            hideSplash(showMsg);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void hideSplashAd() {
        hideSplash("hide");
    }

    private void hideSplash(String msg) {
        // Captured before removal clears the fields, so the listener still gets its container.
        FrameLayout container = splashContainer;
        IGCViewStateListener listener = splashListener;
        removeSplashContainer();
        if (listener != null) {
            listener.hide(container, msg);
        }
    }

    private void removeSplashContainer() {
        if (splashContainer != null && splashContainer.getParent() instanceof ViewGroup) {
            ((ViewGroup) splashContainer.getParent()).removeView(splashContainer);
        }
        splashContainer = null;
        splashListener = null;
    }

    @Override
    public void showSmallAmountWithdrawAd(Activity activity, IWithDrawStateListener withDrawStateListener) {
        CpcAdManager.get().showSmallAmountWithDraw(activity, withDrawStateListener);
    }

    @Override
    public void showSmallAmountWithdrawAd(Activity activity, SmallAmountWithDrawOption smallAmountWithDrawOption, IWithDrawStateListener withDrawStateListener) {
        CpcAdManager.get().showSmallAmountWithDraw(activity, smallAmountWithDrawOption, withDrawStateListener);
    }

    /**
     * 抽奖弹窗广告：同一个激励任务页，渠道以 xetx_lot_dialog 结尾，完成与失败只做上报。
     */
    @Override
    public void showLotDialogAd(Activity activity) {
        SmallAmountWithDrawOption option = new SmallAmountWithDrawOption();
        option.index = "lot_dialog";
        CpcAdManager.get().showSmallAmountWithDraw(activity, option, new IWithDrawStateListener() {
            @Override
            public void onComplete() {
                track("gcenter_lot_dialog_ad", "complete", null);
            }

            @Override
            public void onFail() {
                track("gcenter_lot_dialog_ad", "fail", null);
            }
        });
    }

    // ---------------------------------------------------------------- 支付与授权

    @Override
    public void pay(Activity activity, GCPayInfo data, IPayCallBack callBack) {
        pay(activity, data, false, callBack);
    }

    /**
     * 通过支付宝收银台支付；支付宝结果 9000 为已支付(0)，其它结果原样作为 state 返回(如 6001)。
     */
    @Override
    public void pay(final Activity activity, final GCPayInfo data, final boolean isMiniPayTestMode, final IPayCallBack callBack) {
        if (!isInit) {
            payResult(callBack, STATE_NOT_INIT, "SDK未初始化");
            return;
        }
        if (!GCUserInfoManager.get().isLogin()) {
            payResult(callBack, STATE_NOT_LOGIN, "未登录");
            return;
        }
        // Checked before any Alipay call. An order needs an id and a positive amount; for example,
        // amount 0 returns -2.
        if (data == null || TextUtils.isEmpty(data.orderId) || data.amount <= 0) {
            payResult(callBack, STATE_BAD_PARAMS, "订单信息错误");
            return;
        }
        // Fields are joined as key=value pairs with '&' and no URL encoding; null goods id and
        // name become empty.
        final String orderInfo = "app_id=" + GCConfigManager.getAppId()
                + "&uid=" + GCUserInfoManager.get().getUid()
                + "&order_id=" + data.orderId
                + "&goods_id=" + (data.goodsId == null ? "" : data.goodsId)
                + "&subject=" + (data.goodsName == null ? "" : data.goodsName)
                + "&total_amount=" + data.amount
                + "&test=" + (isMiniPayTestMode ? 1 : 0);
        track("gcenter_pay", "start", map("order_id", data.orderId));
        // payV2 blocks until the cashier returns, so it runs on a background thread; payResult
        // moves the result to the UI thread.
        GCThreadUtils.get().runOnBackground(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                // A null result gives status "", which parseState turns into -1. Example: "9000"
                // gives 0, "6001" gives 6001.
                String status = result == null ? "" : result.get("resultStatus");
                HashMap<String, String> extra = map("order_id", data.orderId);
                extra.put("status", status);
                if ("9000".equals(status)) {
                    track("gcenter_pay", "success", extra);
                    payResult(callBack, 0, "支付成功");
                } else {
                    track("gcenter_pay", "failure", extra);
                    payResult(callBack, parseState(status), result == null ? "支付失败" : result.get("memo"));
                }
            }
        });
    }

    private void payResult(final IPayCallBack callBack, final int state, final String msg) {
        // Without a callback the payment still runs; only the report is skipped.
        if (callBack == null) {
            return;
        }
        GCThreadUtils.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callBack.payCallBack(state, msg);
            }
        });
    }

    @Override
    public void aliPayAuth(final Activity activity, final IAliPayAuthCallBack callBack) {
        String authInfo = "apiname=com.alipay.account.auth&app_id=" + GCConfigManager.getAppId()
                + "&uid=" + GCUserInfoManager.get().getUid() + "&scope=kuaijie";
        requestAuth(activity, authInfo, "gcenter_alipay_auth", new IBase1CallBack<String>() {
            @Override
            public void onCallBack(int result, String msg) {
                if (callBack != null) {
                    callBack.aliPayAuthCallBack(result, msg);
                }
            }
        });
    }

    /**
     * 提现授权，authMode 0 静默授权(auth_base)，其它为用户授权(auth_user)；isTest 为 1 时走沙箱。
     */
    @Override
    public void authWithdraw(Activity activity, int authMode, int isTest, final IAuthCallback callback) {
        String authInfo = "apiname=com.alipay.account.auth&app_id=" + GCConfigManager.getAppId()
                + "&uid=" + GCUserInfoManager.get().getUid()
                + "&scope=" + (authMode == 0 ? "auth_base" : "auth_user")
                + "&target=withdraw" + (isTest == 1 ? "&env=sandbox" : "");
        requestAuth(activity, authInfo, "gcenter_withdraw_auth", new IBase1CallBack<String>() {
            @Override
            public void onCallBack(int result, String msg) {
                if (callback != null) {
                    callback.authCallBack(result, msg);
                }
            }
        });
    }

    /**
     * 支付宝授权：结果 9000 且 result_code=200 时回调 (0, auth_code)，否则 (支付宝结果, 原因)。
     */
    private void requestAuth(final Activity activity, final String authInfo, final String event, final IBase1CallBack<String> callBack) {
        if (!isInit) {
            deliver(callBack, STATE_NOT_INIT, "SDK未初始化");
            return;
        }
        if (!GCUserInfoManager.get().isLogin()) {
            deliver(callBack, STATE_NOT_LOGIN, "未登录");
            return;
        }
        GCThreadUtils.get().runOnBackground(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new AuthTask(activity).authV2(authInfo, true);
                String status = result == null ? "" : result.get("resultStatus");
                String body = result == null || result.get("result") == null ? "" : result.get("result");
                // Both the status and result_code=200 in the result body are required; a 9000
                // status with another result_code counts as a failure.
                if ("9000".equals(status) && body.contains("result_code=200")) {
                    track(event, "success", null);
                    // valueOf gives "" when the body has no auth_code.
                    deliver(callBack, 0, valueOf(body, "auth_code"));
                } else {
                    track(event, "failure", map("status", status));
                    String memo = result == null ? null : result.get("memo");
                    deliver(callBack, parseState(status), TextUtils.isEmpty(memo) ? "授权失败" : memo);
                }
            }
        });
    }

    // ---------------------------------------------------------------- 分享、定位、实人认证

    @Override
    public void share(Activity activity, GCShareObj obj, @NonNull String shareChannelGcId, IShareCallBack callBack) {
        GCShareManager.getInstance().share(activity, obj, shareChannelGcId, callBack);
    }

    @Override
    public void share(Activity activity, String imgUrl, String shareUrl, HashMap<String, String> ext, IShareCallBack callBack) {
        GCShareManager.getInstance().share(activity, imgUrl, shareUrl, ext, callBack);
    }

    /**
     * 取设备位置：未授权时先申请定位权限；有最近位置直接返回，否则等一次定位(最多10秒)。
     */
    @Override
    public void requestLocation(Activity activity, ILocationCallback callBack) {
        if (activity == null) {
            if (callBack != null) {
                callBack.onLocationFailed(STATE_BAD_PARAMS, "activity为空");
            }
            return;
        }
        if (!hasLocationPermission(activity)) {
            // Runtime permission requests exist only from API 23; below that a missing permission
            // fails at once with 1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                locationActivityRef = new WeakReference<>(activity);
                pendingLocationCallBack = callBack;
                activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_LOCATION);
            } else if (callBack != null) {
                callBack.onLocationFailed(1, "未授予定位权限");
            }
            return;
        }
        locate(activity, callBack);
    }

    private static boolean hasLocationPermission(Context context) {
        // Either fine or coarse location permission is enough.
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressWarnings("MissingPermission")
    private void locate(Context context, final ILocationCallback callBack) {
        final LocationManager lm = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            if (callBack != null) {
                callBack.onLocationFailed(2, "定位服务不可用");
            }
            return;
        }
        try {
            Location best = null;
            // The newest last-known fix across the three providers is returned, however old it is.
            String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
            for (String provider : providers) {
                Location lastKnown = lm.getLastKnownLocation(provider);
                if (lastKnown != null && (best == null || lastKnown.getTime() > best.getTime())) {
                    best = lastKnown;
                }
            }
            if (best != null) {
                if (callBack != null) {
                    callBack.onLocationSuccess(best.getLatitude(), best.getLongitude());
                }
                return;
            }
            String provider = null;
            // Network is preferred for the live request, GPS only when network is off; passive
            // alone counts as unavailable.
            if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            }
            if (provider == null) {
                if (callBack != null) {
                    callBack.onLocationFailed(3, "定位服务未开启");
                }
                return;
            }
            // Success and timeout both run on the main thread. The flag lets whichever comes first
            // answer, and the other does nothing.
            final boolean[] done = new boolean[1];
            final LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Updates are removed on the first fix even when the timeout has already
                    // answered.
                    lm.removeUpdates(this);
                    if (!done[0]) {
                        done[0] = true;
                        if (callBack != null) {
                            callBack.onLocationSuccess(location.getLatitude(), location.getLongitude());
                        }
                    }
                }

                @Override
                public void onStatusChanged(String p, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String p) {
                }

                @Override
                public void onProviderDisabled(String p) {
                }
            };
            lm.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
            GCThreadUtils.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!done[0]) {
                        done[0] = true;
                        lm.removeUpdates(listener);
                        if (callBack != null) {
                            callBack.onLocationFailed(4, "定位超时");
                        }
                    }
                }
            }, LOCATION_TIMEOUT_MILLIS);
        } catch (SecurityException e) {
            if (callBack != null) {
                callBack.onLocationFailed(1, "未授予定位权限");
            }
        }
    }

    /**
     * 实人认证：向服务端申请认证单号后调起刷脸；认证状态变化告诉已注册的监听。
     */
    @Override
    public void faceVerify(final Activity activity, final HashMap<String, String> extra, final IVerifyCallback verifyCallback) {
        if (!isInit || !GCUserInfoManager.get().isLogin()) {
            if (verifyCallback != null) {
                verifyCallback.verifyCallBack(isInit ? STATE_NOT_LOGIN : STATE_NOT_INIT, isInit ? "未登录" : "SDK未初始化");
            }
            return;
        }
        // Only one verification at a time. A call made while one is running is rejected with -2
        // and leaves the state unchanged.
        if (verifyState == VERIFY_RUNNING) {
            if (verifyCallback != null) {
                verifyCallback.verifyCallBack(STATE_BAD_PARAMS, "认证进行中");
            }
            return;
        }
        setVerifyState(VERIFY_RUNNING);
        // The ticket is read on the calling thread, before the background request.
        final String ticket = GCUserInfoManager.get().getTicket();
        GCThreadUtils.get().runOnBackground(new Runnable() {
            @Override
            public void run() {
                String certifyId = null;
                String error;
                try {
                    HashMap<String, String> params = new HashMap<>();
                    if (extra != null) {
                        params.putAll(extra);
                    }
                    params.put("ticket", ticket);
                    params.put("meta_info", ZIMFacade.getMetaInfos(activity));
                    GCServerApi.Result result = GCServerApi.post("/face/init", params);
                    // An ok result without certify_id gives "", which is handled like a missing
                    // id.
                    certifyId = result.isOk() ? result.data.optString("certify_id", "") : null;
                    // The error text is used only when no id came back; after an ok result it
                    // reports the missing certify id.
                    error = result.isOk() ? "未获取到认证单号" : result.message;
                } catch (Exception e) {
                    error = "网络异常，请稍后重试";
                }
                final String id = certifyId;
                final String err = error;
                GCThreadUtils.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reports -1 and sets VERIFY_FAILED, which ends the running state.
                        if (TextUtils.isEmpty(id)) {
                            finishVerify(verifyCallback, -1, err);
                            return;
                        }
                        ZIMFacadeBuilder.create(activity).verify(id, true, new ZIMCallback() {
                            @Override
                            public boolean response(ZIMResponse response) {
                                if (response != null && response.code == ZIMFacade.ZIM_RESPONSE_SUCCESS) {
                                    finishVerify(verifyCallback, 0, "认证成功");
                                } else {
                                    finishVerify(verifyCallback, response == null ? -1 : response.code,
                                            response == null || TextUtils.isEmpty(response.msg) ? "认证失败" : response.msg);
                                }
                                return true;
                            }
                        });
                    }
                });
            }
        });
    }

    private void finishVerify(IVerifyCallback verifyCallback, int state, String msg) {
        // Any non-zero state, including -1 from the server step, counts as failed.
        setVerifyState(state == 0 ? VERIFY_PASSED : VERIFY_FAILED);
        track("gcenter_face_verify", state == 0 ? "success" : "failure", map("error_info", msg));
        if (verifyCallback != null) {
            verifyCallback.verifyCallBack(state, msg);
        }
    }

    private void setVerifyState(int state) {
        ArrayList<IVerifyStateListener> listeners;
        synchronized (verifyStateListeners) {
            verifyState = state;
            // Listeners are copied under the lock and called outside it, so a listener can
            // register or unregister during the call.
            listeners = new ArrayList<>(verifyStateListeners);
        }
        for (IVerifyStateListener listener : listeners) {
            listener.onVerifyStateChanged(state);
        }
    }

    @Override
    public void registerVerifyStateListener(IVerifyStateListener gcVerifyStateListener) {
        synchronized (verifyStateListeners) {
            // Null and duplicate listeners are ignored.
            if (gcVerifyStateListener != null && !verifyStateListeners.contains(gcVerifyStateListener)) {
                verifyStateListeners.add(gcVerifyStateListener);
            }
        }
    }

    @Override
    public void unregisterVerifyStateListener(IVerifyStateListener gcVerifyStateListener) {
        synchronized (verifyStateListeners) {
            verifyStateListeners.remove(gcVerifyStateListener);
        }
    }

    @Override
    public int getVerifyState() {
        synchronized (verifyStateListeners) {
            return verifyState;
        }
    }

    // ---------------------------------------------------------------- 页面

    @Override
    public void openWebPage(Activity activity, WebPageOption webPageOption) {
        if (activity == null || webPageOption == null || TextUtils.isEmpty(webPageOption.url)) {
            LogUtils.i(TAG, "openWebPage without activity or url");
            return;
        }
        ProxyActivityManager.get().startActivity(activity, new GCWebActivityProxy(webPageOption.url, webPageOption.title), new Bundle());
    }

    @Override
    public void openPersonalPage() {
        openConfigPage("personal_page_url", "个人中心");
    }

    @Override
    public void openWithDrawPage() {
        openConfigPage("withdraw_page_url", "提现");
    }

    @Override
    public void openFeedBackPage() {
        openConfigPage("feedback_page_url", "意见反馈");
    }

    /**
     * 页面地址来自服务端配置，带上应用与用户参数
     */
    private void openConfigPage(String key, String title) {
        Activity activity = getActivity();
        String url = GCmsConfigManager.get().getValue(key, "");
        if (activity == null || TextUtils.isEmpty(url)) {
            LogUtils.i(TAG, "page " + key + " unavailable");
            if (activity != null) {
                GCViewTools.toast(activity, "页面暂未开放");
            }
            return;
        }
        // appendQueryParameter encodes values; a url that already has these keys gets a second
        // copy.
        Uri uri = Uri.parse(url).buildUpon()
                .appendQueryParameter("app_id", GCConfigManager.getAppId())
                .appendQueryParameter("ticket", GCUserInfoManager.get().getTicket())
                .appendQueryParameter("platform", getPlatform())
                .build();
        WebPageOption option = new WebPageOption();
        option.url = uri.toString();
        option.title = title;
        openWebPage(activity, option);
    }

    /**
     * 以 deep link 打开宿主App中的快游戏，地址模板来自配置 qr_game_scheme
     */
    @Override
    public void openQrGame(String gameId) {
        // Falls back to the application context when no activity is kept, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        Context context = getActivity() != null ? getActivity() : GCConfigManager.getContext();
        if (context == null || TextUtils.isEmpty(gameId)) {
            LogUtils.i(TAG, "openQrGame without context or game id");
            return;
        }
        String scheme = GCmsConfigManager.get().getValue("qr_game_scheme", "qruntime://game/open");
        Uri uri = Uri.parse(scheme).buildUpon()
                .appendQueryParameter("game_id", gameId)
                .appendQueryParameter("source", GCConfigManager.getAppId())
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // With no app handling the scheme, startActivity throws; the user gets a toast instead of
        // a crash.
        try {
            context.startActivity(intent);
            track("gcenter_qr_game", "open", map("game_id", gameId));
        } catch (Exception e) {
            LogUtils.i(TAG, "openQrGame failed:" + e.getMessage());
            track("gcenter_qr_game", "failure", map("game_id", gameId));
            GCViewTools.toast(context, "无法打开游戏");
        }
    }

    @Override
    public void showTeenagerProtect() {
        Activity activity = getActivity();
        if (GCViewTools.checkActivityExist(activity)) {
            GCTeenagerManager.get().openTeenActivity(activity);
        }
    }

    @Override
    public IActivityProxy getSplashActivityProxy() {
        return new GCSplashActivityProxy();
    }

    // ---------------------------------------------------------------- 上报

    @Override
    public void reportInfo(GCReportInfo reportInfo) {
        if (reportInfo == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        if (reportInfo.extra != null) {
            params.putAll(reportInfo.extra);
        }
        // The fixed fields are put after extra, so they override extra keys of the same name; null
        // values become "".
        params.put("role_id", nonNull(reportInfo.roleId));
        params.put("role_name", nonNull(reportInfo.roleName));
        params.put("role_level", nonNull(reportInfo.roleLevel));
        params.put("server_id", nonNull(reportInfo.serverId));
        params.put("server_name", nonNull(reportInfo.serverName));
        params.put("uid", GCUserInfoManager.get().getUid());
        EventUtils.trackEvent(EVENT_ID, "gcenter_report_info", nonNull(reportInfo.eventType), params);
    }

    @Override
    public void reportWlxConsumed() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", GCUserInfoManager.get().getUid());
        params.put("app_id", GCConfigManager.getAppId());
        EventUtils.trackEventImmediate(EVENT_ID, "gcenter_wlx", "consumed", params);
    }

    // ---------------------------------------------------------------- 取值

    @Override
    public String getShellVersionName() {
        return BuildConfig.SHELL_VERSION;
    }

    @Override
    public String getDtu() {
        return GCConfigManager.getConfig().DTU;
    }

    @Override
    public int getChannelId() {
        // A missing or non-numeric CHANNEL_ID gives 0.
        try {
            return Integer.parseInt(GCConfigManager.getConfig().CHANNEL_ID);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public String getTUid() {
        return GCSdkTools.getTUid();
    }

    @Override
    public String getTk() {
        return GCUserInfoManager.get().getToken();
    }

    @Override
    public String getSource() {
        return GCConfigManager.getConfig().GAME_SOURCE;
    }

    @Override
    public String getPlatform() {
        return GCConfigManager.getConfig().APP_PLATFORM;
    }

    @Override
    public String getChannelName() {
        return GCConfigManager.getConfig().CHANNEL_NAME;
    }

    @Override
    public String getHotfixJarMarket() {
        return BuildConfig.MARKET;
    }

    @Override
    public void setGameHotFixedVersion(String resourceVersion, String frameVersion) {
        GCConfigManager.updateValue("GAME_RESOURCE_VERSION", resourceVersion);
        GCConfigManager.updateValue("GAME_FRAME_VERSION", frameVersion);
        HashMap<String, String> params = new HashMap<>();
        params.put("resource_version", nonNull(resourceVersion));
        params.put("frame_version", nonNull(frameVersion));
        EventUtils.trackEvent(EVENT_ID, "gcenter_game_version", "set", params);
    }

    @Override
    public String getGameFrameVersion() {
        return GCConfigManager.getConfig().GAME_FRAME_VERSION;
    }

    @Override
    public String getGameResourceVersion() {
        return GCConfigManager.getConfig().GAME_RESOURCE_VERSION;
    }

    @Override
    public String getAppNameEn() {
        return GCConfigManager.getAppNameEn();
    }

    @Override
    public String getMarket() {
        return BuildConfig.MARKET;
    }

    /**
     * 运行配置的键(APP_PLATFORM、GAME_SOURCE、DTU ...)改运行配置，其它键写入服务端配置表
     */
    @Override
    public void updateGConfigValue(String key, String value) {
        // An empty key that is not a run config key is dropped.
        if (!GCConfigManager.updateValue(key, value) && !TextUtils.isEmpty(key)) {
            GCmsConfigManager.get().putValue(key, value);
        }
    }

    @Override
    public int getSdkVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    @Override
    public String getSdkVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public String getAppId() {
        return GCConfigManager.getAppId();
    }

    @Override
    public String getUmAppKey() {
        return GCConfigManager.getUmAppKey();
    }

    @Override
    public String getBugLyAppId() {
        return GCConfigManager.getBugLyAppId();
    }

    // ---------------------------------------------------------------- 生命周期

    @Override
    public void onStart() {
        LogUtils.d(TAG, "onStart");
    }

    /**
     * 回到前台时，已登录的未成年用户重新检查防沉迷(宵禁、时长)
     */
    @Override
    public void onResume() {
        resumeTime = System.currentTimeMillis();
        GCUserInfoManager user = GCUserInfoManager.get();
        // Checked only once user info has loaded, so the teen flag is known.
        if (user.isLogin() && user.isInfoLoaded() && user.isTeen()) {
            GCPlatformCallBack.get().loadUserInfoAndShowTeenAlter();
        }
    }

    /**
     * 离开前台时上报本次在前台的时长
     */
    @Override
    public void onPause() {
        if (resumeTime > 0) {
            HashMap<String, String> params = new HashMap<>();
            // Example: resume at 10 000 ms and pause at 70 000 ms report a duration of 60000.
            params.put("duration", String.valueOf(System.currentTimeMillis() - resumeTime));
            params.put("uid", GCUserInfoManager.get().getUid());
            EventUtils.trackEvent(EVENT_ID, "gcenter_play", "foreground", params);
            // Reset so a second pause without a resume reports nothing.
            resumeTime = 0;
        }
    }

    @Override
    public void onStop() {
        LogUtils.d(TAG, "onStop");
    }

    @Override
    public void onRestart() {
        LogUtils.d(TAG, "onRestart");
    }

    @Override
    public void onNewIntent(Intent intent) {
        LogUtils.d(TAG, "onNewIntent " + intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtils.d(TAG, "onSaveInstanceState");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtils.d(TAG, "onConfigurationChanged " + newConfig.orientation);
    }

    /**
     * 游戏页面销毁：收起开屏广告，不再持有它
     */
    @Override
    public void onDestroy() {
        // The splash is removed without telling its listener.
        removeSplashContainer();
        activityRef = null;
    }

    /**
     * 定位权限的申请结果：授予后继续定位，否则回调失败
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE_LOCATION) {
            return;
        }
        ILocationCallback callBack = pendingLocationCallBack;
        Activity activity = locationActivityRef == null ? null : locationActivityRef.get();
        // Cleared before answering, so a request made from the callback starts fresh.
        pendingLocationCallBack = null;
        locationActivityRef = null;
        boolean granted = false;
        // Granted if any requested permission was granted, the same either-one rule as
        // hasLocationPermission. An empty result array counts as denied.
        for (int r : grantResults) {
            if (r == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            }
        }
        // If the activity has been collected, the request fails with 1 even when permission was
        // granted.
        if (granted && activity != null) {
            locate(activity, callBack);
        } else if (callBack != null) {
            callBack.onLocationFailed(1, "未授予定位权限");
        }
    }

    // ---------------------------------------------------------------- 工具

    private static IPushHelper getPushHelper() {
        try {
            // Push may be absent from the build; any Throwable, including linkage errors, means no
            // push.
            return QKServiceManager.get(IPushHelper.class);
        } catch (Throwable e) {
            LogUtils.i(TAG, "push not support:" + e.getMessage());
            return null;
        }
    }

    /**
     * No null check here; every caller passes an inner callback that checks the outer one.
     */
    private static void deliver(final IBase1CallBack<String> callBack, final int result, final String msg) {
        GCThreadUtils.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callBack.onCallBack(result, msg);
            }
        });
    }

    /**
     * A non-numeric, empty or null status gives -1.
     */
    private static int parseState(String status) {
        try {
            return Integer.parseInt(status);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * 从 "a=1&auth_code=xx&..." 中取值
     */
    private static String valueOf(String body, String key) {
        // Example: body "success=true&auth_code=\"abc\"&result_code=200" gives abc, with the
        // quotes stripped.
        for (String pair : body.split("&")) {
            if (pair.startsWith(key + "=")) {
                return pair.substring(key.length() + 1).replace("\"", "");
            }
        }
        return "";
    }

    private static HashMap<String, String> map(String key, String value) {
        HashMap<String, String> m = new HashMap<>();
        // A null value is stored as "".
        m.put(key, nonNull(value));
        return m;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static void track(String eventName, String eventResult, HashMap<String, String> params) {
        // Null params are sent as an empty map.
        EventUtils.trackEvent(EVENT_ID, eventName, eventResult, params == null ? new HashMap<String, String>() : params);
    }
}
