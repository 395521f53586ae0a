package com.brinotia.innotechpush.sdk;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.brinotia.innotechpush.db.SocketAck;
import com.brinotia.innotechpush.socket.SocketCmdService;
import com.brinotia.innotechpush.utils.TokenUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import standin.PushServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push socket channel: the app starts push (GCPushManager via the wrapper), the test runs the service the
 * app started; the push server stand-in answers.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSocketTest {
    private final PushServer server = PushServer.get().start();
    private Application app;
    private int[] savedInterval;

    @Before
    public void setUp() throws Exception {
        // SocketManager is a static singleton that outlives each test, so the previous one is shut
        // down first.
        killSocketManager();
        server.reset();
        savedInterval = BIMConfig.reConnectInterval;
        // Shortened reconnect delays. reconnectsAfterConfiguredDelay relies on these giving a 1–2
        // s reconnect, and tearDown restores the saved array.
        BIMConfig.reConnectInterval = new int[]{0, 1, 1, 1};
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        killSocketManager();
        server.dropClients();
        BIMConfig.reConnectInterval = savedInterval;
    }

    @Test
    public void loginBringsOfflineMessageThenOnlineMessageArrives() throws Exception {
        server.addOfflineMessage(msg(1001, "off-1", "离线标题"));
        startPush();
        // The login pulls the stored offline message, which the client acks with type 1001.
        waitFor(acked("off-1", 1001));
        JSONObject login = new JSONObject(server.getFrames(SocketCmdService.CMD_LOGIN).get(0).json);
        assertEquals(1001, login.getInt("app_id"));
        assertEquals(TokenUtils.getGuid(app), login.getString("guid"));
        assertTrue(server.getRequests("/v1/socket/addr").get(0).query.contains("appid=1001"));

        assertEquals(1, server.push(msg(1001, "on-1", "在线标题")));
        waitFor(acked("on-1", 1));
        waitFor(acked("on-1", 2));   // shown while notifications are on
        waitFor(acked("off-1", 1002));
        assertTrue(notification("离线标题") != null && notification("在线标题") != null);
        waitFor(logged("onNotificationMessageArrived", "在线标题"));
        assertTrue(logged("onNotificationMessageArrived", "离线标题").call());
        waitFor(reported("/v1/msg/notify", "on-1"));
    }

    @Test
    public void clickAcksAndOpensLaunchActivityButNotForAnotherApp() throws Exception {
        server.addOfflineMessage(msg(1001, "off-2", "点我"));
        startPush();
        waitFor(acked("off-2", 1001));
        waitFor(notificationShown("点我"));
        // Sending the content intent stands in for the user tapping the notification.
        notification("点我").contentIntent.send();
        waitFor(acked("off-2", 1003));
        waitFor(logged("onNotificationMessageClicked", "点我"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.telmenia.demo.SplashActivity", opened.getComponent().getClassName());

        PushMessage other = new PushMessage();
        other.setAppId(999);
        other.setMsg_id("other-1");
        // A click broadcast for appId 999 must be ignored, so it produces neither an ack nor an
        // activity start.
        Intent click = new Intent(SocketMessageBridge.ACTION_MESSAGE_CLICK).setPackage(app.getPackageName());
        app.sendBroadcast(click.putExtra(PushMessage.class.getSimpleName(), other));
        // A negative result cannot be waited for, so the looper is idled for a fixed 400 ms before
        // checking.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertFalse(acked("other-1", 3).call());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void ackWrittenWhileDownIsStoredAndResentAfterNextLogin() throws Exception {
        startPush();
        waitFor(loggedIn(1));
        server.push(msg(1001, "on-3", "断线点击"));
        waitFor(notificationShown("断线点击"));
        server.dropClients();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Waiting for socket_state 2 makes the click below land while the socket is down.
                return stateOf(SocketManager.getInstance(app)) == 2;
            }
        });
        notification("断线点击").contentIntent.send();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The ack that could not be sent is kept as a SocketAck row with cmd 6, the ack
                // command that acked() reads.
                return SocketAck.find(SocketAck.class, "cmd = ?", "6").size() == 1;
            }
        });
        // The server has not received it while the connection is down.
        assertFalse(acked("on-3", 3).call());
        waitFor(loggedIn(2));
        waitFor(acked("on-3", 3));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // After the resend on the second login, the stored row is removed.
                return SocketAck.find(SocketAck.class, "cmd = ?", "6").isEmpty();
            }
        });
    }

    @Test
    public void reconnectsAfterConfiguredDelay() throws Exception {
        startPush();
        waitFor(loggedIn(1));
        long dropped = System.currentTimeMillis();
        server.dropClients();
        waitFor(loggedIn(2));
        long elapsed = System.currentTimeMillis() - dropped;
        // The 1–2 s window follows from the reConnectInterval set in setUp.
        assertTrue("reconnected after " + elapsed, elapsed >= 1000 && elapsed < 2000);
    }

    @Test
    public void refusedConnectionIsRetriedUntilTheServerTakesItAgain() throws Exception {
        server.stopListening();
        startPush();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two or more address lookups show that the refused connection was retried.
                return server.getRequests("/v1/socket/addr").size() >= 2;
            }
        });
        server.start();
        waitFor(loggedIn(1));
    }

    @Test
    public void vendorDeviceAcksReceiptWith101() throws Exception {
        // A Xiaomi manufacturer makes receipt acks use types 101/102 instead of 1.
        ShadowBuild.setManufacturer("Xiaomi");
        startPush();
        waitFor(loggedIn(1));
        server.push(msg(1001, "on-4", "小米"));
        waitFor(acked("on-4", 101));
        waitFor(acked("on-4", 102));
        assertFalse(acked("on-4", 1).call());
    }

    @Test
    public void heartbeatAlarmSendsHeartbeatAndUploadsClientLogs() throws Exception {
        startPush();
        waitFor(loggedIn(1));
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Fires the scheduled heartbeat alarm directly instead of waiting out its interval.
        shadowOf(am).getNextScheduledAlarm().operation.send();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getFrames(SocketCmdService.CMD_HEART_BEAT).size() == 1;
            }
        });
        waitFor(reported("/v1/log/client", "read thread begin run"));
        // Handling the alarm schedules the next one.
        assertTrue(shadowOf(am).getNextScheduledAlarm() != null);
    }

    // ------------------------------------------------------------------ helpers

    /** Runs the socket service the app's push init asked for, as the system would in :pushservice. */
    private void startPush() {
        Intent started;
        // The empty loop body is correct: the condition pops each started service and skips those
        // that are not SocketClientService.
        while ((started = shadowOf(app).getNextStartedService()) != null
                && !SocketClientService.class.getName().equals(started.getComponent().getClassName())) {
        }
        assertTrue("push init started SocketClientService", started != null);
        Robolectric.buildService(SocketClientService.class, started).create().startCommand(0, 1);
    }

    private static String msg(int appId, String id, String title) throws Exception {
        return new JSONObject().put("appId", appId).put("msg_id", id).put("title", title)
                .put("content", title + "内容").toString();
    }

    private Callable<Boolean> acked(final String id, final int type) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (PushServer.Frame f : server.getFrames(6)) {
                    JSONObject ack = new JSONObject(f.json);
                    JSONArray ids = ack.getJSONArray("msg_ids");
                    // Matching the quoted id keeps "on-1" from matching "on-10".
                    if (ack.getInt("type") == type && ids.toString().contains("\"" + id + "\"")) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    private Callable<Boolean> loggedIn(final int times) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Also requiring exactly one connected client means the login frame is not enough;
                // the connection must be up.
                return server.getFrames(SocketCmdService.CMD_LOGIN).size() == times && server.clientCount() == 1;
            }
        };
    }

    private Callable<Boolean> reported(final String path, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (PushServer.Request r : server.getRequests(path)) {
                    if (r.body.contains(text)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    private static Callable<Boolean> logged(final String method, final String title) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GCenterSdkLog-Push")) {
                    if (item.msg.contains("method:" + method) && item.msg.contains("titleStr:" + title)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    private Callable<Boolean> notificationShown(final String title) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notification(title) != null;
            }
        };
    }

    private Notification notification(String title) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // String.valueOf turns a missing title into "null" instead of throwing.
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return n;
            }
        }
        return null;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 400 rounds of 20 ms gives 8 s. The main looper is idled each round so posted work such
        // as broadcasts and notifications runs.
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in 8 s");
    }

    private static int stateOf(SocketManager manager) throws Exception {
        // socket_state is private, so it is read through reflection.
        Field state = SocketManager.class.getDeclaredField("socket_state");
        state.setAccessible(true);
        return state.getInt(manager);
    }

    /** Closes the singleton of an earlier test and keeps it from reconnecting. */
    @SuppressWarnings("unchecked")
    private static void killSocketManager() throws Exception {
        Field instance = SocketManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        SocketManager old = (SocketManager) instance.get(null);
        if (old == null) {
            return;
        }
        Field queue = SocketManager.class.getDeclaredField("reConnectQueue");
        queue.setAccessible(true);
        ((LinkedBlockingQueue<Boolean>) queue.get(old)).offer(true);
        Method reset = SocketManager.class.getDeclaredMethod("reset");
        reset.setAccessible(true);
        reset.invoke(old);
        instance.set(null, null);
    }
}
