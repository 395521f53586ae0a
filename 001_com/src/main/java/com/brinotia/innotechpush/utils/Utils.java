package com.brinotia.innotechpush.utils;

import android.os.Build;

/**
 * 设备厂商判断
 */
public class Utils {
    public static boolean isHuaweiDevice() {
        return is("huawei") || is("honor");
    }

    public static boolean isOPPO() {
        return is("oppo") || is("realme") || is("oneplus");
    }

    public static boolean isVivo() {
        return is("vivo");
    }

    private static boolean is(String vendor) {
        // Matches either manufacturer or brand, ignoring case, so a device passes if either field
        // matches.
        return vendor.equalsIgnoreCase(Build.MANUFACTURER) || vendor.equalsIgnoreCase(Build.BRAND);
    }
}
