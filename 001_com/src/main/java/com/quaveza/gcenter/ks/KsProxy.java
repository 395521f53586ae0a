/*
 * Starts the KS ad SDK when the aggregation layer calls init, taking the app id and app name from
 * the meta Bundle. Notifications are shown and debug is off. A key missing from the Bundle is
 * passed on as null.
 */
package com.quaveza.gcenter.ks;

import android.content.Context;
import android.os.Bundle;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.SdkConfig;
import com.quaveza.gcenter.sdk.ads.IDsproxyDelegate;

/**
 * 用于KS聚合的代理
 */
public class KsProxy implements IDsproxyDelegate {
    @Override
    public void init(Context context, Bundle meta) {
        initKSSDK(context, meta);
    }

    private static void initKSSDK(Context context, Bundle bundle) {
        String ksAppId = bundle.getString("ks_appid");
        String appName = bundle.getString("appname");
        KsAdSDK.init(context, new SdkConfig.Builder()
                .appId(ksAppId)
                .appName(appName)
                .showNotification(true)
                .debug(false)
                .build());
    }
}
