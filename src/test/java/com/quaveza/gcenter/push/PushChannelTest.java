package com.quaveza.gcenter.push;

import android.app.Application;
import android.content.Intent;

import com.brinotia.innotechpush.bean.UserInfoModel;
import com.brinotia.innotechpush.config.PushConstant;
import com.norvarel.framework.core.service.QKServiceManager;
import com.quaveza.gcenter.base.push.IPushHelper;
import com.vivo.push.d.b;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import standin.PushServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push vendor channels: GC_PUSH_SWITCH_STATE, OPPO (heytap) and vivo registration, the vivo click.
 * The helper is the one the game-center wrapper gets from QKServiceManager.
 */
@RunWith(RobolectricTestRunner.class)
public class PushChannelTest {
    private final PushServer server = PushServer.get().start();
    private Application app;
    private IPushHelper push;

    @Before
    public void setUp() {
        server.reset();
        app = RuntimeEnvironment.getApplication();
        // This is the same helper the game-center wrapper uses, so init runs the production path.
        push = QKServiceManager.get(IPushHelper.class);
    }

    @Test
    public void switchStateTurnsOnOnlyTheMarkedChannels() {
        // The manufacturer decides which vendor channel is tried for registration.
        ShadowBuild.setManufacturer("OPPO");
        // Each character switches one channel. "10100" turns on Xiaomi and Huawei and leaves
        // Meizu, OPPO and vivo off.
        initWithSwitch("10100");
        assertTrue(PushConstant.hasXiaomi && PushConstant.hasHuawei);
        assertFalse(PushConstant.hasMeizu || PushConstant.hasOppo || PushConstant.hasVivo);
        // The device is OPPO, but its channel is switched off, so no token may appear.
        assertNull("OPPO switched off: no registration", UserInfoModel.getInstance().getDeviceToken());

        // An empty switch turns every channel on.
        initWithSwitch("");
        assertTrue(PushConstant.hasXiaomi && PushConstant.hasMeizu && PushConstant.hasHuawei
                && PushConstant.hasOppo && PushConstant.hasVivo);
    }

    @Test
    public void oppoDeviceRegistersWithHeytapAndTokenReachesUserInfo() {
        ShadowBuild.setManufacturer("OPPO");
        initWithSwitch("");
        assertEquals("oppo", UserInfoModel.getInstance().getChannel());
        assertTrue(UserInfoModel.getInstance().getDeviceToken().startsWith("OPPO_"));
    }

    @Test
    public void vivoRegIdReachesUserInfoAndClickReachesReceiverWithTaskReport() throws Exception {
        ShadowBuild.setManufacturer("vivo");
        initWithSwitch("");
        assertEquals("vivo", UserInfoModel.getInstance().getChannel());
        assertTrue(UserInfoModel.getInstance().getDeviceToken().startsWith("VIVO_"));

        Map<String, String> params = new HashMap<>();
        params.put("brinotia_task_id", "task-77");
        Intent click = new Intent("com.vivo.pushclient.action.RECEIVE").setPackage(app.getPackageName())
                .putExtra("notification", new b(42L, "vivo标题", "vivo内容", "skip", params));
        // The broadcast is delivered on the main looper, so it must be idled before the logs are
        // read.
        app.sendBroadcast(click);
        ShadowLooper.idleMainLooper();

        boolean clicked = false;
        // The click is only visible through the helper's log, so the log is scanned for the click
        // and its title.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GCenterSdkLog-Push")) {
            clicked |= item.msg.contains("method:onNotificationMessageClicked") && item.msg.contains("titleStr:vivo标题");
        }
        assertTrue(clicked);
        assertEquals("com.telmenia.demo.SplashActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The two reports go out off the main thread. The test waits up to 250 × 20 ms = 5 s for
        // both.
        for (int i = 0; i < 250 && (!reported("/v1/msg/notify") || !reported("/v1/log/notify")); i++) {
            Thread.sleep(20);
        }
        assertTrue(reported("/v1/msg/notify") && reported("/v1/log/notify"));
    }

    @Test
    public void setAliasAfterSignInReachesPushServer() throws Exception {
        push.setAlias(app, "10086");
        for (int i = 0; i < 250 && server.getRequests("/v1/alias").isEmpty(); i++) {
            Thread.sleep(20);
        }
        String body = server.getRequests("/v1/alias").get(0).body;
        // The body is the failure message, so a mismatch shows what was sent.
        assertTrue(body, body.contains("\"alias\":\"10086\"") && body.contains("\"app_id\":1001"));
    }

    private boolean reported(String path) {
        for (PushServer.Request r : server.getRequests(path)) {
            if (r.body.contains("task-77") && r.body.contains("9004")) {
                return true;
            }
        }
        return false;
    }

    /** Sets the manifest switch and runs push init as the wrapper does at application start. */
    private void initWithSwitch(String value) {
        // This writes meta-data into the package info Robolectric serves, so init reads the switch
        // set by the test.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("GC_PUSH_SWITCH_STATE", value);
        // The receiver is set before init, in the same order as at application start.
        push.setReceiver();
        push.initQkPush(app, app.getApplicationInfo().icon);
        ShadowLooper.idleMainLooper();
    }
}
