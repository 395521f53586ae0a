/*
 * Stand-in for the heytap (OPPO) push SDK's PushManager (obfuscated name a_2): support check,
 * registration with app key/secret and unregistration. It answers on the main thread as the SDK
 * does; the register id is derived from the package and the app key.
 */
package com.heytap.mcssdk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.heytap.mcssdk.callback.PushAdapter;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    private PushAdapter callback;
    private String registerId;

    public static a_2 a() {
        return INSTANCE;
    }

    /** isSupportPush: true on OPPO-family devices (OPPO, realme, OnePlus). */
    public static boolean c(Context context) {
        String m = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase();
        return m.contains("oppo") || m.contains("realme") || m.contains("oneplus");
    }

    /** register(context, appKey, appSecret, callback) */
    public void a(final Context context, final String appKey, final String appSecret, final PushAdapter cb) {
        this.callback = cb;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cb == null) {
                    return;
                }
                if (!c(context)) {
                    cb.onRegister(-2, "push not supported on this device");
                } else if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
                    cb.onRegister(-1, "appKey or appSecret is empty");
                } else {
                    registerId = "OPPO_" + Integer.toHexString((context.getPackageName() + appKey).hashCode());
                    cb.onRegister(0, registerId);
                }
            }
        });
    }

    /** unRegister */
    public void e() {
        registerId = null;
        if (callback != null) {
            callback.onUnRegister(0);
        }
    }
}
