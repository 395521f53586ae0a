/*
 * Stand-in for the vivo push SDK's PushClient (obfuscated name a_2): support check, initialize,
 * turnOnPush with its state listener, and the register id. turnOnPush answers on the main thread
 * as the SDK does; the register id is derived from the package.
 */
package com.vivo.push;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public class a_2 {
    private static a_2 instance;

    private final Context context;
    private boolean initialized;
    private String regId;

    private a_2(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2(context);
        }
        return instance;
    }

    /** isSupport: true on vivo devices. */
    public boolean c() {
        return (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase().contains("vivo");
    }

    /** initialize */
    public void d() {
        initialized = true;
    }

    /** turnOnPush: state 0 is success, 101 not supported, 1002 not initialized. */
    public void a(final IPushActionListener listener) {
        final int state;
        if (!c()) {
            state = 101;
        } else if (!initialized) {
            state = 1002;
        } else {
            regId = "VIVO_" + Integer.toHexString(context.getPackageName().hashCode());
            state = 0;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStateChanged(state);
                }
            }
        });
    }

    /** getRegId: null until turnOnPush succeeded. */
    public String b() {
        return regId;
    }
}
