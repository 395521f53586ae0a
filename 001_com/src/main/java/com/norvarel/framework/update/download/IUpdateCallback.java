package com.norvarel.framework.update.download;

import com.norvarel.framework.http.model.ProgressUpdateEvent;
import com.norvarel.framework.update.update.model.UpdateDataItem;

/**
 * 升级过程的回调
 */
public interface IUpdateCallback {

    /**
     * @param needUpdate   是否有新版本
     * @param needDownload 是否需要下载（本地没有校验通过的安装包）
     * @param item         新版本信息，无更新时为null
     * @param msg          服务器返回的错误信息
     * @param isBack       是否后台下载中
     */
    void onCheck(boolean needUpdate, boolean needDownload, UpdateDataItem item, String msg, boolean isBack);

    void onProgress(ProgressUpdateEvent event);

    void onSuccess(String path);

    void onFailed(Throwable e, boolean preload, boolean back);

    void onInstall();
}
