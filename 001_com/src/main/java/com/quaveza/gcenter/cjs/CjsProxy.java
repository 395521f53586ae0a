/*
 * Initializes TTVfSdk from a Bundle, reading the app id from "cjs_appid" and the app name from
 * "appname". The config turns debug off and multi-process support off.
 */
package com.quaveza.gcenter.cjs;

import android.content.Context;
import android.os.Bundle;

import com.bykv.vk.openvk.TTVfConfig;
import com.bykv.vk.openvk.TTVfSdk;
import com.quaveza.gcenter.sdk.ads.IDsproxyDelegate;

public class CjsProxy implements IDsproxyDelegate {

    @Override
    public void init(Context context, Bundle property) {
        // property must be non-null; a missing key gives null to the builder.
        TTVfSdk.init(context,
                new TTVfConfig.Builder()
                        .appId(property.getString("cjs_appid"))
                        .useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                        .appName(property.getString("appname"))
                        .titleBarTheme(1)
                        .allowShowNotify(true) //是否允许sdk展示通知栏提示
                        .allowShowPageWhenScreenLock(true)
                        .debug(false)
                        .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                        .supportMultiProcess(false) //是否支持多进程，true支持
                        .build());

    }
}
