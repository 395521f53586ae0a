package com.brinotia.innotechpush.sdk;

import com.brinotia.innotechpush.utils.CommonUtils;

/**
 * 华为通道：只有 EMUI 4.1 及以上的系统才支持
 */
public class HuaweiSDK {
    private static final String KEY_EMUI_VERSION = "ro.build.version.emui";

    /**
     * EMUI 版本是否 >= 4.1（属性形如 "EmotionUI_4.1"）
     */
    public static boolean isUpEMUI41() {
        String emui = CommonUtils.getSystemProperty(KEY_EMUI_VERSION);
        if (emui == null) {
            return false;
        }
        // The text after the first '_' is the version. "EmotionUI_4.1" gives true, "EmotionUI_3.1"
        // gives false, and "EmotionUI_5" gives true with minor 0. A missing or non-numeric value
        // gives false.
        int index = emui.indexOf('_');
        String version = index >= 0 ? emui.substring(index + 1) : emui;
        String[] parts = version.trim().split("\\.");
        try {
            int major = Integer.parseInt(parts[0]);
            int minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
            return major > 4 || (major == 4 && minor >= 1);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
