/*
 * Static entry point the game calls for ads and related queries. Setup, rewarded video and splash
 * calls go on to QTTAdUtil, which talks to GCenterSDK and reports results as EventItem posts on
 * EventBus. QTTAdUtil keeps the Activity from init and uses it for every SDK call and UI-thread
 * hop, so init must run before any video or splash call. The remaining methods return fixed values
 * or have empty bodies, so banner, interstitial and native calls post no events.
 */
package com.telmenia.util;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import java.util.Map;

public class AdUtil {
    private static Application gApplication = null;
    private static int[] gSurportIdsArr = null;
    /**
     * Hands the Activity and root FrameLayout to QTTAdUtil, which keeps both in static fields that
     * every later ad call reads.
     */
    public static void init(final Activity activity, FrameLayout mainView) {
        QTTAdUtil.init(activity, mainView);
    }

    /**
     * Keeps the Application and passes SDK id 0 to QTTAdUtil.initSDk, which only logs that id.
     */
    public static void initSDk(Application application) {
        gApplication = application;
        QTTAdUtil.initSDk(application, 0);
    }

    public static boolean getIsHasSdk(){
        return gSurportIdsArr != null;
    }

    /**
     * Returns null. Given a null map, PermissionUtils.requestPermissions returns false and
     * PermissionUtils.getPermissionInfoMap returns null, so neither has anything to request or
     * report.
     */
    public static Map<String, Boolean> getAdPermissionMap(Activity activity) {
        return null;
    }
    public static boolean isSpecifyPhone(){
        return true;
    }
    public static String getSurportSdkIds(){
        return "8";
    }
    public static void loadBanner(final String adUnitId, final int alignMode) {

    }

    public static void loadAndShowBanner(final String adUnitId, final int alignMode, float width, float height, float x, float y, boolean refresh) {

    }

    public static void setBannerVisible(int alignMode, boolean isVisible) {

    }

    public static void showBanner(int alignMode, float width, float height, float x, float y) {

    }

    /**
     * Returns true without touching any view. clearInterstitial, clearNativeExpress and
     * clearNative below do the same, whereas clearVideo returns false.
     */
    public static boolean clearBanner(String adUnitId, int alignMode) {
        return true;
    }

    public static void onDestroy() {

    }

    public static void loadInterstitial(final String adUnitId, final int mode) {

    }

    public static void loadAndShowInterstitial(final int mode, final int time) {

    }

    public static void showInterstitial(String adUnitId, int mode) {

    }
    public static boolean clearInterstitial(String adUnitId, int mode) {
        return true;
    }

    public static boolean clearNativeExpress(String adUnitId, int alignMode) {
        return true;
    }

    public static boolean clearNative(String adUnitId, int alignMode) {
        return true;
    }

    public static void loadNativeExpress(final String adUnitId, final int alignMode, final boolean refresh) {

    }

    public static void loadAndShowNativeExpress(final String adUnitId, final int alignMode, float width, float height, float x, float y, boolean transparent, boolean refresh) {

    }

    public static void setNativeExpressVisible(int alignMode, boolean isVisible) {

    }

    public static void showNativeExpress(String adUnitId, int alignMode, float width, float height, float x, float y, boolean transparent) {

    }

    public static void loadNative(final String adUnitId, final int alignMode, final boolean refresh) {

    }

    public static void loadAndShowNative(final String adUnitId,
                                         final int alignMode, float width, float height, float x,
                                         float y, String descStr, boolean transparent, boolean refresh) {

    }

    public static void setNativeVisible(int alignMode, boolean isVisible) {

    }

    public static void showNative(String adUnitId, int alignMode,
                                  float width, float height, float x, float y, String descStr, boolean transparent) {

    }

    public static void setAdUserProtocolState(boolean status) {
    }

    /**
     * muted and productID are not passed on. The load runs with isneedshow false and leaves the
     * event prefix as the last loadAndShowVideo set it.
     */
    public static void loadVideo(final int mode, final int muted, final int productID, final String ext) {
        QTTAdUtil.loadVideo(mode,ext, false);
    }

    /**
     * QTTAdUtil sets the event prefix from mode, muted and productID before loading, so later
     * video events carry these values.
     */
    public static void loadAndShowVideo(final int mode, final int muted,
                                        final int productID,final String ext) {
        QTTAdUtil.loadAndShowVideo(mode, muted, productID, ext);
    }
    /**
     * The body is empty and does not reach QTTAdUtil.showVideo; only loadVideo and
     * loadAndShowVideo start a rewarded video.
     */
    public static void showVideo(final int mode, final int muted, final int productID, final String ext) {

    }
    public static boolean clearVideo(String adUnitId,int alignMode) {
        return false;
    }

    /**
     * QTTAdUtil ignores mode and only logs adgroup. Its listener's show and hide bodies are empty,
     * so no splash event is ever posted.
     */
    public static void loadAndShowSplash(final int mode, final String adgroup) {
        QTTAdUtil.loadAndShowSplash(mode, adgroup);
    }

    public static void clearAll(){

    }
}
