package com.norvarel.framework.core.common;

import android.content.Context;

/**
 * 保存应用的 Context，供没有 Context 参数的框架代码使用。
 */
public class App {
    private static Context sContext;

    public static void setApplicationContext(Context context) {
        if (context == null) {
            return;
        }
        // Stores the application context so an Activity is not held. A null argument is ignored,
        // and get returns null until this has been called.
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
    }

    public static Context get() {
        return sContext;
    }
}
