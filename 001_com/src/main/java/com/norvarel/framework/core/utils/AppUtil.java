package com.norvarel.framework.core.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import com.norvarel.framework.core.log.Logger;

import java.io.File;

/**
 * 应用相关工具
 */
public class AppUtil {

    /**
     * 打开系统安装界面安装apk文件
     */
    public static boolean install(Context context, String path) {
        // Returns false for a null context, an empty path, a missing file, or when no activity
        // accepts the intent. true only means the installer screen was opened.
        if (context == null || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            Logger.d("install file not exists: " + path);
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 没有FileProvider，允许以file://方式把安装包交给安装器
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK is needed because context may not be an Activity. The read grant lets the
        // installer open the file.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.d("install failed: " + e);
            return false;
        }
    }
}
