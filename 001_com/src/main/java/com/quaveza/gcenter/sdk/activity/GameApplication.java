package com.quaveza.gcenter.sdk.activity;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.quaveza.gcenter.sdk.GCParams;
import com.quaveza.gcenter.sdk.GCenterSDK;

import java.util.ArrayList;

/**
 * 接入游戏中心SDK的应用继承此类：attachBaseContext 时启动壳与热更组件，onCreate 时用
 * getGCParams() 的参数初始化SDK。
 */
public abstract class GameApplication extends Application {

    /**
     * 接入方提供的应用参数(appId、clientId 等)
     */
    public abstract GCParams getGCParams();

    @Override
    protected void attachBaseContext(Context base) {
        // super first, so the base context is attached before the SDK receives it.
        super.attachBaseContext(base);
        GCenterSDK.getInstance().appAttachBaseContext(base);
    }

    @Override
    public void onCreate() {
        // This runs inside the subclass's super.onCreate(), so getGCParams() must not depend on
        // state the subclass sets after that call.
        super.onCreate();
        GCenterSDK.getInstance().applicationInit(this, getGCParams());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GCenterSDK.getInstance().appConfigurationChanged(newConfig);
    }

    /**
     * 是否在启动页提前申请权限，默认由应用自己决定申请时机
     */
    public boolean needRequestPermissionInSplash() {
        return false;
    }

    /**
     * 启动页申请的权限，用户拒绝后仍可进入游戏
     */
    public ArrayList<String> getPermissionList() {
        // A new list on every call, so a caller may change it freely.
        ArrayList<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_PHONE_STATE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionList;
    }

    /**
     * 必须获得的权限，未授权时不能进入游戏；默认没有
     */
    public ArrayList<String> getNecessaryPermissionList() {
        // An empty list means no permission blocks entry to the game.
        return new ArrayList<>();
    }
}
