package com.norvarel.framework.core.log;

import android.util.Log;

/**
 * 框架日志
 */
public class Logger {

    private static final String TAG = "NorvarelFramework";

    public static void d(String msg) {
        // Logs at debug level. A null message logs as "null".
        Log.d(TAG, String.valueOf(msg));
    }
}
