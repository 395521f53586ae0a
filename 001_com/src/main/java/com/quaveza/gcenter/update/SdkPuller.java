package com.quaveza.gcenter.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.quaveza.gcenter.GcShellConfig;
import com.quaveza.gcenter.core.ICliUtils;
import com.quaveza.gcenter.core.ReportUtils;
import com.quaveza.gcenter.shell.BuildConfig;
import com.telmenia.util.Util;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 热更包拉取：向热更CGI报告壳的 appId、market 和正在运行的版本，CGI 给出更新的版本时下载到
 * LoadRemote 数据目录下的 hot_remote.jar(md5 校验通过才保留)，下次启动时由 LoadRemote 加载。
 * 同时记录云控开关 sp_is_update：为 1 时即使远程包版本低于内置包也使用远程包。
 * 版本号与 LoadRemote 一样按字符串(String.compareTo)比较。
 */
public class SdkPuller {
    private static final String TAG = "SdkPuller";

    public static final String KEY_HOTFIX_CGI_URL = "HOTFIX_CGI_URL";
    static final String SP_APP_ID = "sp_app_id";
    private static final int TIMEOUT_MS = 15000;

    private Handler handler;

    private SdkPuller() {
    }

    public static SdkPuller getInstance() {
        return Inner.instance;
    }

    private static class Inner {
        private static final SdkPuller instance = new SdkPuller();
    }

    /**
     * 后台检查并下载新的热更包；请求在同一个后台线程上依次执行
     */
    public void start(final Context context) {
        if (context == null) {
            return;
        }
        // start and checkUpdate post to the one handler thread, so a check and a download never
        // run at the same time.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                pull(context, true);
            }
        });
    }

    /**
     * 后台刷新云控开关 sp_is_update(不下载)，结果在下次启动时生效
     */
    public void checkUpdate(final Context context) {
        if (context == null) {
            return;
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                pull(context, false);
            }
        });
    }

    /**
     * synchronized so concurrent first calls create only one HandlerThread; that thread is never
     * quit.
     */
    private synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("gc/sdk-puller");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    /**
     * Every Throwable is logged here, because an exception escaping the Runnable would end the
     * looper thread and crash the app.
     */
    private void pull(Context context, boolean download) {
        try {
            doPull(context, download);
        } catch (Throwable e) {
            Log.e(TAG, "pull failed", e);
        }
    }

    private void doPull(Context context, boolean download) {
        SharedPreferences sp = context.getSharedPreferences(LoadRemote.SHAREDPREFERENCES_CONFIG, Context.MODE_PRIVATE);
        GcShellConfig.ConfigCallback callback = LoadRemote.gcShellConfig == null ? null
                : LoadRemote.gcShellConfig.getConfigCallback();
        GcShellConfig.ShellParams params = LoadRemote.gcShellConfig == null ? null
                : LoadRemote.gcShellConfig.getParams();

        // A non-empty appId from the shell params wins and is saved, so later pulls without params
        // still send it; with neither, "" is sent.
        String appId = params != null && !TextUtils.isEmpty(params.getAppId())
                ? params.getAppId() : sp.getString(SP_APP_ID, "");
        if (params != null && !TextUtils.isEmpty(params.getAppId())) {
            sp.edit().putString(SP_APP_ID, params.getAppId()).commit();
        }
        String market = params != null && !TextUtils.isEmpty(params.getMarket())
                ? params.getMarket() : BuildConfig.MARKET;
        String running = runningVersion(callback, sp);

        String cgi = Uri.parse(getCgiUrl(context)).buildUpon()
                .appendQueryParameter("app_id", appId)
                .appendQueryParameter("market", market)
                .appendQueryParameter("version", running)
                .appendQueryParameter("shell_version", BuildConfig.SDK_VERSION)
                .appendQueryParameter("os", "android")
                .build().toString();
        JSONObject data;
        try {
            JSONObject resp = new JSONObject(new String(httpGet(cgi), "UTF-8"));
            // Only code 0 with a data object counts as an answer; any other reply, a network or a
            // JSON error is reported and ends this pull.
            if (resp.optInt("code", -1) != 0) {
                throw new IOException("cgi refused: " + resp.optString("message"));
            }
            data = resp.optJSONObject("data");
            if (data == null) {
                throw new IOException("cgi answered no data");
            }
        } catch (Exception e) {
            Log.e(TAG, "check update failed: " + e);
            report(context, callback, e.getMessage(), e.getClass().getSimpleName());
            return;
        }
        // is_update is saved even on a check-only pull, and only when the answer carries it;
        // LoadRemote reads it at the next start.
        if (data.has("is_update")) {
            sp.edit().putInt(LoadRemote.SP_IS_UPDATE, data.optInt("is_update")).commit();
        }
        // checkUpdate stops here; a download also needs update == 1.
        if (!download || data.optInt("update", 0) != 1) {
            return;
        }
        String version = data.optString("version");
        String url = data.optString("url");
        String md5 = data.optString("md5");
        if (TextUtils.isEmpty(version) || TextUtils.isEmpty(url) || TextUtils.isEmpty(md5)) {
            report(context, callback, "cgi answer lacks version/url/md5", "InvalidAnswer");
            return;
        }
        // String comparison, as in LoadRemote: "1.10" sorts before "1.9", so such an offer counts
        // as not newer.
        if (version.compareTo(running) <= 0) {
            Log.i(TAG, "offered " + version + " is not newer than running " + running);
            return;
        }
        File dir = new File(dataPath(context));
        File remote = new File(dir, LoadRemote.DEX_REMOTE_FILENAME);
        // A jar of this version or newer is already waiting; the saved version defaults to "0"
        // when none is recorded.
        if (remote.isFile() && sp.getString(LoadRemote.SP_REMOTE_VERSION, "0").compareTo(version) >= 0) {
            Log.i(TAG, version + " already downloaded, waiting for next start");
            return;
        }
        download(context, callback, sp, url, version, md5, dir, remote);
    }

    private void download(Context context, GcShellConfig.ConfigCallback callback, SharedPreferences sp,
                          String url, String version, String md5, File dir, File remote) {
        long begin = System.currentTimeMillis();
        if (callback != null) {
            ReportUtils.reportDownload(context, callback, "START", url, 0);
        }
        // The body goes to a .tmp file first, so an interrupted or mismatched download never
        // overwrites hot_remote.jar.
        File tmp = new File(dir, LoadRemote.DEX_REMOTE_FILENAME + ".tmp");
        try {
            byte[] jar = httpGet(url);
            FileOutputStream fos = new FileOutputStream(tmp);
            try {
                fos.write(jar);
            } finally {
                fos.close();
            }
            String fileMd5 = ICliUtils.streamMD5(new FileInputStream(tmp), 0, -1);
            // Case-insensitive, so upper- or lower-case hex from the CGI both match.
            if (!md5.equalsIgnoreCase(fileMd5)) {
                throw new IOException("md5 mismatch: expected " + md5 + " got " + fileMd5);
            }
            // The old jar is removed before the rename; if the rename then fails, no remote jar is
            // left until a later download.
            if (remote.exists() && !remote.delete()) {
                throw new IOException("cannot replace " + remote);
            }
            if (!tmp.renameTo(remote)) {
                throw new IOException("cannot move " + tmp + " to " + remote);
            }
            // The version is recorded only after the jar is in place, so the skip check above
            // never counts a half-written file.
            sp.edit().putString(LoadRemote.SP_REMOTE_VERSION, version).commit();
            Log.i(TAG, "downloaded " + version + " to " + remote);
            if (callback != null) {
                ReportUtils.reportDownload(context, callback, "SUCCESS", url, System.currentTimeMillis() - begin);
            }
        } catch (Exception e) {
            Log.e(TAG, "download " + url + " failed: " + e.getMessage());
            // Drop the partial or mismatched temp file; the previous jar stays unless it was
            // already deleted.
            tmp.delete();
            report(context, callback, e.getMessage(), e.getClass().getSimpleName());
        }
    }

    private static void report(Context context, GcShellConfig.ConfigCallback callback, String msg, String type) {
        if (callback != null) {
            // Without a config callback errors are only logged; a null message is sent as "null".
            ReportUtils.reportDownloadError(context, callback, String.valueOf(msg), type);
        }
    }

    private static String runningVersion(GcShellConfig.ConfigCallback callback, SharedPreferences sp) {
        String running = null;
        if (callback != null) {
            try {
                running = callback.getRunningSdkVersion();
            } catch (Throwable ignored) {
            }
        }
        // An empty or "0" answer from the callback falls back to the saved running version, then
        // to the shell's own SDK_VERSION.
        if (TextUtils.isEmpty(running) || "0".equals(running)) {
            running = sp.getString(LoadRemote.SP_RUNING_VERSION, BuildConfig.SDK_VERSION);
        }
        return running;
    }

    private static String dataPath(Context context) {
        if (LoadRemote.SDK_DATA_PATH != null) {
            return LoadRemote.SDK_DATA_PATH;
        }
        return context.getDir("gcsdk", Context.MODE_PRIVATE).getAbsolutePath();
    }

    static String getCgiUrl(Context context) {
        String url = null;
        try {
            url = Util.getSDKConfigForKey(context, KEY_HOTFIX_CGI_URL);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // An empty or unreadable config value falls back to the backup CGI.
        return TextUtils.isEmpty(url) ? LoadRemote.DEX_UPDATE_CGI_BACKUP_01 : url;
    }

    /**
     * Reads the whole body into memory; any status but 200 is an IOException, and the connection
     * is always disconnected.
     */
    private static byte[] httpGet(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 15 s for connecting and 15 s per read; there is no limit on the whole transfer.
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int code = conn.getResponseCode();
            if (code != 200) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ICliUtils.CopyIToO(in, bos);
            return bos.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
