package com.brinotia.innotechpush.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brinotia.innotechpush.sdk.BIMConfig;

/**
 * 心跳闹钟：到时发出 refreshls 广播（PushMetaFunctionReceiver 处理心跳并再次设置闹钟）
 */
public class AlarmManagerUtils {
    public static final String ACTION_REFRESH = "com.brinotia.sdk.action.refreshls";

    /**
     * set is one-shot. The next heartbeat fires only if the receiver calls this again. The delay
     * is heartBeatInterval milliseconds on the elapsed-realtime clock, and it wakes the device.
     */
    public static void setHeartAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        // The package name in the action keeps apps that share this SDK from firing each other's
        // heartbeat.
        Intent intent = new Intent(ACTION_REFRESH + context.getPackageName());
        intent.setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // 同一个 PendingIntent 重设即替换，闹钟只有一个
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + BIMConfig.heartBeatInterval, pendingIntent);
    }
}
