package com.quaveza.gcenter.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Reads of the app's own package: manifest meta-data and version.
 */
public class GCAppTools {
    private static final String TAG = "GCenterSdkLog-AppTools";

    /**
     * The value of an application meta-data entry as text, or "" when the key is absent. Numbers
     * in the manifest come back as their text.
     */
    public static String getMetaData(Context context, String key) {
        // Never null: every failure path returns "".
        if (context == null || key == null) {
            return "";
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // containsKey separates a missing key from one stored with a null value; both of them
            // yield "".
            if (metaData != null && metaData.containsKey(key)) {
                Object value = metaData.get(key);
                // Integer meta-data such as 10 comes back as "10", and a boolean as "true".
                return value == null ? "" : String.valueOf(value);
            }
        } catch (Exception e) {
            Log.e(TAG, "getMetaData " + key + " failed: " + e.getMessage());
        }
        return "";
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Never null: "" when the package or its versionName cannot be read.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // Flags 0: only basic fields such as versionName are needed.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            Log.e(TAG, "getPackageInfo failed: " + e.getMessage());
            return null;
        }
    }
}
