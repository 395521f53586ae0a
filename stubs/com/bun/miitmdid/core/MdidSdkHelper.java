// Stand-in for the MSA (移动安全联盟) device-identifier SDK entry point com.bun.miitmdid.core.MdidSdkHelper.
// Plain: answers at once that the device supports identifiers and hands out a fixed OAID.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkHelper {

    public static final String OAID = "5f3e1c2a-7b9d-4e60-a1c8-0d2b6f4e9a17";

    /**
     * @return 0 when the listener has been called
     */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        if (listener != null) {
            listener.OnSupport(true, new IdSupplier() {
                @Override
                public boolean isSupported() {
                    return true;
                }

                @Override
                public String getOAID() {
                    return OAID;
                }
            });
        }
        return 0;
    }
}
