/*
 * Picks which SDK jar to run, either the remote patch or the copy extracted from the app's assets,
 * then loads it through GcDexClassLoader and reports the outcome. init guards a single bootstrap
 * with an atomic counter. _bootstrap reads the version flags stored in SharedPreferences and the
 * stored cloud switch, re-extracts the local jar when it is missing, stale or fails its MD5 check,
 * and falls back to it when the remote jar fails. All state lives in static fields shared by these
 * methods, so prepareDir and init must run before preloadDexClassLoader, fetchRemoteJar or
 * setNormalStartFlag can rely on mContext, the directories or gcShellConfig.
 */
package com.quaveza.gcenter.update;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.quaveza.gcenter.GcShellConfig;
import com.quaveza.gcenter.MatchShellException;
import com.quaveza.gcenter.core.ICliUtils;
import com.quaveza.gcenter.core.ReportUtils;
import com.quaveza.gcenter.shell.BuildConfig;
import com.quaveza.gcenter.utils.ReflectUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class LoadRemote {
    // 数据目录
    public static String SDK_DATA_PATH;
    public static String DEX_UPDATE_CGI_BACKUP_01 = "https://gapp.sdkhost.example/x/v1/sdk/cgi";
    public static String SHAREDPREFERENCES_CONFIG = "gc_sdk_shell_config";
    public static String SP_IS_UPDATE = "sp_is_update";

    public final static String DEX_LOCAL_FILENAME = "hot_local.jar"; // 本地dex
    public final static String DEX_REMOTE_FILENAME = "hot_remote.jar"; // 远程补丁包

    public static String SP_LOCAL_VERSION = "sp_local_version";
    public static String SP_REMOTE_VERSION = "sp_remote_version";
    public static String SP_RUNING_VERSION = "sp_runing_version";

    /**
     * Holds the file name finally passed to _setup_reflect and used in the success or failure
     * report. Every path through _bootstrap sets it before the load.
     */
    private static String dexChosen;
    // 优化之后生成的本地路径
    private static String FILES_DIR;
    // 执行的原子操作类，只允许加载一次
    private static AtomicInteger load = new AtomicInteger(0);
    // 配置信息
    public static GcShellConfig gcShellConfig;
    /**
     * Null until _setup_reflect builds a loader. initSuccess needs it both non-null and
     * initialized.
     */
    private static volatile GcDexClassLoader cload_core;

    private static Context mContext;
    private static long checkOnlineTime = 0; // 检查更新耗时
    private static long startTime = 0; //记录sdk启动时间
    private static int preloadDexTimes = 0;

    private static void _setup_reflect(String dexname) throws ClassNotFoundException, MatchShellException {
        // Clearing the field first means that if the constructor throws, initSuccess sees null
        // rather than the previous loader.
        cload_core = null; // 安全释放
        String dexPath = SDK_DATA_PATH + "/" + dexname;
        cload_core = new GcDexClassLoader(dexPath, FILES_DIR, null, LoadRemote.class.getClassLoader());

        cload_core.loadAllClass(); // 加载所有的对外接口类

        // Skipped when loadAllClass throws, so the running version is only recorded for a loader
        // that passed its checks.
        initSdkVersion(); // 记录正在运行的sdk版本
    }

    private static void initSdkVersion() {
        try {
            if (LoadRemote.gcShellConfig == null) {
                return;
            }
            if (LoadRemote.gcShellConfig.getConfigCallback() == null) {
                return;
            }
            String runningSdkVersion = LoadRemote.gcShellConfig.getConfigCallback().getRunningSdkVersion();
            if (!TextUtils.isEmpty(runningSdkVersion)) {
                Log.d("luohai", "runingSDkVersion:" + runningSdkVersion);
                // Uses commit, which writes synchronously, so the running version is stored before
                // the load finishes.
                mContext.getSharedPreferences(SHAREDPREFERENCES_CONFIG, Context.MODE_PRIVATE)
                        .edit().putString(SP_RUNING_VERSION, runningSdkVersion).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 预加载远程dex，失败时延迟重试
     */
    public static void preloadDexClassLoader() {
        if (isAndroid5()) return;
        // The counter rises on each failure. Attempts with counts 0, 1 and 2 run, and the call
        // scheduled after the third failure (count 3) returns at once, so there are at most three
        // tries until a success resets it.
        if (preloadDexTimes > 2) return;
        try {
            if (SDK_DATA_PATH == null || FILES_DIR == null) {
                prepareDir(mContext);
            }
            // The loader is built and then discarded. Building it opens the remote jar ahead of
            // time with FILES_DIR as the optimized output directory. Any failure, including a
            // missing file, schedules a retry five seconds later.
            new GcDexClassLoader(SDK_DATA_PATH + "/" +
                    DEX_REMOTE_FILENAME, FILES_DIR, null, LoadRemote.class.getClassLoader());
            preloadDexTimes = 0;
        } catch (Throwable e ) {
            ++preloadDexTimes;
            ReportUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    preloadDexClassLoader();
                }
            }, 5 * 1000L);
        }
    }

    private static boolean isAndroid5() {
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean prepareDir(Context ctx) {
        try {
            // Only the first successful call sets both paths, since FILES_DIR is written together
            // with SDK_DATA_PATH. API 21 and later use the code cache directory for optimized
            // output.
            if (null == SDK_DATA_PATH) {
                SDK_DATA_PATH = ctx.getDir("gcsdk", Context.MODE_PRIVATE).getAbsolutePath();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    FILES_DIR = ctx.getCodeCacheDir().getAbsolutePath();
                } else {
                    FILES_DIR = ctx.getFilesDir().getAbsolutePath();
                }
            }
            return true;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean notUpdate() {
        // checkOnlineTime is measured from after this call, so it covers only the preference read
        // and the decision below.
        SdkPuller.getInstance().checkUpdate(mContext);
        long checkStartTime = System.currentTimeMillis();
        int cloudControl = mContext.getSharedPreferences(SHAREDPREFERENCES_CONFIG, Context.MODE_PRIVATE)
                .getInt(SP_IS_UPDATE, -3);
        boolean notUpdate;
        // Returns true only when the device is above API 22 and the stored switch is exactly 1.
        // The default of -3, or any other value, yields false. Despite the name, true is what
        // makes _bootstrap choose the remote jar.
        if (isAndroid5() || cloudControl != 1) {
            notUpdate = false;
        } else {
            notUpdate = true;
        }
        checkOnlineTime = System.currentTimeMillis() - checkStartTime;
        return notUpdate;
    }

    private static void _bootstrap(Context ctx) {
        if (!prepareDir(ctx)) return;

        boolean notUpdate = false;
        boolean downLocal = false;
        boolean useRemote = false;
        File updateDex = new File(SDK_DATA_PATH + "/" + DEX_REMOTE_FILENAME); // 新的更新包

        // Index 0 is 1 when the stored local version is at least the built-in SDK version, and
        // index 1 does the same for the remote version.
        int[] versionFlags = getSdkVersion(ctx);
        checkOnlineTime = 0;
        if (updateDex.isFile()) {
            // The cloud switch is consulted only when the remote version flag alone does not
            // already allow the remote jar.
            if (versionFlags[1] != 1) {
                notUpdate = notUpdate();
            }
            if (versionFlags[1] == 1 || notUpdate) {
                Log.i("_bootstrap", "Found remote jar, proceed with this");
                dexChosen = DEX_REMOTE_FILENAME;
                useRemote = true;
            }
        }

        // 远程包加载失败时会退回本地包，所以本地包版本过旧（如应用升级后）时，选了远程包也要重新解压本地包
        if (!useRemote || versionFlags[0] != 1) {
            File dexFile = new File(SDK_DATA_PATH + "/" + DEX_LOCAL_FILENAME); // 获取本地存在的包

            boolean dexUpToDate = true;
            String md5 = "";
            String innerMd5 = "";

            try {
                if (dexFile.isFile()) {
                    md5 = ICliUtils.streamMD5(new FileInputStream(dexFile), 0, -1);
                    innerMd5 = getInnerSdkMd5();
                    // The local jar counts as current when its MD5 is non-empty and, if an inner
                    // MD5 is available, the two match. An empty inner MD5 skips the comparison.
                    dexUpToDate = !TextUtils.isEmpty(md5);
                    if (!TextUtils.isEmpty(innerMd5) && !md5.equals(innerMd5)) {
                        dexUpToDate = false;
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // Extraction happens when the file is missing, its recorded version is older than the
            // built-in one, or the MD5 check failed. Example: with a stored local version of "0",
            // flag 0 is 0, so the jar is always re-extracted.
            if (!dexFile.isFile() || versionFlags[0] != 1 || !dexUpToDate) {
                Log.i("_bootstrap", "解压local.jar");
                try {
                    if (dexFile.exists()) {
                        dexFile.delete(); // 如果存在就干掉
                    }
                } catch (Throwable warn) {
                }
                try {
                    InputStream stream = ctx.getAssets().open("gcenter_native_hotfix.jar");
                    FileOutputStream fos = new FileOutputStream(dexFile);
                    ICliUtils.CopyIToO(stream, fos); // 使用本地的包
                    fos.close();
                    // Recording the built-in version lets a later start skip extraction while the
                    // file still passes the MD5 check.
                    saveLocalSdkVersion(ctx);
                } catch (IOException e) {
                    Log.e("_bootstrap", "Internal library decompression error!");
                    e.printStackTrace();
                } catch (Throwable e) {
                }
                // When the remote jar was already chosen, extraction only refreshes the fallback
                // and does not change the choice.
                if (!useRemote) {
                    dexChosen = DEX_LOCAL_FILENAME;//加载内部dex
                }
                downLocal = true;
            } else {
                dexChosen = DEX_LOCAL_FILENAME;
            }
        }

        //加载dex
        try {
            _setup_reflect(dexChosen);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.e("luohai", "ClassNotFoundException --->" +
                    "Bad dex file \"" + dexChosen + "\" ! Delete this library and try built-in instead.");
            // A jar whose classes are missing or whose version or market does not match the shell
            // is deleted so it is not picked again. The local jar is then loaded once, and any
            // further failure is only reflected by initSuccess returning false.
            updateDex.delete();
            dexChosen = DEX_LOCAL_FILENAME;
            try {
                _setup_reflect(dexChosen);
            } catch (Exception ignored) {
            }
        } catch (MatchShellException e) {
            e.printStackTrace();
            Log.e("luohai", "MatchShellException  --->" +e.getMessage() + "Bad dex file \"" + dexChosen + "\" ! Delete this library and try built-in instead.");
            updateDex.delete();
            dexChosen = DEX_LOCAL_FILENAME;
            try {
                _setup_reflect(dexChosen);
            } catch (Exception ignored) {
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        Log.i("_bootstrap", "Using load dex filename " + dexChosen);

        if (initSuccess()) {
            ReportUtils.reportLoadsdkSuccess(ctx,
                    gcShellConfig.getConfigCallback(),
                    dexChosen.equals(DEX_REMOTE_FILENAME),
                    downLocal,
                    notUpdate,
                    startTime, checkOnlineTime);
        } else {
            ReportUtils.reportLoadsdkFail(ctx,
                    gcShellConfig.getConfigCallback(),
                    dexChosen.equals(DEX_REMOTE_FILENAME),
                    downLocal,
                    notUpdate,
                    "unknow", checkOnlineTime);
            // Undoing the increment made in init lets a later init call bootstrap again after a
            // failed load, provided no other call has raised the counter since.
            load.decrementAndGet();
        }
    }

    public static void fetchRemoteJar(GcShellConfig.ShellParams params) {
        if (gcShellConfig == null) return;
        gcShellConfig.setParams(params);
        // The puller starts only in the main process. When the process cannot be determined,
        // isMainProcess treats it as main.
        if (isMainProcess(mContext)) {
            SdkPuller.getInstance().start(mContext);
        }
    }

    public static boolean init(Context context, GcShellConfig config) {
        // The config is replaced on every call, even one that is refused below, because other
        // methods read this field directly.
        gcShellConfig = config;
        // 初始化检测次数
        if (load.getAndIncrement() <= 0) {
            if (context.getApplicationContext() != null) {
                mContext = context.getApplicationContext();
            } else {
                mContext = context;
            }

            // 上报开始加载
            ReportUtils.reportLoadStart(context, gcShellConfig.getConfigCallback());
            // 启动时间
            startTime = System.currentTimeMillis();
            _bootstrap(context);
            return initSuccess();
        } else {
            Log.e("_bootstrap", "Already loaded, give up ...");
            return false;
        }
    }

    private static int[] getSdkVersion(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences(SHAREDPREFERENCES_CONFIG, Context.MODE_PRIVATE);
            String localSdkVersion = sp.getString(SP_LOCAL_VERSION, "0");
            String remoteSdkVersion = sp.getString(SP_REMOTE_VERSION, "0");
            int localSdk = 0;
            int remoteSdk = 0;
            // 求与innersdk版本号进行比较
            if (localSdkVersion.compareTo(BuildConfig.SDK_VERSION) >= 0) {
                localSdk = 1;
            }
            if (remoteSdkVersion.compareTo(BuildConfig.SDK_VERSION) >= 0) {
                remoteSdk = 1;
            }
            Log.d("luohai", "localSdkVersion=" + localSdkVersion
                    + "remoteSdkVersion=" + remoteSdkVersion
                    + "innerSdkVersion=" + BuildConfig.SDK_VERSION);
            return new int[]{localSdk, remoteSdk}; //前者是本地的dex, 后者是远程的dex
        } catch (Throwable e) {
            // On any failure both flags are 0, which forces local re-extraction and leaves the
            // remote jar dependent on the cloud switch.
            return new int[]{0, 0};
        }
    }

    private static void saveLocalSdkVersion(final Context context) {
        // The write is deferred through ReportUtils.post instead of blocking the extraction path.
        ReportUtils.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(BuildConfig.SDK_VERSION)) {
                        context.getSharedPreferences(SHAREDPREFERENCES_CONFIG, Context.MODE_PRIVATE)
                                .edit().putString(SP_LOCAL_VERSION, BuildConfig.SDK_VERSION).commit();
                    }
                } catch (Throwable e) {
                }
            }
        });
    }

    public static boolean initSuccess() {
        return cload_core != null && cload_core.isInitialized();
    }

    public static DexClassLoader getClassLoader() {
        return cload_core;
    }

    private static boolean isMainProcess(Context context) {
        if (context == null || context.getApplicationContext() == null) return true;
        try {
            // Any exception here, including one from looking up the running processes, counts as
            // the main process.
            return context.getApplicationContext().getPackageName().equals(getCurrentProcessName(context));
        } catch (Throwable e) {
        }
        return true;
    }

    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String currentProcessName = "";
        ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService
                (Context.ACTIVITY_SERVICE);
        // If no entry matches this pid the result stays empty, which isMainProcess treats as not
        // the main process.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                currentProcessName = process.processName;
            }
        }

        return currentProcessName;
    }

    /**
     * Prefers the given context and falls back to the one stored by init, and does nothing when
     * both are null. gcShellConfig must already be set by init.
     */
    public static void setNormalStartFlag(Context context, int type){
        if (context != null) {
            ReportUtils.reportStartType(context, gcShellConfig.getConfigCallback(), type);
        } else if (mContext != null) {
            ReportUtils.reportStartType(mContext, gcShellConfig.getConfigCallback(), type);
        }
    }

    private static String getInnerSdkMd5() {
        String md5 = "";
        try {
            // Reads a static field named md5 by reflection. On any failure the result is "", which
            // disables the MD5 comparison in _bootstrap.
            md5 = String.valueOf((Object) ReflectUtils.reflect("com.telvovex.na.test.InnerSDKMd5")
                    .field("md5").get());
        } catch (Exception e) {
        }
        return md5;
    }
}
