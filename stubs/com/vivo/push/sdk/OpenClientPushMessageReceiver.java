/*
 * Stand-in for the vivo push SDK's OpenClientPushMessageReceiver: the vivo push service's
 * broadcast (action com.vivo.pushclient.action.RECEIVE) carries either a clicked notification
 * (extra "notification", a d.b) or a register id (extra "regId").
 */
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.d.b;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.vivo.pushclient.action.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION.equals(intent.getAction())) {
            return;
        }
        Object message = intent.getSerializableExtra("notification");
        if (message instanceof b) {
            onNotificationMessageClicked(context, (b) message);
        } else if (intent.hasExtra("regId")) {
            onReceiveRegId(context, intent.getStringExtra("regId"));
        }
    }

    public abstract void onNotificationMessageClicked(Context context, b message);

    public abstract void onReceiveRegId(Context context, String regId);
}
