package com.norvarel.framework.http.download;

/**
 * 下载任务的状态
 */
public enum Status {
    /**
     * ProgressUpdateEvent(bytes, total) always reports RUNNING. Other states come only through the
     * explicit constructors.
     */
    UNKNOWN,
    QUEUED,
    RUNNING,
    PAUSED,
    COMPLETED,
    CANCELLED
}
