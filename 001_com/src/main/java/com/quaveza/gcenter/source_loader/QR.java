package com.quaveza.gcenter.source_loader;

import android.content.Context;

/**
 * 热更包的资源加载器：init 记下宿主应用的 Context 和包名。
 */
public class QR {
    private static Context sContext;
    private static String sPackageName;

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        // Prefer the application context so an Activity passed in is not held by the static field.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sPackageName = sContext.getPackageName();
    }
}
