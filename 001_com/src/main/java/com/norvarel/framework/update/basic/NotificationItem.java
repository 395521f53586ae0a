package com.norvarel.framework.update.basic;

import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 一个下载通知的内容，通知id在这个item的生命周期内不变
 */
public class NotificationItem {

    /**
     * The first item gets 0x5501, since incrementAndGet runs before the value is used. The counter
     * is atomic, so items built on different threads never share an id within a process.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(0x5500);

    public int iconId;
    public String fileName;
    public File file;
    public String tag;
    public NotificationCompat.Builder builder;
    private final int notifyId = NEXT_ID.incrementAndGet();

    public int getNotifyId() {
        return notifyId;
    }
}
