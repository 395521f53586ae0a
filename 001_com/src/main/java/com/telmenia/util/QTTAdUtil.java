/*
 * Connects the game to GCenterSDK for splash and rewarded video ads and reports what happens
 * through EventItem posts on EventBus. init stores the Activity and root layout in static fields
 * that later calls read, so it must run first. loadVideo moves to the UI thread through that
 * Activity and then asks the SDK to show a rewarded video. Each SDK callback goes through SendMsg,
 * which builds the payload from sdkParams plus, for codes other than success, the SDK's message.
 */
package com.telmenia.util;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.quaveza.gcenter.sdk.GCenterSDK;
import com.quaveza.gcenter.sdk.ads.options.RewardVideoOption;
import com.quaveza.gcenter.sdk.impl.AdRewardVideoCallBackAdapter;
import com.quaveza.gcenter.sdk.interfaces.IGCViewStateListener;
import com.ypy.eventbus.EventBus;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class QTTAdUtil {
    private static Activity context = null;
    private static FrameLayout mainView = null;
    private static RelativeLayout splashLayout;
    /**
     * Prefix for every event payload. loadAndShowVideo sets it to "mode##muted##productID", for
     * example "1##0##5", and it stays for later events, including those from loadVideo.
     */
    private static String sdkParams = "";
    public static void init(final Activity activity, FrameLayout frameLayout) {
        String pname = activity.getPackageName();
        Log.i(TAG, "init pname = "+pname);

        context = activity;
        mainView = frameLayout;
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
    }
    /**
     * Only logs sdkid; no SDK setup happens here.
     */
    public static void initSDk(final Application application, int sdkid) {
        Log.i(TAG, "initSDk"+sdkid);
    }

    public static void showVideo(final int productID,
                                 final int muted, final int origHeight, final String ext) {
    }
    /**
     * Payload example: with sdkParams "1##0##5", code 500 and msg "(x)", the payload is
     * "1##0##5##(x)". With CODE_SUCCESS the msg is dropped, leaving "1##0##5". If loadAndShowVideo
     * never ran, a failure payload starts with "##".
     */
    public static void SendMsg(String type, int code, String msg)
    {
        EventItem eventItem = new EventItem();
        String strparam = sdkParams;
        if (code != NativeEvent.CODE_SUCCESS&& msg!= null) {
            strparam += "##"+msg;
        }
        Log.d(TAG, strparam);
        eventItem.setInfo(type, code, strparam);
        EventBus.getDefault().post(eventItem);
    }

    public static void loadAndShowSplash(final int index, final String adgroup) {
        Log.d(TAG, "loadAndShowSplash "+adgroup);
        // Uses the stored Activity, which is null until init has run.
        GCenterSDK.getInstance().showSplashAd(context, new IGCViewStateListener() {
            @Override
            public void show(View view, String s) {

            }
            @Override
            public void hide(View view, String s) {

            }
        });

    }


    private static void removeSplashView()
    {
        if (splashLayout != null) {
            mainView.removeView(splashLayout);
            splashLayout = null;
        }
    }

    /**
     * sdkParams is set before the load, so even this load's events carry the new mode, muted and
     * productID.
     */
    public static void loadAndShowVideo(final int mode, final int muted,
                                        final int productID, final String ext) {
        sdkParams = mode+"##"+muted+"##"+productID;
        loadVideo(mode,ext, true);
    }

    public static void loadVideo(final int mode,final String ext, final boolean isneedshow) {
        // context must already be set by init, since both the UI-thread hop and the SDK call use
        // it.
        context.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                RewardVideoOption rewardVideoOption = new RewardVideoOption();
                // The SDK option takes the mode as a decimal string, so mode 3 becomes "3".
                rewardVideoOption.index = mode+"";
                GCenterSDK.getInstance().showRewardVideoAd(context, rewardVideoOption, new AdRewardVideoCallBackAdapter() {
                    @Override
                    public void onAdLoadStart() {
                        super.onAdLoadStart();
                    }

                    @Override
                    public void onAdLoadSuccess() {
                        super.onAdLoadSuccess();
                        SendMsg(NativeEvent.EVENT_AD_VIDEOLOADED, NativeEvent.CODE_SUCCESS, null);
                    }

                    @Override
                    public void onAdLoadFailure(String s) {
                        super.onAdLoadFailure(s);
                        // The SDK text is wrapped in parentheses, so "x" arrives as "##(x)" after
                        // the prefix.
                        QTTAdUtil.SendMsg(NativeEvent.EVENT_AD_VIDEOLOADED, NativeEvent.CODE_FAILED, "("+s+")");

                    }

                    @Override
                    public void onAdShow() {
                        super.onAdShow();
                        SendMsg(NativeEvent.EVENT_AD_VIDEOSHOWED, NativeEvent.CODE_SUCCESS, null);
                    }

                    @Override
                    public void onAdClose() {
                        super.onAdClose();
                        SendMsg(NativeEvent.EVENT_AD_VIDEOCLOSED, NativeEvent.CODE_SUCCESS, null);
                    }

                    @Override
                    public void onAdError(String s) {
                        super.onAdError(s);
                        // A playback error is reported as playEnd with CODE_FAILED, and its
                        // message is fixed text followed by the SDK text in parentheses.
                        SendMsg(NativeEvent.EVENT_AD_VIDEOPLAYEND, NativeEvent.CODE_FAILED,"播放失败"+"(" + s+")");

                    }

                    @Override
                    public void onAdComplete() {
                        super.onAdComplete();

                        // Rewarded is posted before playEnd, so subscribers see the reward before
                        // the end of play.
                        SendMsg(NativeEvent.EVENT_AD_VIDEOREWARDED, NativeEvent.CODE_SUCCESS,null);
                        SendMsg(NativeEvent.EVENT_AD_VIDEOPLAYEND, NativeEvent.CODE_SUCCESS,null);
                    }

                });
            }});
    }

    private static void showToast(String text) {

    }

    public static void clearAll(){

    }
    public static boolean clearVideo(String feid,int width){
        return true;
    }
    public static String TAG = "QTTAdUtil";
}
