package com.brinotia.innotechpush.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 推送用到的常量与厂商通道开关
 */
public class PushConstant {
    /**
     * 推送服务器分配的app_id（manifest meta-data）
     */
    public static final String BRINOTIA_APP_ID = "BRINOTIA_APP_ID";

    /**
     * 推送版本号
     */
    public static final String BRINOTIA_PUSH_VERSION = "1.0.0";

    // 厂商通道开关，由 GC_PUSH_SWITCH_STATE 设置，默认全部开启
    public static boolean hasXiaomi = true;
    public static boolean hasMeizu = true;
    public static boolean hasHuawei = true;
    public static boolean hasOppo = true;
    public static boolean hasVivo = true;

    /**
     * 读取 manifest 中的 BRINOTIA_APP_ID，没有或不是数字时返回 null
     */
    public static Integer getAppId(Context context) {
        // Any failure, such as a package lookup error or a non-numeric value, returns null.
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            if (metaData == null || !metaData.containsKey(BRINOTIA_APP_ID)) {
                return null;
            }
            Object value = metaData.get(BRINOTIA_APP_ID);
            // A numeric meta-data value arrives as Integer. A string is trimmed and parsed: " 123
            // " gives 123, while "abc" or "1.5" give null.
            if (value instanceof Integer) {
                return (Integer) value;
            }
            return value == null ? null : Integer.valueOf(String.valueOf(value).trim());
        } catch (Exception e) {
            return null;
        }
    }
}
