package com.telmenia.util;

import android.app.Activity;
import android.util.Log;

import com.telmenia.pay.PayAgent;
import com.ypy.eventbus.EventBus;

/**
 * The game's Java side: keeps the game activity and its Webview, the device values the game reads
 * (udid prefix, channel, version name, screen orientation), and opens the url of every EventWeb
 * (posted by the pay agents) in that Webview.
 */
public class JNI {
    private static final String TAG = "JNI";

    /** 1 sensor landscape, 2 portrait, anything else leaves the orientation alone (AppActivity). */
    public static int screenOrientation = 0;

    private static Activity context = null;
    private static Webview webview = null;

    private static String udidPrex = "";
    private static int channelId = 0;
    private static String appVerName = "";

    /**
     * A single subscriber instance, so register and unregister always act on the same object.
     */
    private static final JNI receiver = new JNI();

    /**
     * Keeps the activity, puts a Webview layer over its content and starts listening for EventWeb.
     */
    public static void init(Activity activity) {
        Log.i(TAG, "init");
        context = activity;
        webview = new Webview(activity);
        // The check lets init run again for a new activity without registering the same subscriber
        // twice.
        if (!EventBus.getDefault().isRegistered(receiver)) {
            EventBus.getDefault().register(receiver);
        }
    }

    /**
     * Lets go of the activity and its Webview when it is the one init kept.
     */
    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
        // A newer activity may already have called init; destroying an older one must not drop the
        // newer one's Webview or subscription.
        if (context != activity) {
            return;
        }
        if (EventBus.getDefault().isRegistered(receiver)) {
            EventBus.getDefault().unregister(receiver);
        }
        webview = null;
        context = null;
    }

    public static void device_setUdidPrex(String prex) {
        udidPrex = prex;
    }

    public static String device_getUdidPrex() {
        return udidPrex;
    }

    /**
     * The channel also goes to Util and to PayAgent, whose init ran before the channel was known.
     */
    public static void device_setChannelId(int channel) {
        channelId = channel;
        Util.setChannelID(channel);
        PayAgent.ChannelID = channel;
    }

    public static int device_getChannelId() {
        return channelId;
    }

    public static void device_setAppVerName(String verName) {
        appVerName = verName;
    }

    public static String device_getAppVerName() {
        return appVerName;
    }

    public static boolean webView_show() {
        // False before init and after onDestroy.
        return webview != null && webview.displayWebview();
    }

    /**
     * Closes the Webview; Webview then reports a stored unfinished order as failed.
     */
    public static void webView_remove() {
        if (webview != null) {
            webview.removeWebView();
        }
    }

    /**
     * Opens the event's url over the game, or loads it into the Webview already showing.
     */
    public void onEventMainThread(EventWeb event) {
        String url = event.getUrl();
        Log.i(TAG, "EventWeb url=" + url);
        // Events that arrive before init, after onDestroy, or without a url are dropped.
        if (webview == null || url == null || url.length() == 0) {
            return;
        }
        if (webview.displayWebview()) {
            webview.updateURL(url);
        } else {
            webview.displayWebView(url, 0f, 0f, 1f, 1f);
        }
    }
}
