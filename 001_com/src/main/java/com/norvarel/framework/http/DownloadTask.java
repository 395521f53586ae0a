package com.norvarel.framework.http;

import android.os.Handler;
import android.os.Looper;

import com.norvarel.framework.core.log.Logger;
import com.norvarel.framework.http.callback.RequestCallback2;
import com.norvarel.framework.http.model.APIStatus;
import com.norvarel.framework.http.model.ProgressUpdateEvent;
import com.norvarel.framework.http.napi.NAPIModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件下载任务：支持断点续传（Range），下载过程中回调进度，结果在主线程回调
 */
public class DownloadTask implements Runnable {

    private static final int BUFFER_SIZE = 8192;
    /**
     * When the total length is unknown, progress is posted once per 64 KiB (65536 bytes)
     * downloaded.
     */
    private static final long PROGRESS_STEP_UNKNOWN = 64 * 1024;

    private final String url;
    private final File file;
    private final boolean breakPoint;
    private final RequestCallback2 callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Created and started only through RequestUtils.Builder.download.
     */
    DownloadTask(String url, File file, boolean breakPoint, RequestCallback2 callback) {
        this.url = url;
        this.file = file;
        this.breakPoint = breakPoint;
        this.callback = callback;
    }

    void start() {
        // Every task runs on its own new thread; there is no pool or queue.
        new Thread(this, "DownloadTask").start();
    }

    @Override
    public void run() {
        // Throwable rather than Exception, so that errors also reach onFailed instead of ending
        // the thread without a callback.
        try {
            download();
            Logger.d("download success: " + file.getAbsolutePath());
            postSuccess();
        } catch (Throwable e) {
            Logger.d("download failed: " + url + " " + e);
            postFailed(e);
        }
    }

    private void download() throws IOException {
        // Bytes already on disk to resume from; 0 means the whole file is fetched.
        long existed = 0;
        if (file.exists()) {
            if (breakPoint) {
                existed = file.length();
            } else {
                // Even if this delete fails, existed stays 0, so the stream below opens in
                // overwrite mode.
                file.delete();
            }
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        Request.Builder builder = new Request.Builder().url(url).get();
        if (existed > 0) {
            // A Range header is sent only when there is something to resume. For example, 1000
            // bytes on disk asks for "bytes=1000-".
            builder.header("Range", "bytes=" + existed + "-");
        }

        Response response = NAPIModule.napi().client().newCall(builder.build()).execute();
        try {
            // 已经下载完整，服务器不再有可给的范围
            if (response.code() == 416 && existed > 0) {
                // The file on disk is reported as complete. run() then posts success without
                // reading any body.
                postProgress(existed, existed);
                return;
            }
            if (!response.isSuccessful()) {
                throw new IOException("download failed, http status " + response.code());
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("download failed, empty body");
            }

            // A 200 answer to a Range request carries the whole file, so it must overwrite. Only a
            // 206 continues the existing bytes.
            boolean append = response.code() == 206 && existed > 0;
            if (!append) {
                existed = 0;
            }
            long length = body.contentLength();
            // The Content-Length of a 206 covers only the remaining part, so the bytes on disk are
            // added. For example, 1000 on disk plus 4000 sent gives 5000. The total is -1 when the
            // length is unknown.
            long total = length < 0 ? -1 : existed + length;
            Logger.d("download " + url + " from " + existed + ", total " + total);

            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                // Counting from existed keeps both the progress and the final length check
                // relative to the whole file.
                long done = existed;
                // -1 never equals a computed step, so the first chunk always posts progress. With
                // total 5000 and done 2600, the step is 52.
                long lastStep = -1;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // 每变化1%（总长未知时每64K）回调一次进度
                    long step = total > 0 ? done * 100 / total : done / PROGRESS_STEP_UNKNOWN;
                    if (step != lastStep) {
                        lastStep = step;
                        postProgress(done, total);
                    }
                }
                out.flush();
                // A stream that ends short of a known length is a failure. The partial bytes stay
                // on disk, so a later breakPoint download can resume from them.
                if (total > 0 && done < total) {
                    throw new IOException("download interrupted at " + done + "/" + total);
                }
            } finally {
                out.close();
            }
        } finally {
            response.close();
        }
    }

    /**
     * Progress, success and failure are all posted to the main looper. Nothing is posted when
     * there is no callback.
     */
    private void postProgress(final long bytes, final long total) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onProgress(new ProgressUpdateEvent(bytes, total));
            }
        });
    }

    private void postSuccess() {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(file);
            }
        });
    }

    private void postFailed(final Throwable e) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(new APIStatus(e));
            }
        });
    }
}
