package com.norvarel.framework.http;

import com.norvarel.framework.http.callback.RequestCallback2;

import java.io.File;

/**
 * 请求的构建入口
 */
public class RequestUtils {

    /**
     * breakPoint defaults to false. The callback may stay null, in which case the download runs
     * with no notifications.
     */
    public static class Builder {
        private final String url;
        private boolean breakPoint;
        private RequestCallback2 callback;

        public Builder(String url) {
            this.url = url;
        }

        /**
         * 断点续传：已有的部分文件用Range请求接着下载
         */
        public Builder breakPoint(boolean breakPoint) {
            this.breakPoint = breakPoint;
            return this;
        }

        public Builder callback(RequestCallback2 callback) {
            this.callback = callback;
            return this;
        }

        /**
         * 在后台线程下载到file，回调在主线程
         */
        public DownloadTask download(File file) {
            // Each call creates and starts a separate task on its own thread.
            DownloadTask task = new DownloadTask(url, file, breakPoint, callback);
            task.start();
            return task;
        }
    }
}
