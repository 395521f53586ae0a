package com.norvarel.framework.update.exception;

/**
 * 下载的安装包md5与服务器下发的不一致
 */
public class DownloadFileMd5CheckException extends Exception {

    /**
     * The message is fixed; the exception carries neither the expected nor the actual hash.
     */
    public DownloadFileMd5CheckException() {
        super("下载文件md5校验失败");
    }
}
