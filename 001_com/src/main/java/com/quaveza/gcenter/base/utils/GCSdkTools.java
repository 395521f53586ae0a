package com.quaveza.gcenter.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norvarel.framework.core.common.App;

import java.util.UUID;

/**
 * SDK-wide values that do not depend on the signed-in user.
 */
public class GCSdkTools {
    private static final String SP_NAME = "gc_sdk_tools";
    private static final String KEY_TUID = "tuid";
    /**
     * volatile so the unlocked read below sees a value another thread has fully written.
     */
    private static volatile String tuid;

    /**
     * The device's tuid: 32 hex characters made once on this install and kept in the SDK's
     * preferences, so every later call (and later start) gives the same value. "" before the
     * application context is known.
     */
    public static String getTUid() {
        if (!TextUtils.isEmpty(tuid)) {
            return tuid;
        }
        Context context = App.get();
        if (context == null) {
            return "";
        }
        synchronized (GCSdkTools.class) {
            // Checked again under the lock, so two threads arriving together cannot each make and
            // store a different id.
            if (TextUtils.isEmpty(tuid)) {
                SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                String saved = sp.getString(KEY_TUID, "");
                if (TextUtils.isEmpty(saved)) {
                    // 36-character UUID text less its 4 hyphens gives 32 hex characters.
                    saved = UUID.randomUUID().toString().replace("-", "");
                    // apply writes in the background; this process already uses the field, so
                    // later calls do not wait on the write.
                    sp.edit().putString(KEY_TUID, saved).apply();
                }
                tuid = saved;
            }
        }
        return tuid;
    }
}
