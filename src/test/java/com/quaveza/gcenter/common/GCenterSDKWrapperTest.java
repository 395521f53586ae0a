package com.quaveza.gcenter.common;

import android.app.Activity;
import android.content.Intent;

import com.quaveza.gcenter.base.activity.GCProxyActivity;
import com.quaveza.gcenter.common.activity.GCSplashActivityProxy;
import com.quaveza.gcenter.common.manager.GCPlatformCallBack;
import com.quaveza.gcenter.common.manager.GCUserInfoManager;
import com.quaveza.gcenter.sdk.GCenterSDK;
import com.quaveza.gcenter.sdk.entities.GCPayInfo;
import com.quaveza.gcenter.sdk.entities.GCUserInfo;
import com.quaveza.gcenter.sdk.interfaces.IAliPayAuthCallBack;
import com.quaveza.gcenter.sdk.interfaces.IGCCallBack;
import com.quaveza.gcenter.sdk.interfaces.IPayCallBack;
import com.quaveza.gcenter.sdk.interfaces.IVerifyCallback;
import com.quaveza.gcenter.sdk.interfaces.IVerifyStateListener;
import com.telmenia.demo.AppActivity;
import com.telmenia.util.EventItem;
import com.telmenia.util.GameEventRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import standin.GameCenterServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, the SDK's pay and authorisation calls, and the other SDK calls through GCenterSDK as the game calls it, on the game-center stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GCenterSDKWrapperTest {

    /**
     * One server is shared by all tests, so reset in setUp clears per-test settings such as a
     * login refusal.
     */
    private final GameCenterServer server = GameCenterServer.get();
    private GameEventRecorder recorder;
    private AppActivity activity;

    @Before
    public void setUp() {
        server.start();
        server.reset();
        // GCUserInfoManager is a single instance. Clearing it keeps a ticket from an earlier test
        // from being seen.
        GCUserInfoManager.get().clear();
        recorder = new GameEventRecorder().start();
    }

    @After
    public void tearDown() {
        if (recorder != null) {
            recorder.stop();
        }
    }

    /** Starts the game screen (AppActivity.initQutt -> GCenterSDK.init -> sign-in) and waits for its sign-in event. */
    private EventItem startGameAndWaitForSignIn() throws InterruptedException {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Polls for up to 10 s, running the main looper each round so the sign-in answer can be
        // delivered.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            synchronized (recorder.items) {
                for (EventItem item : recorder.items) {
                    if ("app.authorizeFinished".equals(item.getType())) {
                        return item;
                    }
                }
            }
            Thread.sleep(20);
        }
        // fail throws, so the return below never runs.
        fail("no app.authorizeFinished, events: " + recorder.items);
        return null;
    }

    private static void waitUntil(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // done is checked before the deadline, so a condition that is already true returns at
        // once.
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void signInPostsTicketAndPlatformToTheGame() throws Exception {
        EventItem item = startGameAndWaitForSignIn();

        assertEquals(200, item.getCode());
        String ticket = GCUserInfoManager.get().getTicket();
        // The event data is the ticket and the login type joined by "|".
        assertEquals(ticket + "|gapp", item.getData());
        GameCenterServer.Request login = server.lastRequest("/login");
        assertEquals("a3demoappid", login.params.get("app_id"));
        assertEquals("gapp", login.params.get("type"));
        // The platform check follows: the user's info is asked with the new ticket.
        waitUntil("user info", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GCUserInfoManager.get().isInfoLoaded();
            }
        });
        assertEquals(ticket, server.lastRequest("/user/info").params.get("ticket"));
        // The token is the ticket with a "tk_" prefix.
        assertEquals("tk_" + ticket, GCenterSDK.getInstance().getToken());
    }

    @Test
    public void refusedSignInPostsStateAndServerMessage() throws Exception {
        server.setLoginRefusal("账号已被封禁");
        EventItem item = startGameAndWaitForSignIn();

        assertEquals(GCenterSDKWrapper.STATE_LOGIN_FAIL, item.getCode());
        assertEquals("账号已被封禁", item.getData());
        // A refused sign-in keeps no ticket.
        assertTrue(GCUserInfoManager.get().getTicket().isEmpty());
    }

    @Test
    public void callsBeforeInitAnswerNotInitialised() {
        final List<String> calls = new ArrayList<>();
        GCenterSDKWrapper wrapper = new GCenterSDKWrapper();
        IGCCallBack callBack = new IGCCallBack() {
            @Override
            public void initCallBack(int state, String resp) {
                calls.add("init " + state);
            }

            @Override
            public void loginCallBack(int state, String resp, GCUserInfo gcUserInfo) {
                calls.add("login " + state + " " + gcUserInfo);
            }

            @Override
            public void exitCallBack(int state, String resp) {
            }

            @Override
            public void logoutCallBack(int state, String resp) {
                calls.add("logout " + state);
            }
        };
        // With a null activity, init answers 1001. Login and logout then answer -2000 with a null
        // user, and no /login request is sent.
        wrapper.init(null, callBack);
        wrapper.login();
        wrapper.logout();
        assertEquals("[init 1001, login -2000 null, logout -2000]", calls.toString());
        assertNull(server.lastRequest("/login"));
    }

    @Test
    public void logoutThenLogoutAgainFails() throws Exception {
        startGameAndWaitForSignIn();
        final List<Integer> states = new ArrayList<>();
        final List<Integer> signedIn = new ArrayList<>();
        IGCCallBack callBack = new IGCCallBack() {
            @Override
            public void initCallBack(int state, String resp) {
            }

            @Override
            public void loginCallBack(int state, String resp, GCUserInfo gcUserInfo) {
                signedIn.add(state);
            }

            @Override
            public void exitCallBack(int state, String resp) {
            }

            @Override
            public void logoutCallBack(int state, String resp) {
                states.add(state);
            }
        };
        // A second init signs in again. Logging out before that answer arrives would race with it.
        GCenterSDK.getInstance().init(activity, callBack);
        // init signs in again; logging out is tried once that sign-in has answered.
        waitUntil("sign-in", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !signedIn.isEmpty();
            }
        });
        GCenterSDK.getInstance().logout();
        waitUntil("logout", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !states.isEmpty();
            }
        });
        // Logging out a second time, after a successful logout, answers 4001.
        GCenterSDK.getInstance().logout();
        waitUntil("second logout", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return states.size() == 2;
            }
        });
        assertEquals("[4000, 4001]", states.toString());
        assertNotNull(server.lastRequest("/logout"));
    }

    /** Sign-in rules after success: which reminder the user's info leads to. */
    @Test
    public void userInfoDecidesTheReminder() throws Exception {
        int[][] cases = {
                // cert status, teen, play minutes, hour -> reminder
                {0, 0, 0, 12, GCPlatformCallBack.ALTER_CERT_GUIDE},
                {3, 0, 0, 12, GCPlatformCallBack.ALTER_RE_CERT_GUIDE},
                {1, 1, 0, 23, GCPlatformCallBack.ALTER_TEEN_CURFEW},
                {2, 1, 95, 12, GCPlatformCallBack.ALTER_TEEN_TIME_LONG},
                {1, 1, 30, 12, GCPlatformCallBack.ALTER_TEEN_GUIDE},
        };
        startGameAndWaitForSignIn();
        // Each case resets the server and signs in under a name of its own, so the reminder is
        // read from that case's info.
        for (int[] c : cases) {
            server.reset();
            server.setNewUser(c[0], c[1] == 1, c[2]);
            server.setHour(c[3]);
            GCenterSDK.getInstance().forceLogin(activity, "case" + c[0] + c[1] + c[2]);
            waitUntil("info of case " + c[0], new java.util.concurrent.Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return GCUserInfoManager.get().isInfoLoaded();
                }
            });
            // Runs main-thread work left from loading the info before the reminder is read.
            ShadowLooper.idleMainLooper();
            assertEquals("case " + java.util.Arrays.toString(c), c[4], GCPlatformCallBack.get().showAlterByUserInfo(false));
        }
        // Once the teen guide tip is marked as shown, the same user gets no reminder.
        GCUserInfoManager.get().markTeenGuideTipShow();
        assertEquals(GCPlatformCallBack.ALTER_NONE, GCPlatformCallBack.get().showAlterByUserInfo(false));
    }

    @Test
    public void payAndAuthorisationsAnswerUnpaidAndRefused() throws Exception {
        startGameAndWaitForSignIn();
        final List<String> results = new ArrayList<>();
        GCPayInfo order = new GCPayInfo();
        order.orderId = "20240101001";
        order.goodsId = "gem_60";
        order.amount = 600;
        // A valid order answers 6001, while an empty GCPayInfo answers -2. The three answers can
        // arrive in any order, so they are checked with contains.
        GCenterSDK.getInstance().pay(activity, order, new IPayCallBack() {
            @Override
            public void payCallBack(int state, String msg) {
                results.add("pay " + state + " " + msg);
            }
        });
        GCenterSDK.getInstance().pay(activity, new GCPayInfo(), new IPayCallBack() {
            @Override
            public void payCallBack(int state, String msg) {
                results.add("bad " + state + " " + msg);
            }
        });
        GCenterSDK.getInstance().aliPayAuth(activity, new IAliPayAuthCallBack() {
            @Override
            public void aliPayAuthCallBack(int state, String resp) {
                results.add("auth " + state);
            }
        });
        waitUntil("pay and auth", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.size() == 3;
            }
        });
        assertTrue(results.toString(), results.contains("pay 6001 支付未完成"));
        assertTrue(results.toString(), results.contains("bad -2 订单信息错误"));
        assertTrue(results.toString(), results.contains("auth 4000"));
    }

    @Test
    public void otherSdkCalls() throws Exception {
        startGameAndWaitForSignIn();
        GCenterSDK sdk = GCenterSDK.getInstance();

        // The empty loop drains started activities, so the next read returns the page opened
        // below.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what the start opened
        }
        // Page addresses come from the server's config; a key the run-config does not know goes there.
        sdk.updateGConfigValue("personal_page_url", "http://127.0.0.1:18601/page/personal");
        sdk.openPersonalPage();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(GCProxyActivity.class.getName(), page.getComponent().getClassName());
        Activity host = Robolectric.buildActivity(GCProxyActivity.class, page).setup().get();
        android.webkit.WebView webView = findWebView(host.getWindow().getDecorView());
        String loaded = shadowOf(webView).getLastLoadedUrl();
        // The page opens with a query string that carries the current ticket.
        assertTrue(loaded, loaded.startsWith("http://127.0.0.1:18601/page/personal?"));
        assertEquals(GCUserInfoManager.get().getTicket(), android.net.Uri.parse(loaded).getQueryParameter("ticket"));

        sdk.openQrGame("g42");
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, game.getAction());
        assertEquals("g42", game.getData().getQueryParameter("game_id"));

        final List<String> verify = new ArrayList<>();
        sdk.registerVerifyStateListener(new IVerifyStateListener() {
            @Override
            public void onVerifyStateChanged(int state) {
                verify.add("state " + state);
            }
        });
        // With null info the listener sees state 1 and then 3, followed by result 2006. The state
        // then stays VERIFY_FAILED.
        sdk.faceVerify(activity, null, new IVerifyCallback() {
            @Override
            public void verifyCallBack(int state, String msg) {
                verify.add("result " + state + " " + msg);
            }
        });
        waitUntil("face verify", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return verify.size() == 3;
            }
        });
        assertEquals("[state 1, state 3, result 2006 刷脸认证未通过]", verify.toString());
        assertEquals(GCenterSDKWrapper.VERIFY_FAILED, sdk.getVerifyState());

        sdk.setGameHotFixedVersion("r12", "f3");
        sdk.updateGConfigValue("GAME_SOURCE", "287009");
        // The versions come back as set, and the source comes from the GAME_SOURCE config key.
        assertEquals("r12|f3|287009", sdk.getGameResourceVersion() + "|" + sdk.getGameFrameVersion() + "|" + sdk.getSource());
        assertEquals(30101000, sdk.getHotFixJarVCode());

        // The splash proxy asks MyApplication's permission list (needRequestPermissionInSplash is true).
        GCSplashActivityProxy splash = (GCSplashActivityProxy) sdk.getSplashActivityProxy();
        // A plain Activity is enough as host; the proxy requests the permissions on it.
        Activity splashActivity = Robolectric.buildActivity(Activity.class).setup().get();
        splash.onCreate(splashActivity, null);
        assertTrue(java.util.Arrays.asList(shadowOf(splashActivity).getLastRequestedPermission().requestedPermissions)
                .contains(android.Manifest.permission.READ_PHONE_STATE));
    }

    /**
     * A depth-first search that returns the first WebView found, or null.
     */
    private static android.webkit.WebView findWebView(android.view.View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.webkit.WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
