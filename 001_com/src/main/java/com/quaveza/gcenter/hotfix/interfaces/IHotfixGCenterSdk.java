package com.quaveza.gcenter.hotfix.interfaces;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.quaveza.gcenter.base.interfaces.IActivityProxy;
import com.quaveza.gcenter.sdk.GCParams;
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

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 壳与热更组件之间的接口：壳(GCenterSDK)把所有调用转发给热更包中的实现(GCenterSDKWrapper)。
 */
public interface IHotfixGCenterSdk {

    /**
     * GameApplication calls this from attachBaseContext after super, before applicationInit.
     */
    void appAttachBaseContext(Context context);

    void appConfigurationChanged(Configuration newConfig);

    /**
     * GameApplication calls this from onCreate with its getGCParams() result, after
     * appAttachBaseContext.
     */
    void applicationInit(Application application, GCParams gcParams);

    /**
     * gcCallBack receives the states listed in IGCCallBack.
     */
    void init(Activity activity, IGCCallBack gcCallBack);

    void login();

    void testLogin();

    void forceLogin(Activity activity, String type);

    void openPersonalPage();

    void authWithdraw(Activity activity, int authMode, int isTest, IAuthCallback callback);

    void openWithDrawPage();

    void openFeedBackPage();

    void logout();

    void exitGame();

    void closeApp();

    /**
     * Without extra; the overload below takes an extra JSONObject as well.
     */
    void showRewardVideoAd(Activity activity, RewardVideoOption gcRewardVideoOption, IAdRewardVideoCallBack callBack);

    void showRewardVideoAd(Activity activity, RewardVideoOption gcRewardVideoOption, JSONObject extra, IAdRewardVideoCallBack callBack);

    void aliPayAuth(Activity activity, IAliPayAuthCallBack callBack);

    /**
     * data.amount is in fen; the result comes through IPayCallBack with state 0 for paid.
     */
    void pay(Activity activity, GCPayInfo data, IPayCallBack callBack);

    /**
     * Adds the isMiniPayTestMode flag to the overload above.
     */
    void pay(Activity activity, GCPayInfo data, boolean isMiniPayTestMode, IPayCallBack callBack);

    IActivityProxy getSplashActivityProxy();

    void callLoginPage(Activity activity);

    void showTeenagerProtect();

    void reportInfo(GCReportInfo reportInfo);

    /**
     * shareChannelGcId is NonNull; the result arrives in IShareCallBack with the GCShareObj
     * target.
     */
    void share(Activity activity, GCShareObj obj, @NonNull String shareChannelGcId, IShareCallBack callBack);

    /**
     * Shares by image and link address instead of a GCShareObj.
     */
    void share(Activity activity, String imgUrl, String shareUrl, HashMap<String, String> ext, IShareCallBack callBack);

    void requestLocation(Activity activity, ILocationCallback callBack);

    void showSplashAd(Activity activity, IGCViewStateListener gcViewListener);

    void hideSplashAd();

    void openWebPage(Activity activity, WebPageOption webPageOption);

    void openQrGame(String gameId);

    void showLotDialogAd(Activity activity);

    void reportWlxConsumed();

    String getShellVersionName();

    String getDtu();

    int getChannelId();

    String getTUid();

    String getTk();

    String getSource();

    String getPlatform();

    String getChannelName();

    String getHotfixJarMarket();

    /**
     * Sets both versions together; read back through the two getters below.
     */
    void setGameHotFixedVersion(String resourceVersion, String frameVersion);

    String getGameFrameVersion();

    String getGameResourceVersion();

    /**
     * These lifecycle methods have the same names and arguments as the Activity callbacks.
     */
    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onRestart();

    void onBackPressed();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onSaveInstanceState(Bundle outState);

    void onConfigurationChanged(Configuration newConfig);

    void onDestroy();

    /**
     * Both arrays are NonNull, as in Activity.onRequestPermissionsResult.
     */
    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    String getAppNameEn();

    String getMarket();

    void updateGConfigValue(String key, String value);

    void faceVerify(Activity activity, HashMap<String, String> extra, IVerifyCallback verifyCallback);

    /**
     * Pair each register with an unregister on the same listener object.
     */
    void registerVerifyStateListener(IVerifyStateListener gcVerifyStateListener);

    void unregisterVerifyStateListener(IVerifyStateListener gcVerifyStateListener);

    int getVerifyState();

    /**
     * The overload below also takes a SmallAmountWithDrawOption; its index ends the task channel.
     */
    void showSmallAmountWithdrawAd(Activity activity, IWithDrawStateListener withDrawStateListener);

    void showSmallAmountWithdrawAd(Activity activity, SmallAmountWithDrawOption smallAmountWithDrawOption, IWithDrawStateListener withDrawStateListener);

    int getSdkVersionCode();

    String getSdkVersionName();

    String getAppId();

    String getUmAppKey();

    String getBugLyAppId();
}
