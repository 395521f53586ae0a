/*
 * Runs the app-update flow for an UpdateBuilder. check() sends a GET through NAPIModule, parses
 * the JSON with Gson and stores the payload in dataItem. preDownload, submitMission, validate and
 * onRespSuccess all depend on that payload, so a successful check must come first. Downloads go
 * through RequestUtils; progress reaches the callback and throttled notifications. On success the
 * file is verified by MD5, installed unless it was a plain preload, or deleted on a mismatch. The
 * static flags preloading and backDownload are shared by all controllers. backDownload turns
 * notifications on, and the next check() takes a shortcut without querying. A per-version flag in
 * SharedPreferences, set by onRedDotDismiss, lowers the red-dot display mode.
 */
package com.norvarel.framework.update.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.norvarel.framework.core.log.Logger;
import com.norvarel.framework.core.network.NetStatusChangeReceiver;
import com.norvarel.framework.core.security.MD5Utils;
import com.norvarel.framework.core.security.CryptoUtils;
import com.norvarel.framework.core.utils.AppUtil;
import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.framework.core.utils.NetworkUtil;
import com.norvarel.framework.http.RequestUtils;
import com.norvarel.framework.http.DownloadTask;
import com.norvarel.framework.http.callback.RequestCallback2;
import com.norvarel.framework.http.download.Status;
import com.norvarel.framework.http.model.APIStatus;
import com.norvarel.framework.http.model.ProgressUpdateEvent;
import com.norvarel.framework.http.napi.HttpRequest;
import com.norvarel.framework.http.napi.Method;
import com.norvarel.framework.http.napi.NAPIModule;
import com.norvarel.framework.http.napi.handler.StringRequestHandler;
import com.norvarel.framework.update.UpdateBuilder;
import com.norvarel.framework.update.basic.NotificationFactoryImpl;
import com.norvarel.framework.update.basic.NotificationItem;
import com.norvarel.framework.update.exception.DownloadFileMd5CheckException;
import com.norvarel.framework.update.update.model.UpdateCheckDataItem;
import com.norvarel.framework.update.update.model.UpdateDataItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UpdateController {

    private static final boolean ENABLE_AES_CHECK = true;
    private static final String AES_KEY = "";
    private UpdateBuilder builder;
    private UpdateDataItem dataItem;
    private DownloadTask downloadTask;
    /**
     * Static and shared by every controller. It is true while the current download is a preload,
     * and onRespSuccess reads it to decide whether to install.
     */
    private static boolean preloading;
    /**
     * Static. Set only by backDownload(); it gates every notification and is cleared after a
     * successful download or by the next check.
     */
    private static boolean backDownload;
    private UpdateObserver netObserver;
    private Notification notification;
    private long notificationTime;
    private NotificationManager manager;
    /**
     * These codes are matched against the entries of dataItem.preload to decide whether the
     * current network allows preloading.
     */
    private static final int PRELOAD_4G = 1;
    private static final int PRELOAD_WIFI = 2;
    private static final int PRELOAD_OTHER = 3;

    private NotificationItem notificationItem = new NotificationItem();
    /**
     * Seconds between progress notifications, compared in milliseconds in onProgressBack.
     */
    private int notificationPeriod = 2;


    public UpdateController(UpdateBuilder builder) {
        this.builder = builder;
        netObserver = new UpdateObserver(this);
    }

    @WorkerThread
    public void check(final Context context) {

        // backDownload is still true when sendNotification runs here, so the UNKNOWN status
        // reaches it. The factory returns a blank notification for that status and the switch
        // cancels it, which removes any progress notification. Only then are the flags cleared,
        // and the cached dataItem is reported without a network call.
        if (backDownload) {
            sendNotification(context, Status.UNKNOWN);
            backDownload = false;
            preloading = false;
            builder.callback.onCheck(true, true, dataItem, "", true);
            return;
        }

        NAPIModule module = NAPIModule.napi();
        List<NameValueUtils.NameValuePair> list = convert(builder.params);

        module.exec(Method.Get, builder.url, builder.headers, list, new StringRequestHandler() {
            @Override
            public void onSuccess(@Nullable HttpRequest request, int status, String responseBody) {
                // Any status other than 200 counts as no update, with an empty message.
                if (status != 200) {
                    builder.callback.onCheck(false, true, null, "", false);
                    return;
                }

                UpdateCheckDataItem item = null;
                boolean needUpdate = false;
                String msg = "";
                try {
                    // A parse failure leaves item null, which is handled below as no update with
                    // an empty message.
                    item = (new Gson()).fromJson(responseBody, UpdateCheckDataItem.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A nonzero server code passes the server's message to the callback; dataItem
                // keeps its previous value.
                if (item == null || item.code != 0) {
                    msg = item != null ? item.message : msg;
                } else {
                    dataItem = item.data;
                    if (dataItem != null && dataItem.update == 1) {
                        needUpdate = true;
                        //根据提示频次，更新dataItem中的displayMode,不再提示红点则使mode=0,只提示一次的mode=2
                        dataItem.displayMode = filterDisplayMode(context, dataItem.smallVersion, dataItem.displayMode);
                        // Tagging with the version changes getSaveName. For version "2.0" the file
                        // becomes "2.0_upgrade.apk", so a file saved for another version is not
                        // validated as current.
                        builder.tag(dataItem.version);
                    }
                }


                if (needUpdate) {
                    // The second argument says whether a download is still needed. It is false
                    // when a file matching the expected MD5 is already saved.
                    builder.callback.onCheck(true, !validate(dataItem.md5), dataItem, msg, false);
                } else {
                    builder.callback.onCheck(false, true, null, msg, false);
                }
            }

            @Override
            public void onFailed(@Nullable HttpRequest request, String errorMessage, Throwable e) {
                builder.callback.onCheck(false, true, null, "", false);
            }

            @Override
            public void onCancel(@Nullable HttpRequest request) {

            }
        });
    }


    private List<NameValueUtils.NameValuePair> convert(Map<String, String> params) {
        ArrayList<NameValueUtils.NameValuePair> list = new ArrayList<>();
        // A null or empty map gives an empty list. Blank keys are skipped, and null values are
        // passed through.
        if (params == null || params.size() == 0) {
            return list;
        }
        for (String s : params.keySet()) {
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            list.add(new NameValueUtils.NameValuePair(s, params.get(s)));
        }
        return list;
    }

    /**
     * 根据提示频次，更新dataItem中的displayMode,不再提示红点则使mode=0,只提示一次的mode=2
     */
    private int filterDisplayMode(Context context, String newVersionCode, int newDisplay) {
        if (context == null || TextUtils.isEmpty(newVersionCode)) {
            return newDisplay;
        }

        // Mode 2 is returned unchanged, whatever the stored flag says.
        if (2 == newDisplay) {
            return newDisplay;
        }

        // The key here is dataItem.smallVersion, so callers of onRedDotDismiss must pass that same
        // string for the flag to apply.
        boolean removeDot = context.getSharedPreferences("qk_app_upgrade", Context.MODE_MULTI_PROCESS)
                .getBoolean(newVersionCode, false);

        if (!removeDot) {
            return newDisplay;
        }

        //如果此时不需要显示红点了
        if (1 == newDisplay) {
            newDisplay = 0;
        } else if (3 == newDisplay) {
            newDisplay = 2;
        }
        return newDisplay;
    }

    /**
     * apply() writes asynchronously, and the flag is keyed by the version string.
     */
    public void onRedDotDismiss(Context context, String version) {
        if (context == null || TextUtils.isEmpty(version)) {
            return;
        }
        context.getSharedPreferences("qk_app_upgrade", Context.MODE_MULTI_PROCESS)
                .edit().putBoolean(version, true).apply();
    }

    public void backDownload(Context context) {
        // Only the flag is set here. It turns on notifications, makes a download that finishes
        // during a preload install, and makes the next check() take the shortcut.
        backDownload = true;
    }

    public void preDownload(Context context) {
        // Nothing happens until a check has stored an update payload.
        if (dataItem == null) {
            return;
        }

        List<Integer> preload = dataItem.preload;

        //如果已经下载过文件，并且md5正确，就不需要在下载了
        if (validate(dataItem.md5)) {
            return;
        }

        //如果不需要预加载，就直接返回
        if (!isNeedPreload(context, preload)) {
            return;
        }

        //如果不在指定的网络下，就直接返回
        int state = NetworkUtil.getNetworkState(context);
        // For example, on Wi-Fi the code is 2, so a preload list of [1] skips the download while
        // [1, 2] starts it.
        int preloadNetwork = state == NetworkUtil.NETWORK_WIFI ? PRELOAD_WIFI :
                state == NetworkUtil.NETWORK_4G ? PRELOAD_4G : PRELOAD_OTHER;

        if (preload.contains(preloadNetwork)) {
            prepareDownload(context, true);
        }
    }

    private boolean isNeedPreload(Context context, List<Integer> preload) {
        // Returns false for a null or empty list, or when there is no network connection.
        return preload != null && preload.size() > 0 && NetworkUtil.isNetworkConnected(context);

    }

    public void retry(Context context) {
        prepareDownload(context, false);
    }

    public boolean prepareDownload(Context context, boolean pre) {
        // The flag is set even if submitMission returns early for a missing URL, and the method
        // returns true in every case.
        preloading = pre;
        submitMission(context);
        return true;
    }

    public boolean validate(String md5) {
        // isExistDownload matches by name prefix, but the digest below reads the exact file name.
        if (!isExistDownload()) {
            return false;
        }

        //检验md5
        String fileMd5 = MD5Utils.getFileMd5(new File(builder.getFileName()).getAbsolutePath());

        // The expected value comes from running the server's md5 string through
        // CryptoUtils.encrypt. The match ignores case, and an empty digest never matches.
        String expectedMd5 = CryptoUtils.encrypt(ENABLE_AES_CHECK ? AES_KEY : "", md5);
        if (!TextUtils.isEmpty(fileMd5) && fileMd5.equalsIgnoreCase(expectedMd5)) {
            Logger.d("file md5 is valid.");
            return true;
        } else {
            Logger.d("file md5 is not valid.");
            return false;
        }
    }

    public boolean install(Context context) {

        // On API 23 and lower, chmod runs first for the file and each parent directory. Any
        // exception is logged, and the install proceeds either way.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            try {
                File file = new File(builder.getFileName());
                chmod(file);
                Logger.d("chmod success!!!!");
            } catch (Exception e) {
                Logger.d("chmod failed!!!!");
                e.printStackTrace();
            }
        }
        AppUtil.install(context, builder.getFileName());
        builder.callback.onInstall();
        return true;
    }

    /**
     * Recurses through getParentFile until it returns null at the root, running and waiting for
     * one process per level.
     */
    private void chmod(File path) throws IOException {
        if (path == null) {
            return;
        }

        String command = path.getAbsolutePath();

        Process process = Runtime.getRuntime().exec(command);
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Logger.d("proc" + path.getName() + "=> " + (process == null ? "" : process.exitValue()));

        chmod(path.getParentFile());
    }


    public boolean pause() {
        return true;
    }

    public void reset() {
        NetStatusChangeReceiver.removeObserver(netObserver);
    }


    /**
     * Synchronized so that overlapping calls create one task at a time; each call replaces
     * downloadTask.
     */
    private synchronized void submitMission(Context context) {

        if (dataItem == null || TextUtils.isEmpty(dataItem.url)) {
            Logger.d("download url is empty.");
            return;
        }

        File file = new File(builder.getFileName());
        // The observer is registered on every download and removed only by reset() on the success
        // path.
        NetStatusChangeReceiver.addObserver(context, netObserver);

        downloadTask = new RequestUtils.Builder(dataItem.url)
                .breakPoint(true)
                .callback(new RequestCallback2() {
                    @Override
                    public void onProgress(ProgressUpdateEvent event) {
                        onProgressBack(context, event);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        onRespSuccess(context);
                    }

                    @Override
                    public void onFailed(APIStatus e) {
                        onRespFailed(context, e.throwable);
                    }
                }).download(file);
    }

    public DownloadTask getDownloadTask() {
        return downloadTask;
    }


    private void onProgressBack(Context context, ProgressUpdateEvent event) {
        long downBytes = event.bytes;
        long totalBytes = event.total;

        // Clamps overshoot: 1050 of 1000 is reported as 1000 of 1000.
        if (downBytes > totalBytes) {
            downBytes = totalBytes;
        }

        builder.callback.onProgress(new ProgressUpdateEvent(downBytes, totalBytes));

        // Throttled to one notification per 2000 ms. sendNotification also drops the event unless
        // backDownload is set.
        if (SystemClock.elapsedRealtime() - notificationTime > notificationPeriod * 1000) {
            sendNotification(context, new ProgressUpdateEvent(Status.RUNNING, downBytes, totalBytes));
            notificationTime = SystemClock.elapsedRealtime();
        }
    }

    private void onRespSuccess(Context context) {
        boolean success = validate(dataItem.md5);
        // These values are captured before the flags are cleared below, so the MD5 failure
        // callback reports the state the download ran under.
        final boolean wasPreloading = preloading, wasBackDownload = backDownload;

        if (success) {
            Logger.d("onSuccess: preload = " + preloading + ", file: " + builder.getSaveName());

            builder.callback.onSuccess(builder.getFileName());

            //在预加载的时候即便下载成功，也不直接安装，只有downback的时候才直接安装
            if (!preloading || backDownload) {
                install(context);
            }
        }

        reset();
        preloading = false;
        // This is sent before backDownload is cleared; otherwise sendNotification would return
        // early and the progress notification would stay.
        sendNotification(context, Status.COMPLETED);
        backDownload = false;

        // A file that fails the MD5 check is deleted so later validate calls do not find it.
        if (!success) {
            try {
                File file = new File(builder.getFileName());
                if (file.exists()) {
                    file.delete();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            builder.callback.onFailed(new DownloadFileMd5CheckException(), wasPreloading, wasBackDownload);
        }
    }

    private void onRespFailed(Context context, Throwable throwable) {
        // The callback sees the flags before preloading is cleared. backDownload is left set, and
        // the CANCELLED status below cancels the notification.
        builder.callback.onFailed(throwable, preloading, backDownload);
        preloading = false;
        sendNotification(context, Status.CANCELLED);
    }

    private void sendNotification(Context context, Status status) {

        sendNotification(context, new ProgressUpdateEvent(status));
    }


    private void sendNotification(Context context, ProgressUpdateEvent event) {
        // Every notification from this controller is suppressed unless a background download was
        // requested.
        if (!backDownload) {
            return;
        }

        notificationItem.iconId = builder.iconId;
        notificationItem.fileName = builder.getSaveName();
        notificationItem.file = new File(builder.getFileName());
        notificationItem.tag = "upgrade_download";
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notification = new NotificationFactoryImpl().build(context, notificationItem, event);

        if (notification == null) {
            return;
        }

        // Only RUNNING posts a notification; every other status, including COMPLETED and
        // CANCELLED, removes it.
        switch (event.status) {

            case RUNNING:
                manager.notify(notificationItem.getNotifyId(), notification);
                break;
            default:
                manager.cancel(notificationItem.getNotifyId());
                break;
        }
    }


    private void clearUnUsedInstallPkg() {
        File file = new File(builder.savePath);
        if (file.isDirectory()) {
            File[] list = file.listFiles();
            if (list == null) {
                return;
            }
            for (File f : list) {
                if (f.getName().startsWith(builder.getSaveName())) {
                    continue;
                }
                f.delete();
            }
        }
    }

    /**
     * Any file in savePath whose name starts with getSaveName counts, so "2.0_upgrade.apk.tmp"
     * would match too.
     */
    private boolean isExistDownload() {
        File file = new File(builder.savePath);
        if (file.isDirectory()) {
            File[] list = file.listFiles();
            if (list == null) {
                return false;
            }
            for (File f : list) {
                if (f.getName().startsWith(builder.getSaveName())) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

}
