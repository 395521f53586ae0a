// Stand-in for the Pangle/CSJ ad SDK (com.bykv.vk.openvk.TTVfSdk): init keeps the settings it was given.
package com.bykv.vk.openvk;

import android.content.Context;
import android.text.TextUtils;

public class TTVfSdk {
    private static volatile TTVfConfig config;

    /** Not inited for a missing context or app id. */
    public static void init(Context context, TTVfConfig ttVfConfig) {
        if (context == null || ttVfConfig == null || TextUtils.isEmpty(ttVfConfig.appId)) {
            return;
        }
        config = ttVfConfig;
    }

    public static TTVfConfig getConfig() {
        return config;
    }
}
