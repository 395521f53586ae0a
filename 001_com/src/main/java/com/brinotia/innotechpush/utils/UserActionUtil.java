package com.brinotia.innotechpush.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 推送链路的行为日志：追加写到应用私有目录的文件里，超过上限时从头重写
 */
public class UserActionUtil {
    private static final String FILE_NAME = "brinotia_push_action.log";
    private static final long MAX_SIZE = 256 * 1024;

    public static synchronized void recordActionLog(Context context, String action) {
        // Logcat gets the entry even when context is null.
        Log.i(LogUtils.TAG, String.valueOf(action));
        if (context == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            File file = new File(context.getFilesDir(), FILE_NAME);
            // Once the file reaches 256 KiB, the next write truncates it, so the file restarts
            // with that single line. The size can go slightly past the limit by the last line.
            boolean append = file.length() < MAX_SIZE;
            out = new FileOutputStream(file, append);
            // A fixed locale keeps the timestamp format the same on every device.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date());
            out.write((time + " " + action + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e(LogUtils.TAG, "recordActionLog failed:" + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
