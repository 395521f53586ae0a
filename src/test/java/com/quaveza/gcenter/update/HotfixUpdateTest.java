package com.quaveza.gcenter.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaveza.gcenter.GcShellConfig;
import com.quaveza.gcenter.hotfix.interfaces.IHotfixGCenterSdk;
import com.quaveza.gcenter.sdk.GCenterSDK;
import com.quaveza.gcenter.sdk.activity.GameApplication;
import com.quaveza.gcenter.shell.BuildConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.HotfixCgiServer;
import standin.LogCollectorServer;

import static com.quaveza.gcenter.sdk.ShellStartTest.restartShell;
import static com.quaveza.gcenter.sdk.ShellStartTest.startServersAndShell;
import static com.quaveza.gcenter.sdk.ShellStartTest.waitForLog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Hot-fix update, and the md5 and shell-match rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class HotfixUpdateTest {

    @After
    public void forgetOfferedJar() {
        // The server is reset so a jar offered here is not downloaded by the next test's start.
        HotfixCgiServer.get().reset();
    }

    /** Starts the shell, then lets the pulls that the starts queued (this test's and earlier ones') finish first. */
    private static GameApplication startShellAndDrainPuller() throws Exception {
        // Starts queue pulls, and the pulls of earlier tests may still be pending. Draining them
        // and clearing the logs leaves only this test's events.
        GameApplication app = startServersAndShell();
        drainPuller();
        LogCollectorServer.get().clear();
        return app;
    }

    /** Waits until the puller's queue has run everything posted so far. */
    private static void drainPuller() throws Exception {
        // The handler runs posts in order. When this runnable runs, everything posted before it
        // has finished.
        java.lang.reflect.Method handler = SdkPuller.class.getDeclaredMethod("getHandler");
        handler.setAccessible(true);
        final java.util.concurrent.CountDownLatch drained = new java.util.concurrent.CountDownLatch(1);
        ((android.os.Handler) handler.invoke(SdkPuller.getInstance())).post(new Runnable() {
            @Override
            public void run() {
                drained.countDown();
            }
        });
        assertTrue(drained.await(30, java.util.concurrent.TimeUnit.SECONDS));
    }

    @Test
    public void newerJarIsDownloadedThenUsedOnNextStart() throws Exception {
        GameApplication app = startShellAndDrainPuller();
        // The offer reuses the built-in jar's bytes under a newer version name, so the download is
        // a jar this shell can load.
        byte[] jar = builtInJar(app);
        HotfixCgiServer.get().setJar(jar, "3.1.1.001");

        SdkPuller.getInstance().start(app);
        waitForLog("event_name", "Download", "event_result", "SUCCESS");
        File remote = new File(LoadRemote.SDK_DATA_PATH, LoadRemote.DEX_REMOTE_FILENAME);
        assertArrayEquals(jar, Files.readAllBytes(remote.toPath()));
        assertEquals("3.1.1.001", prefs(app).getString(LoadRemote.SP_REMOTE_VERSION, null));
        // The first request is the version query. It reports the running version, 3.1.1.000.
        Map<String, String> ask = HotfixCgiServer.get().getRequests().get(0);
        assertEquals("a3demoappid", ask.get("app_id"));
        assertEquals("qtt", ask.get("market"));
        assertEquals("3.1.1.000", ask.get("version"));

        restartShell(app);
        // The restart must load the downloaded jar: opt_isRemote is "1".
        waitForLog("event_result", "SUCCESS", "opt_isRemote", "1");
        assertTrue(LoadRemote.initSuccess());
        assertEquals("3.1.1.000", GCenterSDK.getInstance().getHotFixJarVName());
    }

    @Test
    public void offerTheLoaderWouldNotChooseIsNotDownloaded() throws Exception {
        GameApplication app = startShellAndDrainPuller();
        // Numerically newer, but LoadRemote compares strings: "10.0.0.001" < "3.1.1.000".
        HotfixCgiServer.get().setJar(builtInJar(app), "10.0.0.001");

        SdkPuller.getInstance().start(app);
        // No log marks this outcome, so the queue is drained to let the check finish.
        drainPuller();
        List<Map<String, String>> asked = HotfixCgiServer.get().getRequests();
        // The last request is the version query, which shows a check did happen. No request to the
        // jar path may appear.
        assertEquals(HotfixCgiServer.CGI_PATH, asked.get(asked.size() - 1).get("path"));
        for (Map<String, String> request : asked) {
            assertFalse(HotfixCgiServer.JAR_PATH.equals(request.get("path")));
        }
        assertFalse(new File(LoadRemote.SDK_DATA_PATH, LoadRemote.DEX_REMOTE_FILENAME).exists());
        assertNull(prefs(app).getString(LoadRemote.SP_REMOTE_VERSION, null));
    }

    @Test
    public void jarWithWrongMd5IsNotKept() throws Exception {
        GameApplication app = startShellAndDrainPuller();
        HotfixCgiServer.get().setJar(builtInJar(app), "3.1.1.002");
        HotfixCgiServer.get().setMd5Override("00000000000000000000000000000000");

        SdkPuller.getInstance().start(app);
        Map<String, String> error = waitForLog("event_result", "DOWNLOAD_ERROR");
        assertTrue(error.get("opt_error").startsWith("md5 mismatch"));
        // A jar that fails the md5 check leaves neither the final file nor the temporary one, and
        // no version is stored.
        assertFalse(new File(LoadRemote.SDK_DATA_PATH, LoadRemote.DEX_REMOTE_FILENAME).exists());
        assertFalse(new File(LoadRemote.SDK_DATA_PATH, LoadRemote.DEX_REMOTE_FILENAME + ".tmp").exists());
        assertNull(prefs(app).getString(LoadRemote.SP_REMOTE_VERSION, null));
    }

    @Test
    public void remoteJarForAnotherShellFallsBackToBuiltIn() throws Exception {
        GameApplication app = startShellAndDrainPuller();
        File remote = new File(LoadRemote.SDK_DATA_PATH, LoadRemote.DEX_REMOTE_FILENAME);
        // This plants a downloaded jar and its version as a finished pull would have left them.
        FileOutputStream out = new FileOutputStream(remote);
        out.write(builtInJar(app));
        out.close();
        prefs(app).edit().putString(LoadRemote.SP_REMOTE_VERSION, "3.1.1.001").commit();

        // The remote jar's module was built for shell 3.0.0.000; the built-in one for this shell.
        final List<String> results = new ArrayList<>();
        final List<HashMap> params = new ArrayList<>();
        HashMap<Class, String> bridge = new HashMap<>();
        bridge.put(IHotfixGCenterSdk.class, "com.quaveza.gcenter.common.GCenterSDKWrapper");
        GcShellConfig config = new GcShellConfig();
        config.setBridgeClassMap(bridge);
        config.setConfigCallback(new GcShellConfig.ConfigCallback() {
            @Override
            public String getRunningSdkVersion() {
                return "3.1.1.000";
            }

            @Override
            public void trackEvent(String eventId, String eventName, String eventResult, HashMap p) {
                results.add(eventResult);
                params.add(p);
            }

            @Override
            public String getShellVersion() {
                return LoadRemote.getClassLoader() != null && remote.exists() ? "3.0.0.000" : BuildConfig.SDK_VERSION;
            }

            @Override
            public String getSdkMarket() {
                return BuildConfig.MARKET;
            }

            @Override
            public void initSdkSuccessful() {
            }
        });
        // As after an app upgrade: the built-in jar extracted by the older app is gone and its version is older.
        new File(LoadRemote.SDK_DATA_PATH, LoadRemote.DEX_LOCAL_FILENAME).delete();
        prefs(app).edit().putString(LoadRemote.SP_LOCAL_VERSION, "3.1.0.000").commit();
        // Only the load counter is reset. SDK_DATA_PATH is kept, so the files checked below stay
        // in the same directory.
        resetLoad();
        LoadRemote.init(app, config);

        // The mismatched remote jar is deleted, and the built-in jar is copied out again because
        // the stored local version is older.
        assertFalse(remote.exists());
        File local = new File(LoadRemote.SDK_DATA_PATH, LoadRemote.DEX_LOCAL_FILENAME);
        assertArrayEquals(builtInJar(app), Files.readAllBytes(local.toPath()));
        assertTrue(LoadRemote.initSuccess());
        assertEquals("SUCCESS", results.get(results.size() - 1));
        // The last event must report the built-in jar.
        assertEquals("0", params.get(params.size() - 1).get("opt_isRemote"));
        // init ran with this test's config, so the shell is restarted with the application's own
        // config for later tests.
        restartShell(app);
    }

    private static void resetLoad() throws Exception {
        java.lang.reflect.Field load = LoadRemote.class.getDeclaredField("load");
        load.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicInteger) load.get(null)).set(0);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(LoadRemote.SHAREDPREFERENCES_CONFIG, Context.MODE_PRIVATE);
    }

    private static byte[] builtInJar(Context context) throws Exception {
        // This is the jar bundled in the assets, the one used as the built-in jar.
        InputStream in = context.getAssets().open("gcenter_native_hotfix.jar");
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        com.quaveza.gcenter.core.ICliUtils.CopyIToO(in, bos);
        return bos.toByteArray();
    }
}
