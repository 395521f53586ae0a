package com.norvarel.framework.update.download;

import com.norvarel.framework.core.log.Logger;
import com.norvarel.framework.http.model.ProgressUpdateEvent;
import com.norvarel.framework.update.update.model.UpdateDataItem;

/**
 * 默认的升级回调，只记录日志
 */
public class UpdateCallback implements IUpdateCallback {

    @Override
    public void onCheck(boolean needUpdate, boolean needDownload, UpdateDataItem item, String msg, boolean isBack) {
        // item is null when there is no update, so the version is logged as "null".
        Logger.d("onCheck: needUpdate=" + needUpdate + ", needDownload=" + needDownload
                + ", version=" + (item == null ? null : item.version) + ", msg=" + msg + ", back=" + isBack);
    }

    @Override
    public void onProgress(ProgressUpdateEvent event) {
        // total is -1 when the server gave no length.
        Logger.d("onProgress: " + event.bytes + "/" + event.total);
    }

    @Override
    public void onSuccess(String path) {
        Logger.d("onSuccess: " + path);
    }

    @Override
    public void onFailed(Throwable e, boolean preload, boolean back) {
        Logger.d("onFailed: " + e + ", preload=" + preload + ", back=" + back);
    }

    @Override
    public void onInstall() {
        Logger.d("onInstall");
    }
}
