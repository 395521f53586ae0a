package com.quaveza.gcenter.base.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Main-thread posting and a small background pool for the SDK's work.
 */
public class GCThreadUtils {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Cached pool: threads are made as needed and idle ones reused, with no upper bound on their
     * number.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private GCThreadUtils() {
    }

    public static GCThreadUtils get() {
        return Inner.instance;
    }

    /**
     * Holder class: the instance is created on the first get(), and class initialisation makes
     * that happen once across threads.
     */
    private static class Inner {
        private static GCThreadUtils instance = new GCThreadUtils();
    }

    public boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs at once when already on the main thread, otherwise posts it there.
     */
    public void runOnUiThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // On the main thread it runs before this method returns, not after the current message.
        if (isMainThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public void runOnUiThread(Runnable runnable, long delayMillis) {
        if (runnable == null) {
            return;
        }
        // Always posted, even from the main thread, so it never runs before this method returns.
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public void runOnBackground(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        executor.execute(runnable);
    }
}
