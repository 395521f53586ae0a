package com.brinotia.innotechpush.utils;

import android.content.Context;
import android.util.Log;

/**
 * 推送SDK日志
 */
public class LogUtils {
    public static final String TAG = "BrinotiaPush";
    public static final String TAG_SOCKET = "[socket] ";
    public static final String TAG_VIVO = "[vivo] ";
    public static final String TAG_OPPO = "[oppo] ";

    // logcat 单条上限约 4k，长日志分段输出
    private static final int MAX_LEN = 3000;

    /**
     * context is unused. Every message is logged at error level under TAG, and a null message logs
     * as "null".
     */
    public static void e(Context context, String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void eLong(Context context, String msg) {
        String text = String.valueOf(msg);
        // For example, 7000 characters are logged as pieces 0–2999, 3000–5999 and 6000–6999. An
        // empty message logs nothing.
        for (int start = 0; start < text.length(); start += MAX_LEN) {
            Log.e(TAG, text.substring(start, Math.min(text.length(), start + MAX_LEN)));
        }
    }
}
