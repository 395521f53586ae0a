/*
 * Stand-in for the heytap push SDK's AppPushService: the service base class the app's push service extends;
 * the SDK hands it command, app and SPT data messages.
 */
package com.heytap.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.heytap.mcssdk.c.a;
import com.heytap.mcssdk.c.b;
import com.heytap.mcssdk.c.e;

public class AppPushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void processMessage(Context context, b commandMessage) {
        Log.i("heytap", "command " + commandMessage);
    }

    public void processMessage(Context context, a appMessage) {
        Log.i("heytap", "app " + appMessage);
    }

    public void processMessage(Context context, e sptDataMessage) {
        Log.i("heytap", "spt " + sptDataMessage);
    }
}
