package com.norvarel.framework.update.update;

import android.content.Context;

import com.norvarel.framework.core.log.Logger;
import com.norvarel.framework.core.network.NetStatusChangeReceiver;

/**
 * 下载过程中监听网络：网络断开后恢复时，按预下载的条件接着下载
 */
public class UpdateObserver implements NetStatusChangeReceiver.NetStatusObserver {

    private final UpdateController controller;
    /**
     * Starts as true, so the first "connected" event is not taken as a reconnect. Only a
     * disconnect followed by a connect triggers preDownload.
     */
    private boolean connected = true;

    public UpdateObserver(UpdateController controller) {
        this.controller = controller;
    }

    @Override
    public void onNetStatusChanged(Context context, boolean connected, int state) {
        boolean reconnected = connected && !this.connected;
        this.connected = connected;
        if (reconnected) {
            Logger.d("network reconnected, state " + state + ", continue preload");
            // state is only logged here. Whether this network allows the download is left to
            // preDownload.
            controller.preDownload(context);
        }
    }
}
