// Stand-in for the iclicash (CPC) ad SDK (com.iclicash.advlib.core.IMultiAdObject): a loaded ad.
package com.iclicash.advlib.core;

import android.app.Activity;
import android.view.ViewGroup;

public interface IMultiAdObject {

    interface ADEventListener {
        void onADExposed();

        void onAdClick();

        void onAdFailed(String msg);
    }

    String getSlotId();

    void bindView(ViewGroup container, ADEventListener listener);

    void showRewardVideo(Activity activity, AdRequestParam.ADRewardVideoListener listener);
}
