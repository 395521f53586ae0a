// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api.KsAdSDK): init keeps the settings it was given.
package com.kwad.sdk.api;

import android.content.Context;
import android.text.TextUtils;

public class KsAdSDK {
    private static volatile SdkConfig config;

    /** False (and not inited) for a missing context or app id. */
    public static boolean init(Context context, SdkConfig sdkConfig) {
        if (context == null || sdkConfig == null || TextUtils.isEmpty(sdkConfig.appId)) {
            return false;
        }
        config = sdkConfig;
        return true;
    }

    public static SdkConfig getConfig() {
        return config;
    }
}
