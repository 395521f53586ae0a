package com.norvarel.framework.http.callback;

import com.norvarel.framework.http.model.APIStatus;
import com.norvarel.framework.http.model.ProgressUpdateEvent;

/**
 * 带进度的请求回调，在主线程回调
 */
public interface RequestCallback2 {

    void onProgress(ProgressUpdateEvent event);

    /**
     * DownloadTask passes the downloaded File here.
     */
    void onSuccess(Object data);

    void onFailed(APIStatus status);
}
