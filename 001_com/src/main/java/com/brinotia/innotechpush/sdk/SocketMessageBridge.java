package com.brinotia.innotechpush.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.brinotia.innotechpush.BrinotiaPushManager;
import com.brinotia.innotechpush.utils.LogUtils;

/**
 * 长连接消息从推送进程交给主进程：展示通知（点击发出 MESSAGE_CLICK 广播），
 * 并发出 RECEIVE_MESSAGE 广播（PushMetaFunctionReceiver 回执，主进程交给 PushReciver）
 */
public class SocketMessageBridge {
    public static final String ACTION_RECEIVE_MESSAGE = "com.brinotia.push.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_CLICK = "com.brinotia.push.MESSAGE_CLICK";
    private static final String CHANNEL_ID = "brinotia_push";

    /**
     * Shows a notification unless pass_through is 1, then sends RECEIVE_MESSAGE in both cases, so
     * pass-through messages still reach the main process.
     */
    public static void xprocessNotify(Context context, PushMessage pushMessage) {
        if (pushMessage.getPass_through() != 1) {
            showNotification(context, pushMessage);
        }
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        // setPackage keeps the broadcast inside this app. Receivers must read the message with the
        // key PushMessage's simple name.
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessage.class.getSimpleName(), pushMessage);
        context.sendBroadcast(intent);
    }

    private static void showNotification(Context context, PushMessage pushMessage) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Intent click = new Intent(ACTION_MESSAGE_CLICK);
        click.setPackage(context.getPackageName());
        click.putExtra(PushMessage.class.getSimpleName(), pushMessage);
        // Derived from msg_id, so a repeated message reuses the same notification and
        // PendingIntent slot. For example, msg_id 123 gives "123".hashCode() = 48690.
        int notifyId = String.valueOf(pushMessage.getMsg_id()).hashCode();
        // FLAG_UPDATE_CURRENT puts the newest extras into an existing slot. Recent Android
        // versions require a mutability flag.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notifyId, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist from API 26. The channel is created only when it is missing.
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送消息",
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // A pushIcon of 0 means it is unset, so the app's own icon is used.
        int icon = BrinotiaPushManager.pushIcon != 0 ? BrinotiaPushManager.pushIcon : context.getApplicationInfo().icon;
        builder.setSmallIcon(icon)
                .setContentTitle(pushMessage.getTitle())
                .setContentText(pushMessage.getContent())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(notifyId, builder.build());
        LogUtils.e(context, "show notification msg_id:" + pushMessage.getMsg_id());
    }
}
