package com.telmenia.authorize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quaveza.gcenter.sdk.activity.GameApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 登录授权调度。This flavor signs in through the game-center SDK (GCenterSDK, started by
 * AppActivity), so the hooks here keep nothing and do no work.
 */
public class Authorize {
    private static final String TAG = "Authorize";

    private Authorize() {
    }

    private static class Inner {
        private static final Authorize INSTANCE = new Authorize();
    }

    public static Authorize getInstance() {
        return Inner.INSTANCE;
    }

    public void initAttachContext(Context base) {
    }

    public void initOnCreateHead(Application application) {
    }

    public void initOnCreateBack(Application application) {
    }

    /**
     * The only hook with any effect: it logs, and the activity is not kept.
     */
    public void init(Activity activity) {
        Log.i(TAG, "init");
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onAttachedToWindow() {
    }

    /**
     * The permissions the splash screen asks for at launch: the application's permission list,
     * every entry required (true). Empty when the application gives no list.
     */
    public Map<String, Boolean> getLaunchPermissionMap(Activity activity) {
        // LinkedHashMap keeps the list order; a permission listed twice keeps its first position
        // and appears once.
        Map<String, Boolean> map = new LinkedHashMap<String, Boolean>();
        Application application = activity.getApplication();
        // Only a GameApplication supplies a list; any other Application, or a null list, gives an
        // empty map.
        if (application instanceof GameApplication) {
            ArrayList<String> list = ((GameApplication) application).getPermissionList();
            if (list != null) {
                for (String permission : list) {
                    map.put(permission, true);
                }
            }
        }
        return map;
    }
}
