/*
 * Downloads one file from a URL and reports progress, success and failure both to an
 * IUpdateCallback and to a system notification. The caller sets url and callback with the fluent
 * setters and then calls download(file). createMission fills in a default UpdateCallback if none
 * was set, then starts a RequestUtils download with breakPoint enabled. Its callbacks go to
 * onProgressBack, onRespSuccess and onRespFailed, and each of those calls the callback before
 * sendNotification. Progress notifications are throttled by notificationTime, and every
 * notification reuses one NotificationItem built from the saved file.
 */
package com.norvarel.framework.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;

import com.norvarel.framework.http.RequestUtils;
import com.norvarel.framework.http.DownloadTask;
import com.norvarel.framework.http.callback.RequestCallback2;
import com.norvarel.framework.http.download.Status;
import com.norvarel.framework.http.model.APIStatus;
import com.norvarel.framework.http.model.ProgressUpdateEvent;
import com.norvarel.framework.update.basic.NotificationFactoryImpl;
import com.norvarel.framework.update.basic.NotificationItem;
import com.norvarel.framework.update.download.IUpdateCallback;
import com.norvarel.framework.update.download.UpdateCallback;

import java.io.File;

public class DownloadBuilder {

    public Context context;
    public String url;
    public IUpdateCallback callback;
    private Notification notification;
    private File file;
    /**
     * Elapsed-realtime milliseconds of the last progress notification. It starts at 0, so the
     * first progress event posts once the device has been up longer than notificationPeriod
     * seconds.
     */
    private long notificationTime;
    private NotificationManager manager;
    /**
     * One item is reused for every notification of this download, so the NotificationCompat
     * builder that the factory caches on it carries over between calls.
     */
    private NotificationItem notificationItem = new NotificationItem();
    /**
     * Seconds between progress notifications; onProgressBack multiplies it by 1000 to compare with
     * milliseconds.
     */
    private int notificationPeriod = 2;


    public DownloadBuilder(Context context) {
        this.context = context;
    }

    public DownloadBuilder url(String url) {
        this.url = url;
        return this;
    }

    public DownloadBuilder callback(IUpdateCallback callback) {
        this.callback = callback;
        return this;
    }


    /**
     * The file is stored before the request starts because every response handler reads it for the
     * success path and the notification.
     */
    public DownloadTask download(File file) {
        this.file = file;
        return createMission(file);
    }


    private DownloadTask createMission(File file) {
        if (callback == null) {
            callback = new UpdateCallback();
        }
        return new RequestUtils.Builder(url)
                .breakPoint(true)
                .callback(new RequestCallback2() {
                    @Override
                    public void onProgress(ProgressUpdateEvent event) {
                        onProgressBack(event);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        onRespSuccess();
                    }

                    @Override
                    public void onFailed(APIStatus status) {
                        onRespFailed(status.throwable);
                    }
                }).download(file);
    }


    /**
     * Synchronized so that two progress events arriving at the same time cannot both pass the
     * throttle check and both update notificationTime.
     */
    private synchronized void onProgressBack(ProgressUpdateEvent event) {
        long downBytes = event.bytes;
        long totalBytes = event.total;

        // Clamps overshoot: 1050 of 1000 is reported as 1000 of 1000. With an unknown total of 0,
        // any byte count becomes 0 of 0, which the factory shows as an indeterminate bar.
        if (downBytes > totalBytes) {
            downBytes = totalBytes;
        }

        callback.onProgress(new ProgressUpdateEvent(downBytes, totalBytes));

        // The callback receives every event, but the notification only updates when more than 2000
        // ms have passed. For example, an event at 5000 ms after a post at 3500 ms is skipped.
        if (SystemClock.elapsedRealtime() - notificationTime > notificationPeriod * 1000) {
            sendNotification(context, new ProgressUpdateEvent(Status.RUNNING, downBytes, totalBytes));
            notificationTime = SystemClock.elapsedRealtime();
        }
    }

    private void onRespSuccess() {
        callback.onSuccess(file.getAbsolutePath());
        // The factory builds a COMPLETED notification, but sendNotification cancels it, so the
        // progress notification disappears.
        sendNotification(context, Status.COMPLETED);
    }

    private void onRespFailed(Throwable e) {
        // This path always reports false for both flags, because this builder does no preloading
        // or background download.
        callback.onFailed(e, false, false);
        // The CANCELLED status is posted, not cancelled, so the notification stays up with the
        // factory's failed layout and no progress bar.
        sendNotification(context, Status.CANCELLED);
    }

    private void sendNotification(Context context, Status status) {
        sendNotification(context, new ProgressUpdateEvent(status));
    }

    private void sendNotification(Context context, ProgressUpdateEvent event) {
        notificationItem.iconId = R.drawable.fake_ic_launcher;
        notificationItem.fileName = file.getName();
        notificationItem.file = file;
        notificationItem.tag = file.getName();
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notification = new NotificationFactoryImpl().build(context, notificationItem, event);

        if (notification == null) {
            return;
        }

        // Only COMPLETED removes the notification. RUNNING, CANCELLED and every other status post
        // or replace it under the same id.
        switch (event.status) {
            case COMPLETED:
                manager.cancel(notificationItem.getNotifyId());
                break;
            default:
                manager.notify(notificationItem.getNotifyId(), notification);
                break;
        }
    }

}
