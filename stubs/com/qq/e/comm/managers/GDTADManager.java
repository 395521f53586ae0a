// Stand-in for the Tencent GDT ad SDK (com.qq.e.comm.managers.GDTADManager): init with the app id; it keeps the id.
package com.qq.e.comm.managers;

import android.content.Context;
import android.text.TextUtils;

public class GDTADManager {
    private String appId;

    private static class Inner {
        private static final GDTADManager INSTANCE = new GDTADManager();
    }

    public static GDTADManager getInstance() {
        return Inner.INSTANCE;
    }

    /** False (and not inited) for a missing context or app id. */
    public synchronized boolean initWith(Context context, String appId) {
        if (context == null || TextUtils.isEmpty(appId)) {
            return false;
        }
        this.appId = appId;
        return true;
    }

    public synchronized String getAppId() {
        return appId;
    }
}
