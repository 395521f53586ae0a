package com.norvarel.platform.log;

import android.util.Log;

/**
 * 平台日志
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into "null"; android.util.Log itself throws on a
        // null message.
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
