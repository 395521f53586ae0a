package com.brinotia.innotechpush.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备在推送服务器上的 guid：每次安装生成一次并保存
 */
public class TokenUtils {
    private static final String SP_NAME = "brinotia_push_token";
    private static final String KEY_GUID = "guid";

    /**
     * synchronized stops two first callers in this process from each creating a different guid. A
     * null context returns null.
     */
    public static synchronized String getGuid(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String guid = sp.getString(KEY_GUID, null);
        if (guid == null) {
            guid = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so the new guid (32 hex characters, dashes removed) is
            // saved before it is returned.
            sp.edit().putString(KEY_GUID, guid).commit();
        }
        return guid;
    }
}
