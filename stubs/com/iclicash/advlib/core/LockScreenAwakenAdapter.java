// Stand-in for the iclicash (CPC) ad SDK (com.iclicash.advlib.core.LockScreenAwakenAdapter): the host's say over
// lock-screen ads. It only keeps the host's config and answers its flags when asked; it requests no ads.
package com.iclicash.advlib.core;

import android.os.Bundle;

public class LockScreenAwakenAdapter {

    public interface ILockScreenAwaken {
        boolean isForbidRequest();

        boolean isForbidClick();

        Bundle extraBundle();
    }

    private static volatile ILockScreenAwaken config;

    public static void setLockScreenAwakenConfig(ILockScreenAwaken awaken) {
        config = awaken;
    }

    public static boolean isForbidRequest() {
        ILockScreenAwaken c = config;
        return c != null && c.isForbidRequest();
    }

    public static boolean isForbidClick() {
        ILockScreenAwaken c = config;
        return c != null && c.isForbidClick();
    }
}
