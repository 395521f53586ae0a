/*
 * Builds analytics events about loading and downloading the SDK and hands them to a
 * ConfigCallback's trackEvent under the page "Shell". Each report method fills a map with an "op1"
 * action and "opt_" fields, and report merges that map with app and device fields from
 * genTraceSingleReportData. Static fields link the calls: reportLoadStart stores the start time
 * that later events carry as their load id, reportStartType stores the time used for the gap in
 * success and failure events, and Loading events build up a step path. A lazily started
 * HandlerThread lets callers queue work through post and postDelayed.
 */
package com.quaveza.gcenter.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.quaveza.gcenter.GcShellConfig;
import com.quaveza.gcenter.update.LoadRemote;

import java.util.HashMap;
import java.util.Map;

public class ReportUtils {

    private static final String PAGE = "Shell";

    /**
     * Collects every loading step as "step-" for the life of the process and is never reset; steps
     * 1, 2, 3 give the path "1-2-3-".
     */
    private static StringBuilder builder = new StringBuilder();
    /**
     * Time of the previous Loading report; it stays 0 until the first one, so the first step
     * reports a load time of 0.
     */
    private static long lastTime = 0;
    /**
     * Stays -1 until reportStartType sets it, so events sent earlier carry -1.
     */
    public static int isNormalStart = -1;
    /**
     * Also serves as the load id; 0 means reportLoadStart has not run yet.
     */
    private static long reportStartTime = 0;

    private static String appVersionName;
    private static int appVersionCode;

    public static long reportTypeTime = 0;
    private static Handler handler;
    private static final HandlerThread handlerThread = new HandlerThread("gc/sdk-remote-3.1.1.000");
    /**
     * The class lock ensures the thread is started only once, since starting a thread that has
     * already started throws IllegalThreadStateException.
     */
    private static Handler getHandler(){
        if(handler==null){
            synchronized (ReportUtils.class) {
                if(handler==null) {
                    handlerThread.start();
                    handler = new Handler(handlerThread.getLooper());
                }
            }
        }
        return handler;
    }
    public static void post(Runnable runnable){
        Handler handler = getHandler();
        if(handler != null){
            handler.post(runnable);
        }
    }
    public static void postDelayed(Runnable runnable ,long delay){
        Handler handler = getHandler();
        if(handler != null){
            handler.postDelayed(runnable,delay);
        }
    }
    /**
     * The gap is the time since reportLoadStart, or -1 if it has not run; a start at 1000 ms and
     * this call at 1250 ms give opt_gap 250.
     */
    public static void reportStartType(Context context, GcShellConfig.ConfigCallback callback, int isNormal){
        ReportUtils.isNormalStart = isNormal;
        reportTypeTime = System.currentTimeMillis();
        long gap = -1;
        if(reportStartTime>0){
            gap = reportTypeTime - reportStartTime;
        }
        if(context!=null) {
            Map<String, String> map = new HashMap<>();
            map.put("op1","REPORT_TYPE");
            map.put("opt_gap", gap + "");
            map.put("opt_loadId", reportStartTime + "");
            map.put("opt_isNormalStart", isNormalStart + "");
            report(context, callback, "LoadSdk", "REPORT_TYPE", map);
        }
    }
    /**
     * There is no context check here; instead any Throwable, including one from a null context or
     * callback, is swallowed so that reporting cannot break the download. The block time is added
     * only when it is positive.
     */
    public static void reportDownload(Context context, GcShellConfig.ConfigCallback callback, String op, String url, long blockTime) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("op1", op);
            map.put("opt_download", "sdk");
            map.put("opt_url", url + "");
            if (blockTime > 0) {
                map.put("opt_block_time", blockTime + "");
            }
            report(context, callback, "Download", op, map);
        }catch (Throwable throwable){
        }
    }
    public static void reportLoadStart(Context context, GcShellConfig.ConfigCallback callback) {
        if(context!=null) {
            // Set before the map is built, so this event's load id equals the new start time that
            // later events reuse.
            reportStartTime = System.currentTimeMillis();
            Map<String, String> map = new HashMap<>();
            map.put("op1", "START");
            map.put("opt_loadId", reportStartTime + "");
            map.put("opt_isNormalStart", isNormalStart + "");
            report(context, callback, "LoadSdk", "START", map);
        }
    }
    public static void reportLoadError(Context context, GcShellConfig.ConfigCallback callback, String error){
        if(context!=null) {
            Map<String, String> map = new HashMap<>();
            map.put("op1", "LOAD_ERROR");
            map.put("opt_error", error);
            try {
                // The process name is best effort; if the lookup fails, opt_process is left out.
                String currentProcessName = LoadRemote.getCurrentProcessName(context);
                map.put("opt_process", currentProcessName);
            }catch (Throwable throwable){
            }
            report(context, callback, "LoadSdk", "LOAD_ERROR", map);
        }
    }
    /**
     * opt_loadTime is measured from the caller's loadStartTime, while opt_gap is measured from
     * reportStartType and is -1 if that never ran.
     */
    public static void reportLoadsdkSuccess(Context context, GcShellConfig.ConfigCallback callback, boolean isRemote,boolean isUnZip,
                                            boolean isCheckOnline,long loadStartTime, long onlineTime){
        if(context!=null) {
            Map<String, String> map = new HashMap<>();
            map.put("op1", "SUCCESS");
            map.put("opt_isRemote", (isRemote ? 1 : 0) + "");
            map.put("opt_unzip", (isUnZip ? 1 : 0) + "");
            map.put("opt_checkonline", (isCheckOnline ? 1 : 0) + "");
            map.put("opt_checkTime", onlineTime + "");
            map.put("opt_loadId", reportStartTime + "");
            map.put("opt_loadTime", (System.currentTimeMillis() - loadStartTime) + "");
            long gap = -1 ;
            if(reportTypeTime>0){
                gap = System.currentTimeMillis() - reportTypeTime;
            }
            map.put("opt_gap",gap+"");
            map.put("opt_isNormalStart", isNormalStart + "");
            report(context, callback, "LoadSdk", "SUCCESS", map);
        }
    }
    public static void reportLoadsdkLoading(Context context, GcShellConfig.ConfigCallback callback, int step){
        if(context!=null) {
            Map<String, String> map = new HashMap<>();
            map.put("op1", "Loading");
            map.put("opt_loadId",reportStartTime+"");
            map.put("opt_step", step + "");
            builder.append(step + "-");
            map.put("opt_path" , builder.toString());
            long loadTime = 0;
            // The elapsed time is taken since the previous step; lastTime is then advanced so that
            // each step measures only its own interval.
            if(lastTime!=0){
                loadTime = System.currentTimeMillis() - lastTime;
            }
            lastTime = System.currentTimeMillis();
            map.put("opt_loadTime", loadTime + "");
            report(context, callback, "LoadSdk", "Loading", map);
            Log.i("reportLoadsdkLoading", "step = " + step  + " , time = " + loadTime);
        }
    }
    /**
     * Mirrors reportLoadsdkSuccess but adds opt_cause and has no load-time field.
     */
    public static void reportLoadsdkFail(Context context, GcShellConfig.ConfigCallback callback,boolean isRemote,boolean isUnZip,
                                         boolean isCheckOnline, String error, long onlineTime){
        if(context!=null) {
            Map<String, String> map = new HashMap<>();
            map.put("op1", "FAIL");
            map.put("opt_isRemote", (isRemote?1:0)+"");
            map.put("opt_unzip", (isUnZip?1:0)+"");
            map.put("opt_checkonline" , (isCheckOnline?1:0)+"");
            map.put("opt_checkTime", onlineTime+"");
            map.put("opt_cause", error);
            map.put("opt_loadId",reportStartTime+"");
            long gap = -1 ;
            if(reportTypeTime>0){
                gap = System.currentTimeMillis() - reportTypeTime;
            }
            map.put("opt_gap",gap+"");
            map.put("opt_isNormalStart", isNormalStart + "");
            report(context, callback, "LoadSdk", "FAIL", map);
        }
    }
    public static void reportDownloadError(Context context, GcShellConfig.ConfigCallback callback,String msg, String exceptionType) {
        if (context != null) {
            Map<String, String> map = new HashMap<>();
            map.put("op1", "DOWNLOAD_ERROR");
            map.put("opt_error", msg);
            map.put("opt_exceptionType", exceptionType);
            try {
                String currentProcessName = LoadRemote.getCurrentProcessName(context);
                map.put("opt_process", currentProcessName);
            } catch (Throwable throwable) {
            }
            report(context, callback, "Download", "DOWNLOAD_ERROR", map);
        }
    }
    /**
     * callback must be non-null; callers check only context, so a null callback throws here.
     */
    public static void report(Context context, GcShellConfig.ConfigCallback callback,String category, String action, Map<String, String> param){
        callback.trackEvent(PAGE,category,action,genTraceSingleReportData(context,category,param));
    }

    /**
     * Order decides which value wins on a shared key: the base fields go in first, params
     * overwrite them, and brand and model go in last. For example, a param named "t" would replace
     * the category.
     */
    private static HashMap genTraceSingleReportData(Context context,String category, Map<String, String> params) {
        HashMap data = new HashMap();
        data.put("os", "Android");
        data.put("timestamp", String.valueOf(System.currentTimeMillis()));
        data.put("opt_bootstrap_v", "3.1.1.000");
        data.put("t", "" + category);
        data.put("opt_app_pkgid", context.getPackageName());
        data.put("opt_app_vn", getAppVersionName(context));
        data.put("opt_app_vc", getAppVersionCode(context) + "");
        data.put("opt_os_version", Build.VERSION.RELEASE + "");
        if (params != null) {
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String key = entry.getKey();
                    data.put(key, params.get(key));
                }
            } catch (Throwable ex) {
            }
        }
        try {
            if (Build.BRAND != null) {
                data.put("opt_brand", Build.BRAND);
            }
            if (Build.MODEL != null) {
                data.put("opt_model", Build.MODEL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static String getAppVersionName(Context context) {
        // Only a non-empty name is cached, so an app with no version name is queried again on
        // every call.
        if (!TextUtils.isEmpty(appVersionName)) {
            return appVersionName;
        }
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager == null ? null : manager.getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                appVersionName = packageInfo.versionName == null ? "" : packageInfo.versionName;
                return appVersionName;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public static int getAppVersionCode(Context context) {
        // Only a positive code is cached, so a version code of 0 is looked up again on every call;
        // any failure returns 0.
        if (appVersionCode > 0) {
            return appVersionCode;
        }
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager == null ? null : manager.getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                appVersionCode = packageInfo.versionCode;
                return appVersionCode;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return 0;
    }
}
