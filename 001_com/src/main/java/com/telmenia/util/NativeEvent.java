/*
 * Defines the string names used as event types and the integer result codes that go with them.
 * QTTAdUtil.SendMsg posts a name together with CODE_SUCCESS or CODE_FAILED. The part before the
 * dot groups related names, such as ad, app, push, update or recorder.
 */
package com.telmenia.util;

/**
 * 提供 Native 与 JS 的统一事件定义
 */
public class NativeEvent {
    // native 发送到 js 的事件
    public static final String EVENT_AD_BANNERSHOWED = "ad.bannerShowed";
    /**
     * The banner names follow the same loaded, showed, clicked and closed pattern as the
     * interstitial, native express and native groups below.
     */
    public static final String EVENT_AD_BANNERLOADED = "ad.bannerLoaded";
    public static final String EVENT_AD_BANNERCLICKED = "ad.bannerClicked";
    public static final String EVENT_AD_BANNERCLOSED = "ad.bannerClosed";

    /**
     * QTTAdUtil sends these as follows. Loaded goes out with CODE_SUCCESS or CODE_FAILED. Showed
     * and closed follow the SDK callbacks. A completed ad sends rewarded and then playEnd. A
     * playback error sends playEnd with CODE_FAILED.
     */
    public static final String EVENT_AD_VIDEOSHOWED = "ad.videoShowed";
    public static final String EVENT_AD_VIDEOLOADED = "ad.videoLoaded";
    public static final String EVENT_AD_VIDEOCLOSED = "ad.videoClosed";
    public static final String EVENT_AD_VIDEOCLICKED = "ad.videoClicked";
    public static final String EVENT_AD_VIDEOPLAYEND = "ad.videoPlayEnd";
    public static final String EVENT_AD_VIDEOREWARDED = "ad.videoRewarded";

    /**
     * The interstitial names have no sender in the ad methods shown, because the interstitial
     * calls in AdUtil have empty bodies.
     */
    public static final String EVENT_AD_INTERSTITIALLOADED = "ad.interstitialLoaded";
    public static final String EVENT_AD_INTERSTITIALSHOWED = "ad.interstitialShowed";
    public static final String EVENT_AD_INTERSTITIALCLOSED = "ad.interstitialClosed";
    public static final String EVENT_AD_INTERSTITIALCLICKED = "ad.interstitialClicked";

    /**
     * Native express and native are separate groups with their own names, so a listener must
     * subscribe to each one it wants.
     */
    public static final String EVENT_AD_NATIVEEXPRESSLOADED = "ad.nativeExpressLoaded";
    public static final String EVENT_AD_NATIVEEXPRESSSHOWED = "ad.nativeExpressShowed";
    public static final String EVENT_AD_NATIVEEXPRESSCLOSED = "ad.nativeExpressClosed";
    public static final String EVENT_AD_NATIVEEXPRESSCLICKED = "ad.nativeExpressClicked";

    public static final String EVENT_AD_NATIVELOADED = "ad.nativeLoaded";
    public static final String EVENT_AD_NATIVESHOWED = "ad.nativeShowed";
    public static final String EVENT_AD_NATIVECLOSED = "ad.nativeClosed";
    public static final String EVENT_AD_NATIVECLICKED = "ad.nativeClicked";
    /**
     * The share and invite results use the on. prefix, just as the network status name below does.
     */
    public static final String EVENT_APP_GOTOSOCIALCENTER = "app.socialCenter";
    public static final String EVENT_SHARE_RESULT = "on.share_result";
    public static final String EVENT_QQ_INVITE_RESULT = "on.qq_invite_result";
    public static final String EVENT_WX_INVITE_RESULT = "on.wx_invite_result";

    public static final String PUSH_GET_WEIGHTED_TAGS = "push.get_weighted_tags";//获取带权重的标签
    public static final String PUSH_ADD_WEIGHTED_TAGS = "push.add_weighted_tags";//添加带权重的标签
    public static final String PUSH_DELETE_WEIGHTED_TAGS = "push.delete_weighted_tags";//删除带权重的标签
    public static final String PUSH_GET_TAGS = "push.get_tags";//获取普通标签
    public static final String PUSH_ADD_TAGS = "push.add_tags";//添加普通标签
    public static final String PUSH_DELETE_TAGS = "push.delete_tags";//删除普通标签
    public static final String PUSH_SET_ALIAS = "push.set_alias";//设置别名
    public static final String PUSH_DELETE_ALIAS = "push.delete_alias";//删除别名
    public static final String PUSH_ADD_ALIAS = "push.add_alias";//添加别名

    /**
     * Screen-recording start and finish names, the finish one also covering upload completion.
     */
    public static final String RECORD_START_EVENT = "recorder.recordStart"; //录屏开始
    public static final String RECORD_FINISH_EVENT = "recorder.recordFinish"; //录屏结束/视频上传完成

    /**
     * Authorization, account switch, payment-account binding, exit and scene-entry names all share
     * the app. prefix.
     */
    public static final String EVENT_APP_AUTHORIZE_FINISHED = "app.authorizeFinished"; // 授权事件完成
    public static final String EVENT_APP_AUTHORIZE_SWITCHACCOUNT_FINISHED = "app.authorizeSwitchAccountFinished"; // 登录事件切换成功
    public static final String EVENT_APP_AUTHORIZE_EXIT = "app.authorizeExit"; //授权事件退出
    public static final String EVENT_APP_CASH_BIND = "app.cashBind";  //绑定支付宝账号返回
    public static final String EVENT_APP_EXIT = "app.exit";  //游戏内点击退出返回
    public static final String EVENT_APP_ENTER_SCENE = "app.enterScene";   //进入场景返回
    public static final String EVENT_UPDATE_UMENG = "app.update_umeng";  //UM登录返回
    public static final String EVENT_NETWORK_STATUS = "on.network_status";


    //APK 下载事件
    public static final String EVENT_UPDATE_RESPONDEINFO = "update.respondeInfo";
    public static final String EVENT_UPDATE_DOWNLOAD_START = "update.downloadStart";
    public static final String EVENT_UPDATE_DOWNLOAD_PAUSE = "update.downloadPause";
    public static final String EVENT_UPDATE_DOWNLOAD_UPDATE_PROGRESS = "update.downloadUpdateProgress";
    public static final String EVENT_UPDATE_DOWNLOAD_FINISHED = "update.downloadFinished";
    public static final String EVENT_UPDATE_DOWNLOAD_FAIL = "update.downloadFail";
    public static final String EVENT_UPDATE_NOT = "update.not";

    /**
     * The value is spelled "uplaodHead", and a receiver must match that exact string.
     */
    public static final String EVENT_UPLOADHEAD = "profile.uplaodHead";//用户信息提交


    /**
     * SendMsg appends the message text only when the code is not CODE_SUCCESS, so payloads with
     * CODE_FAILED or CODE_CANCEL carry it and success payloads do not.
     */
    public static final int CODE_SUCCESS = 200;//成功
    public static final int CODE_FAILED = 500;//失败
    public static final int CODE_CANCEL = 201;//取消
}
