package com.quaveza.gcenter.base.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Brings the app to the front from outside an activity (a push click): its launch activity is
 * started in a new task, or the existing task is brought back.
 */
public class GCDeepLinkTools {
    private static final String TAG = "GCenterSdkLog-DeepLink";

    /**
     * Returns whether the start was issued, not whether the app actually came to the front.
     */
    public static boolean startDeepLinkActivity(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // Null when the manifest declares no launcher activity.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) {
                Log.e(TAG, "no launch activity in " + context.getPackageName());
                return false;
            }
            // NEW_TASK is required outside an activity; RESET_TASK_IF_NEEDED brings back an
            // existing task instead of stacking another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "startDeepLinkActivity failed: " + e.getMessage());
            return false;
        }
    }
}
