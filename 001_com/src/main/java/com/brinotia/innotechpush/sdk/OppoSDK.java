/*
 * Reads the OPPO key and secret from manifest meta-data and passes them, with an OppoPushCallback,
 * to a_2.a().a when constructed. Static helpers call a_2.a().e() and reset the launcher badge.
 */
package com.brinotia.innotechpush.sdk;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.heytap.mcssdk.a_2;
import com.brinotia.innotechpush.service.OppoPushCallback;
import com.brinotia.innotechpush.utils.CommonUtils;
import com.brinotia.innotechpush.utils.LogUtils;

public class OppoSDK {
    public OppoSDK(Application application) {
        String appKey = CommonUtils.getMetaDataString(application, "OPPO_APP_KEY");
        String appSecret = CommonUtils.getMetaDataString(application, "OPPO_APP_SECRET");

        a_2.a().a(application, appKey, appSecret, new OppoPushCallback(application));
    }

    public static void unRegister(){
        a_2.a().e();
    }

    public static void setAppBadgeCount(Context context) {
        try {
            Bundle extra = new Bundle();
            // The count is always zero, so this call clears the badge rather than showing a
            // number.
            extra.putInt("app_badge_count", 0);
            context.getContentResolver().call(Uri.parse("content://com.android.badge/badge"), "setAppBadgeCount", null, extra);
        } catch (Exception e) {
            // Any exception is logged and swallowed, so callers never see a failure.
            LogUtils.e(context, "Write unread number FAILED!!! e = " + e);
        }
    }
}
