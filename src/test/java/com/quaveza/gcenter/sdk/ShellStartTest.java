package com.quaveza.gcenter.sdk;

import com.quaveza.gcenter.sdk.activity.GameApplication;
import com.quaveza.gcenter.update.LoadRemote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import standin.HotfixCgiServer;
import standin.LogCollectorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The app's start through the hot-fix shell. */
@RunWith(RobolectricTestRunner.class)
public class ShellStartTest {

    @Test
    public void startLoadsBuiltInJarAndReportsStartAndSuccess() throws Exception {
        GameApplication app = startServersAndShell();

        assertTrue(LoadRemote.initSuccess());
        // With no downloaded jar, the built-in jar's version is the one running.
        assertEquals("3.1.1.000", GCenterSDK.getInstance().getHotFixJarVName());
        // The built-in jar is copied out of the app before it is loaded.
        assertTrue(new File(LoadRemote.SDK_DATA_PATH, LoadRemote.DEX_LOCAL_FILENAME).length() > 0);
        assertEquals("a3demoappid", GCenterSDK.getInstance().getAppId());

        Map<String, String> start = waitForLog("event_result", "START");
        assertEquals("Shell", start.get("event_id"));
        assertEquals("LoadSdk", start.get("event_name"));
        assertEquals(GCenterSDK.MAI_DIAN_TOPIC, start.get("topic"));
        Map<String, String> success = waitForLog("event_result", "SUCCESS");
        // "0" marks the built-in jar. HotfixUpdateTest expects "1" once a downloaded jar is
        // loaded.
        assertEquals("0", success.get("opt_isRemote"));
        assertEquals(app.getPackageName(), success.get("opt_app_pkgid"));
    }

    /** Starts the log collector and the CGI (emptied) and runs the shell's start again, as GameApplication does. */
    public static GameApplication startServersAndShell() throws Exception {
        HotfixCgiServer.get().start();
        LogCollectorServer.get().start();
        // Both servers are emptied after start, so logs and requests from earlier tests are not
        // matched.
        HotfixCgiServer.get().reset();
        LogCollectorServer.get().clear();
        GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();
        restartShell(app);
        return app;
    }

    /** A new process start of the shell: LoadRemote loads once per process, so its state is reset first. */
    public static void restartShell(GameApplication app) throws Exception {
        // LoadRemote loads only once per process. The counter, the loaded core and the data path
        // are all reset, so the next init runs as on a first start.
        Field load = LoadRemote.class.getDeclaredField("load");
        load.setAccessible(true);
        ((AtomicInteger) load.get(null)).set(0);
        Field core = LoadRemote.class.getDeclaredField("cload_core");
        core.setAccessible(true);
        core.set(null, null);
        LoadRemote.SDK_DATA_PATH = null;
        // The base context is attached before applicationInit, the same order as in the
        // application's own start.
        GCenterSDK.getInstance().appAttachBaseContext(app.getBaseContext());
        GCenterSDK.getInstance().applicationInit(app, app.getGCParams());
    }

    /** Waits (at most 15 s) for a log whose fields hold all the given key/value pairs. */
    public static Map<String, String> waitForLog(String... keyValues) throws InterruptedException {
        // Every pass scans all logs collected so far. Keys and values go in pairs, and a trailing
        // key without a value is ignored.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            List<Map<String, String>> logs = LogCollectorServer.get().getLogs();
            for (Map<String, String> log : logs) {
                boolean all = true;
                for (int i = 0; i + 1 < keyValues.length; i += 2) {
                    all &= keyValues[i + 1].equals(log.get(keyValues[i]));
                }
                if (all) {
                    return log;
                }
            }
            Thread.sleep(50);
        }
        fail("no log with " + java.util.Arrays.toString(keyValues) + " in " + LogCollectorServer.get().getLogs());
        return null;
    }
}
