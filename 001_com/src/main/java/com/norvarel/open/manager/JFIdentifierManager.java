package com.norvarel.open.manager;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * 设备标识(OAID)：启动时向移动安全联盟SDK获取一次并缓存；不支持或未取得时为空字符串。
 */
public class JFIdentifierManager {
    private static final String TAG = "JFIdentifierManager";

    /**
     * Stays "" until the listener below fires, so callers reading it before then see "".
     */
    private volatile String oaid = "";
    private volatile boolean inited;

    private JFIdentifierManager() {
    }

    public static JFIdentifierManager getInstance() {
        return Inner.instance;
    }

    private static class Inner {
        private static final JFIdentifierManager instance = new JFIdentifierManager();
    }

    public void initIdentifier(Context context) {
        if (inited || context == null) {
            return;
        }
        // Set before calling the SDK so that repeated calls return at once. It is reset when the
        // call throws, so a later call can try again.
        inited = true;
        try {
            // The application context is preferred so a short-lived context is not handed to the
            // SDK.
            int code = MdidSdkHelper.InitSdk(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context, false, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier supplier) {
                    // When unsupported or given no id, the earlier value (normally "") is kept.
                    if (isSupport && supplier != null && supplier.getOAID() != null) {
                        oaid = supplier.getOAID();
                    }
                    Log.i(TAG, "OnSupport " + isSupport + " oaid=" + oaid);
                }
            });
            Log.i(TAG, "InitSdk code=" + code);
        } catch (Throwable e) {
            inited = false;
            Log.e(TAG, "init identifier failed", e);
        }
    }

    public String getOaid() {
        return oaid;
    }
}
