package com.brinotia.innotechpush.utils;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.List;

public class CommonUtils {
    private static final String MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    public static boolean isXiaomiDevice() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Checks only that the system property exists, not the manufacturer.
     */
    public static boolean isMIUI() {
        return !TextUtils.isEmpty(getSystemProperty(MIUI_VERSION_NAME));
    }

    public static boolean isMeizuDevice() {
        return "meizu".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * 系统属性，读不到时返回 null
     */
    public static String getSystemProperty(String name) {
        // SystemProperties is a hidden class, so it is reached by reflection. Any failure, or an
        // empty value, becomes null, so callers only need to test for null.
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            String value = (String) get.invoke(null, name);
            return TextUtils.isEmpty(value) ? null : value;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNotificationEnabled(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // When there is no NotificationManager, notifications are treated as enabled.
        return manager == null || manager.areNotificationsEnabled();
    }

    /**
     * 服务是否在 manifest 中声明且未被禁用
     */
    public static boolean isCanRunService(Context context, String serviceName) {
        try {
            ComponentName component = new ComponentName(context.getPackageName(), serviceName);
            ServiceInfo info = context.getPackageManager().getServiceInfo(component, 0);
            // Checks the manifest flag first, then the runtime setting. Only an explicit DISABLED
            // state blocks; DEFAULT falls back to the manifest flag already checked. A service
            // that is not declared throws, which returns false.
            if (info == null || !info.enabled) {
                return false;
            }
            int state = context.getPackageManager().getComponentEnabledSetting(component);
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 是否主进程（进程名等于包名）
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // When the process list is unavailable, or this pid is not in it, the result is true, so
        // main-process work is not skipped.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return context.getPackageName().equals(info.processName);
            }
        }
        return true;
    }

    public static String getMetaDataString(Context context, String name) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Object value = ai.metaData == null ? null : ai.metaData.get(name);
            // Non-string values are converted, so an integer value 123 comes back as "123". A
            // missing key or missing meta-data returns null.
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            LogUtils.e(context, "Couldn't find config value: " + name);
            return null;
        }
    }

    /**
     * int 转大端字节，len 为 1、2 或 4
     */
    public static byte[] big_intToByte(int i, int len) {
        byte[] bytes = new byte[len];
        for (int index = 0; index < len; index++) {
            // Keeps the low len bytes, most significant first. For example, 0x01020304 with len 2
            // gives {0x03, 0x04}, and with len 4 gives {0x01, 0x02, 0x03, 0x04}.
            bytes[index] = (byte) ((i >>> (8 * (len - 1 - index))) & 0xFF);
        }
        return bytes;
    }

    /**
     * 大端字节转 int（最多取 4 字节）
     */
    public static int big_bytesToInt(byte[] bytes) {
        int value = 0;
        for (int index = 0; index < bytes.length && index < 4; index++) {
            // Masking with 0xFF stops negative bytes from sign-extending. For example, {0x01,
            // 0xFF} gives 511. An empty array gives 0.
            value = (value << 8) | (bytes[index] & 0xFF);
        }
        return value;
    }

    /**
     * 从 offset 起取 8 字节转为 long
     */
    public static long longFrom8Bytes(byte[] input, int offset, boolean littleEndian) {
        // The caller must ensure offset + 8 <= input.length. In big-endian order, input[offset] is
        // the most significant byte.
        long value = 0;
        for (int count = 0; count < 8; count++) {
            int shift = (littleEndian ? count : (7 - count)) << 3;
            value |= ((long) input[offset + count] & 0xFF) << shift;
        }
        return value;
    }
}
