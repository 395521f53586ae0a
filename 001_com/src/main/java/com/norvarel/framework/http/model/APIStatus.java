package com.norvarel.framework.http.model;

/**
 * 请求失败的结果，throwable 是失败的原因
 */
public class APIStatus {

    /**
     * Any failure cause, for example the IOException carrying the HTTP status from DownloadTask.
     */
    public final Throwable throwable;

    public APIStatus(Throwable throwable) {
        this.throwable = throwable;
    }
}
