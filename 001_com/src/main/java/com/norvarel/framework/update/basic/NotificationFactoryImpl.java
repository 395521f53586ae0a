/*
 * Turns a download status into an Android notification. It keeps one NotificationCompat.Builder
 * cached on each NotificationItem, so repeated calls for the same item update a single builder.
 * build() chooses the layout by status: a determinate or indeterminate bar for RUNNING, an
 * indeterminate bar for QUEUED, and no bar for PAUSED, CANCELLED and COMPLETED. COMPLETED also
 * attaches a broadcast PendingIntent with the file path. On Android O and later, a low-importance
 * channel is created the first time a builder is made for an item.
 */
package com.norvarel.framework.update.basic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.norvarel.framework.http.model.ProgressUpdateEvent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 通知栏的工厂类，管理通知栏的更新
 */
public final class NotificationFactoryImpl {


    /**
     * The same id is used to create the channel and to set it on the builder, so the two must stay
     * equal.
     */
    private final String channelID = "998";
    private final String channelName = "";
    private final Map<NotificationItem, NotificationCompat.Builder> map = new LinkedHashMap<>();


    public Notification build(Context context, NotificationItem item, ProgressUpdateEvent event) {
        NotificationCompat.Builder builder = get(item, context);

        switch (event.status) {
            case CANCELLED:
                return failed(builder);
            case COMPLETED:
                notificationClickListener(context, item, builder);
                return succeed(builder);
            case PAUSED:
                return suspend(builder);
            case QUEUED:
                return waiting(builder);
            case RUNNING:
                return downloading(builder, event);
            default:
                // Statuses not listed here, such as UNKNOWN, get a blank Notification that ignores
                // the cached builder.
                return new Notification();
        }
    }

    private Notification suspend(NotificationCompat.Builder builder) {
        builder.setContentText("");
        dismissProgress(builder);
        return builder.build();
    }

    /**
     * 下载成功
     */
    private Notification succeed(NotificationCompat.Builder builder) {
        builder.setContentText("");
        dismissProgress(builder);
        return builder.build();
    }


    private Notification downloading(NotificationCompat.Builder builder, ProgressUpdateEvent event) {
        builder.setContentText("");
        // A 0-of-0 event shows an indeterminate bar. Otherwise 500 of 1000 shows a half-full bar.
        // Both values are cast to int, so sizes above Integer.MAX_VALUE wrap.
        if (event.total == 0 && event.bytes == 0) {
            builder.setProgress(0, 0, true);
        } else {
            builder.setProgress((int) event.total, (int) event.bytes, false);
        }
        return builder.build();
    }

    /**
     * 下载失败
     */
    private Notification failed(NotificationCompat.Builder builder) {
        builder.setContentText("");
        dismissProgress(builder);
        return builder.build();
    }

    /**
     * 等待下载
     */
    private Notification waiting(NotificationCompat.Builder builder) {
        builder.setContentText("");
        builder.setProgress(0, 0, true);
        return builder.build();

    }


    private void dismissProgress(NotificationCompat.Builder builder) {
        // A max of 0 with indeterminate false removes the bar from the notification.
        builder.setProgress(0, 0, false);
    }


    private NotificationCompat.Builder get(NotificationItem item, Context context) {

        // The builder is cached on the item, so the progress bar and content intent set earlier
        // persist; the title is refreshed on every call because fileName can change.
        NotificationCompat.Builder builder = item.builder;

        if (builder == null) {
            builder = createNotificationBuilder(item, context);
            item.builder = builder;
        }

        builder.setContentTitle(item.fileName);

        return builder;
    }

    private NotificationCompat.Builder createNotificationBuilder(NotificationItem item, Context context) {

        // Creating a channel that already exists with the same values does nothing, so running
        // this for each new item is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_LOW);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }

        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(item.iconId)
                .setContentTitle(item.fileName);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelID);
        }
        return builder;

    }


    /**
     * 点击通知栏的Intent
     */
    private void notificationClickListener(Context context, NotificationItem item, NotificationCompat.Builder builder) {

        // The receiver gets the absolute file path and the notification id as extras.
        Intent intent = new Intent("com.norvarel.qukan.download");

        intent.putExtra("path", item.file.getAbsolutePath());
        intent.putExtra("code", item.getNotifyId());

        long time = System.currentTimeMillis();
        // The request code changes every 10 seconds; for example, a time of 123456 ms gives 12.
        // Completions within the same window share a PendingIntent, and FLAG_UPDATE_CURRENT
        // replaces its extras with the latest ones.
        int requestCode = (int) (time / 10000);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        builder.setWhen(time);
    }
}
