package com.norvarel.framework.core.utils;

import android.app.Activity;

/**
 * Activity state checks made before touching an activity from a callback.
 */
public class ActivityUtil {

    /**
     * True when the activity is there and neither finishing nor destroyed.
     */
    public static boolean checkActivityExist(Activity activity) {
        // isDestroyed needs API 17.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
