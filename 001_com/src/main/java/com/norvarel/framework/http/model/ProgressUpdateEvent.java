package com.norvarel.framework.http.model;

import com.norvarel.framework.http.download.Status;

/**
 * 下载进度：状态、已下载字节数、总字节数（未知时为-1）
 */
public class ProgressUpdateEvent {

    public final Status status;
    public final long bytes;
    public final long total;

    public ProgressUpdateEvent(long bytes, long total) {
        this(Status.RUNNING, bytes, total);
    }

    /**
     * A status-only event carries 0/0 bytes, so a total of 0 here does not mean an empty file.
     */
    public ProgressUpdateEvent(Status status) {
        this(status, 0, 0);
    }

    public ProgressUpdateEvent(Status status, long bytes, long total) {
        this.status = status;
        this.bytes = bytes;
        this.total = total;
    }
}
