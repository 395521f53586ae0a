package com.norvarel.framework.core.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.util.List;

/**
 * Which process the code runs in.
 */
public class ProcessUtil {

    public static String getCurrentProcessName(Context context) {
        // From Android P the framework gives the name directly. Below that it is found by matching
        // this pid among the running processes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
                if (infos != null) {
                    int pid = Process.myPid();
                    for (ActivityManager.RunningAppProcessInfo info : infos) {
                        if (info.pid == pid) {
                            return info.processName;
                        }
                    }
                }
            }
        }
        // "" when there is no context or service, or when this pid is not listed. isMainProcess
        // counts "" as the main process.
        return "";
    }

    /**
     * The main process carries the package name as its process name. When the name cannot be
     * found, the main process is assumed, so main-process set-up is not skipped.
     */
    public static boolean isMainProcess(Context context) {
        if (context == null) {
            return false;
        }
        String name = getCurrentProcessName(context);
        return TextUtils.isEmpty(name) || name.equals(context.getPackageName());
    }
}
