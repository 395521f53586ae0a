/*
 * Serves as the host app's single entry point to a game-center SDK whose real logic is loaded at
 * runtime and called through a delegate. The constructor registers service providers,
 * appAttachBaseContext sets up data tracking and hands a shell config to LoadRemote, and the
 * shell's initSdkSuccessful callback fills in the hotfixGCenterSdk delegate and the
 * iProviderHelper. Nearly every public method then forwards to hotfixGCenterSdk. Identity getters
 * prefer iProviderHelper and fall back to values copied from GCParams in applicationInit. Callers
 * must therefore run appAttachBaseContext before applicationInit, and applicationInit before the
 * other calls.
 */
package com.quaveza.gcenter.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norvarel.bridge.IBridgeProvider;
import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.service.QKServiceManager;
import com.norvarel.open.manager.JFIdentifierManager;
import com.norvarel.open.webcache.IH5CacheProvider;
import com.norvarel.platform.datatracker.DataTracker;
import com.norvarel.platform.datatracker.IDataTrackerProvider;
import com.norvarel.qu.open.provider.BridgeProvider;
import com.norvarel.qu.open.provider.QWebViewProvider;
import com.norvarel.qu.open.web.qruntime.IQWebProvider;
import com.quaveza.gcenter.GcBridge;
import com.quaveza.gcenter.GcShellConfig;
import com.quaveza.gcenter.base.interfaces.IActivityProxy;
import com.quaveza.gcenter.base.utils.EventUtils;
import com.quaveza.gcenter.hotfix.interfaces.DefaultProviderHelper;
import com.quaveza.gcenter.hotfix.interfaces.IHotfixGCenterSdk;
import com.quaveza.gcenter.hotfix.interfaces.IProviderHelper;
import com.quaveza.gcenter.hotfix.provider.DataTrackerProvider;
import com.quaveza.gcenter.hotfix.provider.WebCacheProvider;
import com.quaveza.gcenter.sdk.ads.options.RewardVideoOption;
import com.quaveza.gcenter.sdk.ads.options.SmallAmountWithDrawOption;
import com.quaveza.gcenter.sdk.entities.GCPayInfo;
import com.quaveza.gcenter.sdk.entities.GCReportInfo;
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
import com.quaveza.gcenter.source_loader.QR;
import com.quaveza.gcenter.update.LoadRemote;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements the same interface as its delegate, so each interface call reaches the loaded
 * implementation with the same arguments.
 */
public class GCenterSDK implements IHotfixGCenterSdk {
    public static final String MAI_DIAN_TOPIC = "log_qtt_gamecenter_gapp";
    public static final String MAI_DIAN_URL = "http://logserver.example";
    /**
     * App的英文名称
     */
    private String appNameEn = "";

    /**
     * 用于区分应用的ID
     */
    private String appId = "";

    /**
     * Holds the GCParams value from applicationInit; getClientId returns it only while
     * iProviderHelper is null.
     */
    private String clientId = "";

    /**
     * 组件中的马甲标识
     */
    private String nativeId = "";

    /**
     * Fallback account id for getAccountId, set in applicationInit and replaced in effect once
     * iProviderHelper exists.
     */
    private String accountId = "";

    /**
     * Fallback version id for getVersionId, following the same rule as the other copied GCParams
     * fields.
     */
    private String versionId = "";
    /**
     * Stays null until initSdkSuccessful assigns a GcBridge proxy; the getters test it to choose
     * between the helper and the local fields.
     */
    private IProviderHelper iProviderHelper;

    /**
     * Target of nearly every forwarding call; assigned only in initSdkSuccessful, and most methods
     * dereference it without a null check.
     */
    private IHotfixGCenterSdk hotfixGCenterSdk;


    /**
     * Runs once, when Inner is first loaded, so the providers are registered before any other code
     * on this instance runs.
     */
    private GCenterSDK() {
        initQKServiceManager();//先注册了服务
    }

    /**
     * Data tracking is set up before the shell loads, and the forwarding call on the last line
     * needs hotfixGCenterSdk to have been set by initSdkSuccessful during initHotfixShell.
     */
    @Override
    public void appAttachBaseContext(Context context) {
        initDataTracker(context);
        initHotfixShell(context);
        this.hotfixGCenterSdk.appAttachBaseContext(context);

    }

    @Override
    public void appConfigurationChanged(Configuration newConfig) {
        // Forwards without a null check, so it needs the delegate to be loaded already.
        this.hotfixGCenterSdk.appConfigurationChanged(newConfig);
    }

    /**
     * Reads hotfixGCenterSdk directly, so it depends on appAttachBaseContext having run first and
     * the delegate having been loaded.
     */
    @Override
    public void applicationInit(Application application, GCParams gcParams) {

        // Identifier setup and QR run before the application context is stored and before the
        // delegate's own applicationInit sees the params.
        initOAid(application);
        QR.init(application);
        App.setApplicationContext(application);
        // Copies the GCParams fields into the local fallbacks, which the getters use until
        // iProviderHelper is set.
        appNameEn = gcParams.getAppNameEn();

        appId = gcParams.getAppId();
        clientId = gcParams.getClientId();
        nativeId = gcParams.getNativeId();
        accountId = gcParams.getAccountId();
        versionId = gcParams.getVersionId();

        // The delegate is initialised before the shell params are built, because the app id for
        // the shell comes from the delegate.
        this.hotfixGCenterSdk.applicationInit(application, gcParams);

        GcShellConfig.ShellParams shellParams = new GcShellConfig.ShellParams();
        // Uses the delegate's app id, not the local appId field, together with the fixed market
        // from getMarket.
        shellParams.setAppId(hotfixGCenterSdk.getAppId());
        shellParams.setMarket(getMarket());
        LoadRemote.fetchRemoteJar(shellParams);//启动热更
    }

    /**
     * Sets up device identifiers through JFIdentifierManager with the application context.
     */
    private static void initOAid(Context context) {
        JFIdentifierManager.getInstance().initIdentifier(context);
    }

    /**
     * Connects DataTracker to a DataTrackerProvider instance; this runs at attach time, before the
     * remote code is loaded.
     */
    private static void initDataTracker(Context context) {
        DataTracker.init(context, new DataTrackerProvider());
    }

    /**
     * This method and the forwarding methods after it pass arguments unchanged to hotfixGCenterSdk
     * and return its result, with no local checks or state.
     */
    @Override
    public void init(Activity activity, IGCCallBack gcCallBack) {
        hotfixGCenterSdk.init(activity, gcCallBack);
    }

    @Override
    public void login() {
        hotfixGCenterSdk.login();
    }

    @Override
    public void testLogin() {
        hotfixGCenterSdk.testLogin();
    }

    @Override
    public void forceLogin(Activity activity, String type) {
        hotfixGCenterSdk.forceLogin(activity, type);
    }

    @Override
    public void openPersonalPage() {
        hotfixGCenterSdk.openPersonalPage();
    }

    @Override
    public void authWithdraw(Activity activity, int authMode, int isTest, IAuthCallback callback) {
        hotfixGCenterSdk.authWithdraw(activity, authMode, isTest, callback);
    }

    @Override
    public void openWithDrawPage() {
        hotfixGCenterSdk.openWithDrawPage();
    }


    @Override
    public void openFeedBackPage() {
        hotfixGCenterSdk.openFeedBackPage();
    }

    @Override
    public void logout() {
        hotfixGCenterSdk.logout();
    }

    @Override
    public void exitGame() {
        hotfixGCenterSdk.exitGame();
    }

    @Override
    public void closeApp() {
        hotfixGCenterSdk.closeApp();
    }

    /**
     * 调用激励视频
     *
     * @param activity
     * @param gcRewardVideoOption 普通模式时的参数
     * @param callBack
     */
    @Override
    public void showRewardVideoAd(Activity activity, RewardVideoOption gcRewardVideoOption, IAdRewardVideoCallBack callBack) {
        hotfixGCenterSdk.showRewardVideoAd(activity, gcRewardVideoOption, callBack);
    }

    /**
     * Same as the overload above, but also forwards an extra JSON object to the delegate.
     */
    @Override
    public void showRewardVideoAd(Activity activity, RewardVideoOption gcRewardVideoOption, JSONObject extra, IAdRewardVideoCallBack callBack) {
        hotfixGCenterSdk.showRewardVideoAd(activity, gcRewardVideoOption, extra, callBack);
    }


    @Override
    public void aliPayAuth(Activity activity, IAliPayAuthCallBack callBack) {
        hotfixGCenterSdk.aliPayAuth(activity, callBack);
    }

    @Override
    public void pay(Activity activity, GCPayInfo data, IPayCallBack callBack) {
        hotfixGCenterSdk.pay(activity, data, callBack);
    }

    /**
     * Same payment call, but with a flag for mini-pay test mode.
     */
    @Override
    public void pay(Activity activity, GCPayInfo data, boolean isMiniPayTestMode, IPayCallBack callBack) {
        hotfixGCenterSdk.pay(activity, data, isMiniPayTestMode, callBack);

    }

    @Override
    public IActivityProxy getSplashActivityProxy() {
        return hotfixGCenterSdk.getSplashActivityProxy();
    }

    /**
     * 调用登录界面
     *
     * @param activity
     */
    @Override
    public void callLoginPage(Activity activity) {
        hotfixGCenterSdk.callLoginPage(activity);
    }

    @Override
    public void showTeenagerProtect() {
        hotfixGCenterSdk.showTeenagerProtect();
    }

    @Override
    public void reportInfo(GCReportInfo reportInfo) {
        hotfixGCenterSdk.reportInfo(reportInfo);
    }

    @Override
    public void share(Activity activity, GCShareObj obj, @NonNull String shareChannelGcId, IShareCallBack callBack) {
        hotfixGCenterSdk.share(activity, obj, shareChannelGcId, callBack);
    }

    @Override
    public void share(Activity activity, String imgUrl, String shareUrl, HashMap<String, String> ext, IShareCallBack callBack) {
        hotfixGCenterSdk.share(activity, imgUrl, shareUrl, ext, callBack);
    }

    @Override
    public void requestLocation(Activity activity, ILocationCallback callBack) {
        hotfixGCenterSdk.requestLocation(activity, callBack);
    }

    @Override
    public void showSplashAd(Activity activity, final IGCViewStateListener gcViewListener) {
        hotfixGCenterSdk.showSplashAd(activity, gcViewListener);
    }

    @Override
    public void hideSplashAd() {
        hotfixGCenterSdk.hideSplashAd();
    }

    /**
     * 打开外部Web页面
     *
     * @param activity
     * @param webPageOption
     */
    @Override
    public void openWebPage(Activity activity, WebPageOption webPageOption) {
        hotfixGCenterSdk.openWebPage(activity, webPageOption);
    }

    /**
     * 打开APP控制的快游戏游戏
     *
     * @param gameId
     */
    @Override
    public void openQrGame(String gameId) {
        hotfixGCenterSdk.openQrGame(gameId);
    }

    @Override
    public void showLotDialogAd(Activity activity) {
        hotfixGCenterSdk.showLotDialogAd(activity);
    }

    @Override
    public void reportWlxConsumed() {
        hotfixGCenterSdk.reportWlxConsumed();
    }

    /**
     * Returns 0 while no delegate is loaded, so callers can detect that the hot-fix code is
     * absent.
     */
    public int getHotFixJarVCode() {
        if (hotfixGCenterSdk != null) {
            return hotfixGCenterSdk.getSdkVersionCode();
        } else {
            return 0;
        }
    }

    /**
     * Returns "0" before loading; the shell reads this through getRunningSdkVersion, so the shell
     * may query it before a delegate exists.
     */
    public String getHotFixJarVName() {
        if (hotfixGCenterSdk != null) {
            return hotfixGCenterSdk.getSdkVersionName();
        } else {
            return "0";
        }
    }

    /**
     * No null check here, so the shell's getShellVersion callback reaches the delegate and needs
     * it to be loaded.
     */
    @Override
    public String getShellVersionName() {
        return hotfixGCenterSdk.getShellVersionName();
    }


    @Override
    public String getDtu() {
        return hotfixGCenterSdk.getDtu();
    }

    @Override
    public int getChannelId() {
        return hotfixGCenterSdk.getChannelId();
    }

    @Override
    public String getTUid() {
        return hotfixGCenterSdk.getTUid();
    }

    @Override
    public String getTk() {
        return hotfixGCenterSdk.getTk();
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either value from the delegate produces the
     * fixed fallback; the delegate getter is called up to twice.
     */
    @Override
    public String getSource() {
        return TextUtils.isEmpty(hotfixGCenterSdk.getSource()) ? "287001" : hotfixGCenterSdk.getSource();
    }

    /**
     * Same fallback rule as getSource: a null or empty platform from the delegate becomes "gapp".
     */
    @Override
    public String getPlatform() {
        return TextUtils.isEmpty(hotfixGCenterSdk.getPlatform()) ? "gapp" : hotfixGCenterSdk.getPlatform();
    }

    @Override
    public String getChannelName() {
        return hotfixGCenterSdk.getChannelName();
    }

    @Override
    public String getHotfixJarMarket() {
        return hotfixGCenterSdk.getHotfixJarMarket();
    }

    @Override
    public void setGameHotFixedVersion(String resourceVersion, String frameVersion) {
        hotfixGCenterSdk.setGameHotFixedVersion(resourceVersion, frameVersion);
    }

    /**
     * Returns "" instead of throwing when called before the delegate is loaded.
     */
    @Override
    public String getGameFrameVersion() {
        if (hotfixGCenterSdk == null)
            return "";
        return hotfixGCenterSdk.getGameFrameVersion();
    }

    /**
     * Same guard as getGameFrameVersion.
     */
    @Override
    public String getGameResourceVersion() {
        if (hotfixGCenterSdk == null)
            return "";
        return hotfixGCenterSdk.getGameResourceVersion();
    }

    /**
     * The host activity is expected to forward each of its lifecycle callbacks here; each one
     * passes straight to the delegate.
     */
    @Override
    public void onStart() {
        hotfixGCenterSdk.onStart();
    }

    @Override
    public void onResume() {
        hotfixGCenterSdk.onResume();
    }

    @Override
    public void onPause() {
        hotfixGCenterSdk.onPause();
    }

    @Override
    public void onStop() {
        hotfixGCenterSdk.onStop();
    }

    @Override
    public void onRestart() {
        hotfixGCenterSdk.onRestart();
    }


    @Override
    public void onBackPressed() {
        hotfixGCenterSdk.onBackPressed();
    }

    @Override
    public void onNewIntent(Intent intent) {
        hotfixGCenterSdk.onNewIntent(intent);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        hotfixGCenterSdk.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        hotfixGCenterSdk.onSaveInstanceState(outState);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        hotfixGCenterSdk.onConfigurationChanged(newConfig);
    }


    @Override
    public void onDestroy() {
        hotfixGCenterSdk.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        hotfixGCenterSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Example: if applicationInit stored "c1" and no helper is loaded yet, this returns "c1"; once
     * initSdkSuccessful runs, it returns whatever the helper supplies.
     */
    public String getClientId() {
        if (iProviderHelper == null)
            return clientId;
        else {
            return iProviderHelper.getClientId();
        }
    }

    /**
     * Same preference order as getClientId, with nativeId as the fallback.
     */
    public String getNativeId() {
        if (iProviderHelper == null)
            return nativeId;
        else {
            return iProviderHelper.getNativeId();
        }
    }

    /**
     * Helper first, then the accountId copied in applicationInit, or "" if neither is set.
     */
    public String getAccountId() {
        if (iProviderHelper == null)
            return accountId;
        else {
            return iProviderHelper.getAccountId();
        }
    }

    /**
     * Helper first, then the versionId from GCParams.
     */
    public String getVersionId() {
        if (iProviderHelper == null)
            return versionId;
        else {
            return iProviderHelper.getVersionId();
        }
    }

    /**
     * Helper first, then appNameEn from GCParams.
     */
    @Override
    public String getAppNameEn() {
        if (iProviderHelper == null)
            return appNameEn;
        else {
            return iProviderHelper.getAppNameEn();
        }
    }

    /**
     * A fixed market value; applicationInit passes it to the shell params for the remote fetch.
     */
    @Override
    public String getMarket() {
        return "qtt";
    }

    /**
     * 更新组件库中的相关配置数据
     */
    @Override
    public void updateGConfigValue(String key, String value) {
        if (hotfixGCenterSdk != null) {
            hotfixGCenterSdk.updateGConfigValue(key, value);
        }
    }

    /**
     * Forwards face verification and the extra map; the outcome arrives through verifyCallback.
     */
    @Override
    public void faceVerify(Activity activity, HashMap<String, String> extra, final IVerifyCallback verifyCallback) {
        hotfixGCenterSdk.faceVerify(activity, extra, verifyCallback);
    }

    /**
     * Register and unregister go straight to the delegate, so listener bookkeeping lives there.
     */
    @Override
    public void registerVerifyStateListener(IVerifyStateListener gcVerifyStateListener) {
        hotfixGCenterSdk.registerVerifyStateListener(gcVerifyStateListener);
    }

    @Override
    public void unregisterVerifyStateListener(IVerifyStateListener gcVerifyStateListener) {
        hotfixGCenterSdk.unregisterVerifyStateListener(gcVerifyStateListener);
    }

    @Override
    public int getVerifyState() {
        return hotfixGCenterSdk.getVerifyState();
    }


    @Override
    public void showSmallAmountWithdrawAd(Activity activity, IWithDrawStateListener withDrawStateListener) {
        hotfixGCenterSdk.showSmallAmountWithdrawAd(activity, withDrawStateListener);
    }

    /**
     * Overload that also forwards a withdraw option object.
     */
    @Override
    public void showSmallAmountWithdrawAd(Activity activity, SmallAmountWithDrawOption smallAmountWithDrawOption, IWithDrawStateListener withDrawStateListener) {
        hotfixGCenterSdk.showSmallAmountWithdrawAd(activity, smallAmountWithDrawOption, withDrawStateListener);
    }

    /**
     * The built-in version code of this class, separate from the loaded jar's code from
     * getHotFixJarVCode.
     */
    @Override
    public int getSdkVersionCode() {
        return 30101000;
    }

    /**
     * The built-in version name, separate from getHotFixJarVName.
     */
    @Override
    public String getSdkVersionName() {
        return "3.1.1.000";
    }

    /**
     * When no helper is loaded, each call builds a new DefaultProviderHelper that is not stored,
     * so callers get a fresh object every time.
     */
    public IProviderHelper getIProviderHelper() {
        if (iProviderHelper != null)
            return iProviderHelper;
        else
            return new DefaultProviderHelper();
    }

    /**
     * Helper first, then the appId copied from GCParams.
     */
    @Override
    public String getAppId() {
        if (iProviderHelper == null)
            return appId;
        else {
            return iProviderHelper.getAppId();
        }
    }

    /**
     * Returns "" while no helper is loaded; there is no local token field to fall back on.
     */
    public String getToken() {
        if (iProviderHelper != null)
            return iProviderHelper.getToken();
        else {
            return "";
        }
    }

    /**
     * Same as getToken: "" until the helper exists.
     */
    public String getGToken() {
        if (iProviderHelper != null)
            return iProviderHelper.getGToken();
        else {
            return "";
        }
    }

    @Override
    public String getUmAppKey() {
        return hotfixGCenterSdk.getUmAppKey();
    }

    @Override
    public String getBugLyAppId() {
        return hotfixGCenterSdk.getBugLyAppId();
    }

    /**
     * The holder idiom: the JVM creates Inner's instance on first access and guards class
     * initialisation, so exactly one GCenterSDK is built.
     */
    public static GCenterSDK getInstance() {
        return Inner.instance;
    }


    private static class Inner {
        private static GCenterSDK instance = new GCenterSDK();
    }

    /**
     * Registers each provider under its interface's fully qualified name, so lookups through
     * QKServiceManager by interface name find these implementations.
     */
    private void initQKServiceManager() {
        QKServiceManager.add(IDataTrackerProvider.class.getName(), DataTrackerProvider.class, true);
        QKServiceManager.add(IBridgeProvider.class.getName(), BridgeProvider.class, true);
        QKServiceManager.add(IQWebProvider.class.getName(), QWebViewProvider.class, true);

        QKServiceManager.add(IH5CacheProvider.class.getName(), WebCacheProvider.class, true);

    }

    /**
     * Builds the shell config that names the classes to load and gives the shell callbacks for
     * reading versions, tracking events and announcing a successful load.
     */
    private void initHotfixShell(Context context) {
        HashMap<Class, String> props = new HashMap<>();
        // Maps each interface to the name of the class the shell should create for it; GcBridge
        // later returns proxies keyed by the same interfaces.
        props.put(IHotfixGCenterSdk.class, "com.quaveza.gcenter.common.GCenterSDKWrapper");
        props.put(IProviderHelper.class, "com.quaveza.gcenter.common.GCConfigProvider");

        GcShellConfig gcShellConfig = new GcShellConfig();
        gcShellConfig.setBridgeClassMap(props);
        // The anonymous callback reads and writes this singleton's fields, so the shell's calls
        // act on the shared instance.
        gcShellConfig.setConfigCallback(new GcShellConfig.ConfigCallback() {

            @Override
            public String getRunningSdkVersion() {
                // Before loading this yields "0" through getHotFixJarVName's null check.
                return getHotFixJarVName();
            }

            @Override
            public void trackEvent(String eventId, String eventName, String eventResult, HashMap params) {
                EventUtils.trackEvent(eventId, eventName, eventResult, params);
            }

            @Override
            public String getShellVersion() {
                // Calls getShellVersionName, which has no null check, so it needs hotfixGCenterSdk
                // to be set already.
                return getShellVersionName();
            }

            @Override
            public String getSdkMarket() {
                return getHotfixJarMarket();
            }

            @Override
            public void initSdkSuccessful() {
                // Both fields are set only here; after this, forwarding calls reach the loaded
                // code and the identity getters switch from the local fields to the helper.
                hotfixGCenterSdk = GcBridge.ins().callProxyObj(IHotfixGCenterSdk.class);
                iProviderHelper = GcBridge.ins().callProxyObj(IProviderHelper.class);
            }

        });
        // Passes the config to LoadRemote; any hotfixGCenterSdk call after this in
        // appAttachBaseContext depends on initSdkSuccessful having run by then.
        LoadRemote.init(context, gcShellConfig);
    }

}
