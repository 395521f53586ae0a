package com.quaveza.gcenter.source_loader;

import android.content.Context;

/**
 * 热更包的资源加载器：热更包里没有 R，资源按名字在宿主应用的资源包中查找，init 记下宿主的 Context。
 */
public class QR {
    private static Context sContext;
    private static String sPackageName;

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sPackageName = sContext.getPackageName();
    }
}
