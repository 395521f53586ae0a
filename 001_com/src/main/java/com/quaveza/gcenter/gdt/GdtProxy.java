/*
 * Initializes GDTADManager with the app id read from the Bundle key "gdt_appid" and logs whether
 * initWith reported success.
 */
package com.quaveza.gcenter.gdt;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.qq.e.comm.managers.GDTADManager;
import com.quaveza.gcenter.sdk.ads.IDsproxyDelegate;

public class GdtProxy implements IDsproxyDelegate {

    @Override
    public void init(Context context, Bundle property) {
        //初始化广点通广告
        String gdtAppId = property.getString("gdt_appid");
        // The result is only logged, so a failed init does not stop the caller.
        boolean initialised = GDTADManager.getInstance().initWith(context, gdtAppId);
        Log.d("GdtProxy", "GdtProxy=" + initialised);
    }
}
