package com.quaveza.gcenter.common.activity;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.norvarel.platform.log.LogUtils;
import com.quaveza.gcenter.base.interfaces.ActivityProxy;
import com.quaveza.gcenter.common.utils.GCViewTools;
import com.quaveza.gcenter.sdk.activity.GameApplication;

import java.util.ArrayList;

/**
 * 启动页：应用(GameApplication)要求在启动页申请权限时，申请其权限列表与必要权限列表中尚未授予的权限。
 * 用户拒绝普通权限仍可进入游戏；拒绝必要权限时提示并关闭启动页。
 */
public class GCSplashActivityProxy extends ActivityProxy {

    private static final String TAG = "GCenterSdkLog-Splash";
    public static final int REQUEST_CODE_PERMISSION = 0x6C01;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        requestPermissionsIfNeeded(activity);
    }

    private void requestPermissionsIfNeeded(Activity activity) {
        Application app = activity.getApplication();
        // Skipped when the application is not a GameApplication, did not ask for it, or runs below
        // Android 6.0 (API 23), which has no runtime permissions.
        if (!(app instanceof GameApplication) || !((GameApplication) app).needRequestPermissionInSplash()
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        GameApplication gameApp = (GameApplication) app;
        ArrayList<String> all = new ArrayList<>();
        // Both lists are merged without nulls or duplicates, so a permission in both lists is
        // asked for once.
        addAll(all, gameApp.getPermissionList());
        addAll(all, gameApp.getNecessaryPermissionList());
        ArrayList<String> requested = new ArrayList<>();
        for (String permission : all) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                requested.add(permission);
            }
        }
        // With everything already granted no dialog is shown, so onRequestPermissionsResult is
        // never reached.
        if (requested.isEmpty()) {
            return;
        }
        LogUtils.i(TAG, "request permissions " + requested);
        activity.requestPermissions(requested.toArray(new String[0]), REQUEST_CODE_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_PERMISSION) {
            return;
        }
        Application app = activity.getApplication();
        ArrayList<String> necessary = app instanceof GameApplication ? ((GameApplication) app).getNecessaryPermissionList() : null;
        // Without a necessary list, no denial closes the page.
        if (necessary == null || permissions == null || grantResults == null) {
            return;
        }
        // Bounded by both arrays, so unequal lengths cannot overrun; empty results close nothing.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            // Only necessary permissions count; the page closes on the first one denied.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED && necessary.contains(permissions[i])) {
                LogUtils.i(TAG, "necessary permission denied: " + permissions[i]);
                GCViewTools.toast(activity, "缺少必要权限，无法进入游戏，请在设置中开启权限");
                activity.finish();
                return;
            }
        }
    }

    private static void addAll(ArrayList<String> out, ArrayList<String> in) {
        if (in == null) {
            return;
        }
        for (String p : in) {
            if (p != null && !out.contains(p)) {
                out.add(p);
            }
        }
    }
}
