/*
 * Configures the game SDK application. It logs a start marker after the base onCreate and supplies
 * the SDK parameters. It also asks for one required permission, writing external storage, and has
 * the SDK request it on the splash screen.
 */
package com.telvovex.na.test;

import android.Manifest;
import android.util.Log;

import com.quaveza.gcenter.sdk.GCParams;
import com.quaveza.gcenter.sdk.activity.GameApplication;

import java.util.ArrayList;

public class GApplication extends GameApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("TT", "TT-Start");
    }

    @Override
    public GCParams getGCParams() {
        // Builds a new parameter object on every call, and setDebug(true) marks this as a debug
        // package.
        return new GCParams.Builder()
                .setAppId("YOUR_APP_ID") // 在后台查看或由对接人提供
                .setAccountId("YOUR_ACCOUNT_ID") // 在后台查看或由对接人提供
                .setClientId("YOUR_CLIENT_ID") // 在后台查看或由对接人提供
                .setNativeId("232")
                .setVersionId("454")
                .setAppNameEn("game_hlxq2021") // 应用英文名，在后台查看或由对接人提供
                .setUMAppKey("YOUR_UMENG_APP_KEY") // 友盟app key, 在后台查看或由对接人提供
                .setBugLyAppId("YOUR_BUGLY_APP_ID") // bugly app id, 在后台查看或由对接人提供
                .setDebug(true) // 是否是debug包
                .build();
    }

    @Override
    public ArrayList<String> getNecessaryPermissionList() {
        // The base class receives this list, so any permission added here is also requested on the
        // splash screen.
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissions;
    }

    @Override
    public boolean needRequestPermissionInSplash() {
        // 值为true时,会提前在启动页弹出权限授权框
        // 值为false时,权限授权时机由应用决定
        return true;
    }
}
