/*
 * Application class for the game-center base. onCreate records launch time and runs the PayAgent
 * and Authorize head phase in every process, but runs their back phase and the ad SDK only in the
 * main process. The base class gets SDK parameters read from manifest meta-data, is told to ask
 * for permissions in its splash, and is handed the list to ask for.
 */
package com.telmenia.demo;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;

import com.telmenia.authorize.Authorize;
import com.telmenia.pay.PayAgent;
import com.telmenia.util.AdUtil;
import com.quaveza.gcenter.sdk.GCParams;
import com.quaveza.gcenter.sdk.activity.GameApplication;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends GameApplication {

    private static final String TAG = MyApplication.class.getCanonicalName();

    /**
     * Wall-clock milliseconds taken at the start of onCreate, public so other code can measure
     * time since launch.
     */
    public static long LAUNCHTIME;


    public MyApplication() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LAUNCHTIME = System.currentTimeMillis();

        PayAgent.initOnCreateHead(this);
        Authorize.getInstance().initOnCreateHead(this);

        //判断进程
        String processName = getCurrentProcessName(getApplicationContext());
        String packageName = getPackageName();

        PayAgent.initOnCreateHead(this);
        Authorize.getInstance().initOnCreateHead(this);

        // Main-process check: the default process name equals the package name. An empty name from
        // getCurrentProcessName fails the check, so back-phase setup and ads are skipped.
        if (processName.equals(packageName)) {
            PayAgent.initOnCreateBack(this);
            Authorize.getInstance().initOnCreateBack(this);
            AdUtil.initSDk(this);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

    }

    @Override
    public GCParams getGCParams() {
        // Stays null if anything in the meta-data lookup throws, including a missing meta-data
        // bundle, and that null is what the base class receives.
        GCParams params = null;
        try
        {
            PackageManager pm = getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

            String APPID = appInfo.metaData.getString("QTT_APPID");
            String ACCOUNTID = appInfo.metaData.getString("QTT_ACCOUNTID");
            String CLIENTID = appInfo.metaData.getString("QTT_CLIENTID");
            // Integer keys become strings by concatenation: a value of 12 gives "12", and a
            // missing key gives "0".
            String NATIVEID = appInfo.metaData.getInt("QTT_NATIVEID") + "";
            String VERSIONID = appInfo.metaData.getInt("QTT_VERSIONID") + "";
            String APPNAMEEN = appInfo.metaData.getString("QTT_APPNAMEEN");

            params = new GCParams.Builder()
                    .setAppId(APPID)
                    .setAccountId(ACCOUNTID)
                    .setClientId(CLIENTID)
                    .setNativeId(NATIVEID)
                    .setVersionId(VERSIONID)
                    .setAppNameEn(APPNAMEEN)
                    .setDebug(BuildConfig.DEBUG)
                    .build();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before super so Authorize has the context before the base class attaches it.
        Authorize.getInstance().initAttachContext(base);
        super.attachBaseContext(base);
    }

    @Override
    public boolean needRequestPermissionInSplash() {
        return true;
    }

    @Override
    public ArrayList<String> getPermissionList() {
        ArrayList<String> permissionlist = new ArrayList<>();
        permissionlist.add(Manifest.permission.READ_PHONE_STATE);

        // Storage permissions are only asked below Android 10 (Q), so the list has one entry on Q
        // and later and three below it.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
        {
            permissionlist.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionlist.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        return permissionlist;
    }


    /**
     * 获得当前进程的名字
     *
     * @param context
     * @return 进程名，找不到时为空字符串
     */
    public static String getCurrentProcessName(Context context) {

        int pid = android.os.Process.myPid();

        ActivityManager manager = (ActivityManager) context.getSystemService
                (Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();

        if (processes != null && processes.size() > 0) {

            for (ActivityManager.RunningAppProcessInfo process : processes) {

                if (process.pid == pid) {

                    return process.processName;

                }

            }

        }

        return "";

    }

    /**
     * Returns null both when the key is absent and when the lookup fails, so callers cannot tell
     * the two apart.
     */
    private String getApplicationMetaData(String key) {
        String data;
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            data = appInfo.metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }

        return data;
    }
}
