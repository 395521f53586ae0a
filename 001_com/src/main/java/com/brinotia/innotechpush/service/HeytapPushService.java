/*
 * Subclasses heytap's AppPushService so that each processMessage overload runs the superclass
 * handling first and then logs the message under the OPPO log tag.
 */
package com.brinotia.innotechpush.service;

import android.content.Context;

import com.heytap.mcssdk.AppPushService;
import com.heytap.mcssdk.c.a;
import com.heytap.mcssdk.c.b;
import com.heytap.mcssdk.c.e;
import com.brinotia.innotechpush.utils.LogUtils;

public class HeytapPushService extends AppPushService {
    @Override
    public void processMessage(Context context, b commandMessage) {
        super.processMessage(context, commandMessage);
        LogUtils.e(context,  LogUtils.TAG_OPPO+ "commandMessage" + commandMessage);
    }

    @Override
    public void processMessage(Context context, a appMessage) {
        super.processMessage(context, appMessage);
        LogUtils.e(context,  LogUtils.TAG_OPPO + "appMessage" + appMessage);

    }

    @Override
    public void processMessage(Context context, e sptDataMessage) {
        // Only this overload hands the superclass the application context instead of the received
        // one. The log call still uses the received context.
        super.processMessage(context.getApplicationContext(), sptDataMessage);
        LogUtils.e(context, LogUtils.TAG_OPPO + "sptDataMessage" + sptDataMessage);
    }
}
