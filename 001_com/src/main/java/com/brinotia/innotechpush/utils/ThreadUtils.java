package com.brinotia.innotechpush.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 推送SDK的后台线程池
 */
public class ThreadUtils {
    private static final AtomicInteger COUNT = new AtomicInteger();

    /**
     * The cached pool has no upper limit on threads, reuses idle threads, and ends them after they
     * sit idle. Daemon threads do not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // Thread names are numbered in creation order: brinotia-push-1, brinotia-push-2, and
            // so on.
            Thread thread = new Thread(r, "brinotia-push-" + COUNT.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
