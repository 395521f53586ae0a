package com.quaveza.gcenter.ads;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iclicash.advlib.core.AiClkAdManager;
import com.iclicash.advlib.core.LockScreenAwakenAdapter;
import com.iclicash.advlib.trdparty.components.Components;
import com.iclicash.advlib.trdparty.components.view.AbsTrdPlayerView;
import com.iclicash.advlib.ui.front.ADBrowser;
import com.bykv.vk.openvk.TTVfSdk;
import com.kwad.sdk.api.KsAdSDK;
import com.norvarel.framework.keepalive.innokeepalive.KeepAliveActivity;
import com.norvarel.framework.keepalive.jfkeepalive.service.MyService;
import com.qq.e.comm.managers.GDTADManager;
import com.quaveza.gcenter.ads.player.AdVideoView;
import com.quaveza.gcenter.ads.player.LotAdVideoView;
import com.quaveza.gcenter.sdk.GCenterSDK;
import com.quaveza.gcenter.sdk.interfaces.IGCViewStateListener;
import com.quaveza.gcenter.sdk.interfaces.IWithDrawStateListener;
import com.qukan.media.player.QkmPlayerView;
import com.telmenia.demo.AppActivity;
import com.telmenia.util.AdUtil;
import com.telmenia.util.EventItem;
import com.telmenia.util.GameEventRecorder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.lotks.bridge.view.AbsTrdPlayerProxyView;
import cn.lotks.bridge.view.ComponentsDelegate;
import standin.GameCenterServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ads the game asks for, from the app's start (MyApplication, AppActivity) down to the ad stand-ins, and the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class GameAdsTest {
    /**
     * The withdraw and lot pages carry their task as URL-encoded Base64 JSON after this prefix.
     * taskOf strips the prefix and then decodes in that order.
     */
    static final String TASK_URL = "aiclkdp://nsdk_innerlink/com.iclicash.advlib.ui.front.InciteADActivity//application%2fjavaxapi/";
    GameEventRecorder game;
    AppActivity activity;

    /**
     * The server is started and reset once for the whole class. Per-test state is reset through
     * the slot calls in startGame and stop.
     */
    @BeforeClass
    public static void server() {
        GameCenterServer.get().start().reset();
    }

    @Before
    public void startGame() {
        // AiClkAdManager is one shared instance, and some tests remove slots. Slots are therefore
        // reset before and after every test so no removal leaks into the next one.
        AiClkAdManager.getInstance().resetSlots();
        game = new GameEventRecorder().start();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Lets work posted during the activity's start run before the test body begins.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stop() {
        game.stop();
        AiClkAdManager.getInstance().resetSlots();
    }

    @Test
    public void rewardVideoPostsItsEventsInOrder() {
        AdUtil.loadAndShowVideo(1, 0, 5, "");
        ShadowLooper.idleMainLooper();
        // Moves the clock past the whole video so playback reaches its end. The 500 ms beyond
        // DURATION_MS gives the end and close events room to post.
        ShadowLooper.idleMainLooper(QkmPlayerView.DURATION_MS + 500, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Events read "type#code#a##b##c" for a call with arguments (a, b, c). So (1, 0, 5) with
        // code 200 gives "#200#1##0##5". A failure appends "##(reason)", as seen further down.
        String suffix = "#200#1##0##5";
        assertEquals(Arrays.asList("ad.videoLoaded" + suffix, "ad.videoShowed" + suffix, "ad.videoRewarded" + suffix,
                "ad.videoPlayEnd" + suffix, "ad.videoClosed" + suffix), adEvents(game));
    }

    @Test
    public void splashShowsTheAdViewAndHideRemovesIt() {
        AdUtil.loadAndShowSplash(1, "splash");
        ShadowLooper.idleMainLooper();
        // findText only matches a TextView whose whole text equals the label.
        assertNotNull(findText(activity.getWindow().getDecorView(), "广告 splash_slot_demo"));
        GCenterSDK.getInstance().hideSplashAd();
        // No looper idle runs in between, so hideSplashAd has to remove the view at once.
        assertNull(findText(activity.getWindow().getDecorView(), "广告 splash_slot_demo"));
    }

    @Test
    public void withdrawAdOpensTaskPageAndItsCompletionReachesListener() throws Exception {
        final List<String> results = new ArrayList<>();
        GCenterSDK.getInstance().showSmallAmountWithdrawAd(activity, recorder(results));
        // getNextStartedActivity consumes the intent. The lot intent read later is therefore the
        // next activity started.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(ADBrowser.class.getName(), page.getComponent().getClassName());
        JSONObject task = taskOf(page);
        assertEquals("withdraw_slot_demo", task.getString("adslotid"));
        assertEquals("完成任务即可提现", task.getJSONObject("tips").getString("activeRuleContent"));

        ADBrowser browser = Robolectric.buildActivity(ADBrowser.class, page).setup().get();
        // The click's result reaches the listener only after the main looper runs.
        findText(browser.getWindow().getDecorView(), "完成任务").performClick();
        ShadowLooper.idleMainLooper();
        // Exactly one completion and no failure is expected.
        assertEquals(Arrays.asList("complete"), results);
        assertTrue(browser.isFinishing());

        // The lot dialog ad opens the same task page, on its own channel.
        GCenterSDK.getInstance().showLotDialogAd(activity);
        Intent lot = shadowOf(activity).getNextStartedActivity();
        // Only the channel suffix is checked, not the full channel.
        assertTrue(taskOf(lot).getString("channel").endsWith(".xetx_lot_dialog"));
    }

    @Test
    public void adSetupInitsProxiesRegistersPlayersAndKeepsAlive() {
        // Each ad network's app id is set during the app's start. This proves all three networks
        // were initialised before any test body runs.
        assertEquals("gdt_app_demo", GDTADManager.getInstance().getAppId());
        assertEquals("ks_app_demo", KsAdSDK.getConfig().appId);
        assertEquals("cjs_app_demo", TTVfSdk.getConfig().appId);

        Application app = RuntimeEnvironment.getApplication();
        final List<String> events = new ArrayList<>();
        AbsTrdPlayerView ad = Components.getInstance().newComponent(AdVideoView.TAG, app);
        assertTrue(ad instanceof AdVideoView);
        ad.setTrdPlayerViewEventListener(new AbsTrdPlayerView.TrdPlayerViewEventListener() {
            public void onStartsPlayback(AbsTrdPlayerView v, Bundle e) { events.add("start"); }
            public void onStopPlayback(AbsTrdPlayerView v, Bundle e) { events.add("stop"); }
            public void onCompletePlayback(AbsTrdPlayerView v, Bundle e) { events.add("complete"); }
            public void onErrorPlayback(AbsTrdPlayerView v, String error, Bundle e) { events.add("error"); }
            public void onMediaRenderingStart(AbsTrdPlayerView v, Bundle e) { events.add("render"); }
            public void onMediaRenderingStop(AbsTrdPlayerView v, Bundle e) { events.add("renderStop"); }
        });
        ad.setVideoPath("standin://video/a.mp4");
        ad.startPlayback();
        // One second of looper time leaves the position at 1000 ms, which is checked once paused.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        ad.pause();
        assertFalse(ad.isPlaying());
        assertEquals(1000, ad.getCurrentPosition());
        // Seeks to 200 ms before the end, then runs 300 ms, so the video finishes after resume.
        // The pause adds no "stop" to the expected events.
        ad.seekTo(QkmPlayerView.DURATION_MS - 200);
        ad.resume();
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("start", "render", "complete"), events);

        events.clear();
        AbsTrdPlayerProxyView lot = ComponentsDelegate.getInstance().newComponent(LotAdVideoView.TAG, app);
        assertTrue(lot instanceof LotAdVideoView);
        lot.setTrdPlayerViewEventListener(new AbsTrdPlayerProxyView.TrdPlayerViewEventListener() {
            public void onStartsPlayback(AbsTrdPlayerProxyView v, Bundle e) { events.add("start"); }
            public void onStopPlayback(AbsTrdPlayerProxyView v, Bundle e) { events.add("stop"); }
            public void onCompletePlayback(AbsTrdPlayerProxyView v, Bundle e) { events.add("complete"); }
            public void onErrorPlayback(AbsTrdPlayerProxyView v, String error, Bundle e) { events.add("error"); }
            public void onMediaRenderingStart(AbsTrdPlayerProxyView v, Bundle e) { events.add("render"); }
            public void onMediaRenderingStop(AbsTrdPlayerProxyView v, Bundle e) { events.add("renderStop"); }
        });
        lot.setVideoPath("standin://video/b.mp4");
        lot.startPlayback();
        // Lets start and render post before the seek.
        ShadowLooper.idleMainLooper();
        // This seek lands 100 ms before the end, so 200 ms of looper time is enough to complete.
        lot.seekTo(QkmPlayerView.DURATION_MS - 100);
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("start", "render", "complete"), events);

        // keep_live_enable "1": MyService started, screen off opens KeepAliveActivity, unlocking closes it.
        assertTrue(startedServices(shadowOf(app)).contains(MyService.class.getName()));
        // Robolectric only records the start intent, so the service is created here for its
        // onCreate to run.
        Robolectric.buildService(MyService.class).create();
        assertFalse(LockScreenAwakenAdapter.isForbidRequest());
        // Marks the screen as non-interactive to match the screen-off broadcast sent next.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        Intent keep = null;
        // Other activities may have been started too. The loop consumes intents until
        // KeepAliveActivity shows up, or the queue runs out.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null && keep == null; i = shadowOf(app).getNextStartedActivity()) {
            if (KeepAliveActivity.class.getName().equals(i.getComponent().getClassName())) {
                keep = i;
            }
        }
        assertNotNull(keep);
        ActivityController<KeepAliveActivity> page = Robolectric.buildActivity(KeepAliveActivity.class, keep).setup();
        assertFalse(page.get().isFinishing());
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void onlyTaskStatusZeroCompletesTheWithdraw() {
        List<String> results = new ArrayList<>();
        GCenterSDK.getInstance().showSmallAmountWithdrawAd(activity, recorder(results));
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(activity);
        // A status other than "0", and an intent with no status at all, must both leave the
        // listener untouched.
        lbm.sendBroadcast(new Intent(ADBrowser.ACTION_SPECIAL_TASK).putExtra("status", "1"));
        lbm.sendBroadcast(new Intent(ADBrowser.ACTION_SPECIAL_TASK).putExtra("other", "0"));
        ShadowLooper.idleMainLooper();
        assertEquals(new ArrayList<String>(), results);
        lbm.sendBroadcast(new Intent(ADBrowser.ACTION_SPECIAL_TASK).putExtra("status", "0"));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("complete"), results);
    }

    @Test
    public void lockScreenAdsAreForbiddenUnlessKeepAliveIsOn() {
        GCAdManagerWrapper wrapper = new GCAdManagerWrapper();
        // A null value means the key is left out. Only "1" and "" keep requests allowed; "true"
        // does not count as on.
        String[] values = {"1", "", "0", "true", null};
        boolean[] forbidden = {false, false, true, true, true};
        for (int i = 0; i < values.length; i++) {
            Bundle config = new Bundle();
            if (values[i] != null) {
                config.putString("keep_live_enable", values[i]);
            }
            // The same wrapper is reused for every value, so each call has to overwrite both flags
            // rather than only ever set them.
            wrapper.initScreenLockAd(RuntimeEnvironment.getApplication(), config);
            assertEquals("keep_live_enable=" + values[i], forbidden[i], LockScreenAwakenAdapter.isForbidRequest());
            assertEquals("keep_live_enable=" + values[i], forbidden[i], LockScreenAwakenAdapter.isForbidClick());
        }
    }

    @Test
    public void unknownRewardSlotGivesVideoLoaded500WithTheReason() {
        // With the slot removed, loading fails. The loaded event then carries code 500 and the
        // reason after the three arguments.
        AiClkAdManager.getInstance().removeSlot("reward_slot_demo");
        AdUtil.loadAndShowVideo(2, 1, 7, "");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("ad.videoLoaded#500#2##1##7##(加载失败：no ad fill, adslotid=reward_slot_demo)"), adEvents(game));
    }

    @Test
    public void unknownSplashSlotHidesWithoutAnAd() {
        AiClkAdManager.getInstance().removeSlot("splash_slot_demo");
        final List<String> calls = new ArrayList<>();
        GCenterSDK.getInstance().showSplashAd(activity, new IGCViewStateListener() {
            @Override
            public void show(View view, String msg) {
                calls.add("show");
            }

            @Override
            public void hide(View view, String msg) {
                calls.add("hide:" + msg);
            }
        });
        ShadowLooper.idleMainLooper();
        // With no slot, show is never called, and hide gets the failure message.
        assertEquals(Arrays.asList("hide:开始加载失败"), calls);
        assertNull(findText(activity.getWindow().getDecorView(), "广告 splash_slot_demo"));
    }

    /**
     * Drains the queue of started services, so a second call returns none of these.
     */
    static List<String> startedServices(ShadowApplication app) {
        List<String> names = new ArrayList<>();
        for (Intent i = app.getNextStartedService(); i != null; i = app.getNextStartedService()) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    static IWithDrawStateListener recorder(final List<String> results) {
        return new IWithDrawStateListener() {
            @Override
            public void onComplete() {
                results.add("complete");
            }

            @Override
            public void onFail() {
                results.add("fail");
            }
        };
    }

    /**
     * Undoes the URL packing: strip the prefix, URL-decode, Base64-decode, then parse as UTF-8
     * JSON. The assertion reports the URL if the prefix differs.
     */
    static JSONObject taskOf(Intent page) throws Exception {
        String url = page.getStringExtra(ADBrowser.EXTRA_URL);
        assertTrue(url, url.startsWith(TASK_URL));
        String base64 = URLDecoder.decode(url.substring(TASK_URL.length()), "UTF-8");
        return new JSONObject(new String(Base64.decode(base64, Base64.DEFAULT), "UTF-8"));
    }

    static List<String> adEvents(GameEventRecorder game) {
        List<String> list = new ArrayList<>();
        // The list is read under its own lock, the same lock that guards it in the recorder.
        synchronized (game.items) {
            for (EventItem item : game.items) {
                // Keeps only "ad." events, which drops the app events posted at start.
                if (item.getType().startsWith("ad.")) {
                    list.add(item.toString());
                }
            }
        }
        return list;
    }

    /**
     * A depth-first search for a TextView whose text equals the given text exactly. Returns the
     * first match, or null.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
