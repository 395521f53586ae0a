package com.quaveza.gcenter.ads;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.iclicash.advlib.core.AiClkAdManager;
import com.iclicash.advlib.core.LockScreenAwakenAdapter;
import com.iclicash.advlib.ui.front.ADBrowser;
import com.quaveza.gcenter.sdk.GCenterSDK;
import com.quaveza.gcenter.sdk.interfaces.IGCViewStateListener;
import com.telmenia.demo.AppActivity;
import com.telmenia.util.AdUtil;
import com.telmenia.util.GameEventRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.GameCenterServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Rules under the ad jobs: the special_task status filter, keep_live_enable values, and failed loads. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    GameEventRecorder game;
    AppActivity activity;

    @BeforeClass
    public static void server() {
        GameCenterServer.get().start().reset();
    }

    @Before
    public void startGame() {
        AiClkAdManager.getInstance().resetSlots();
        game = new GameEventRecorder().start();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stop() {
        game.stop();
        AiClkAdManager.getInstance().resetSlots();
    }

    @Test
    public void onlyTaskStatusZeroCompletesTheWithdraw() {
        List<String> results = new ArrayList<>();
        GCenterSDK.getInstance().showSmallAmountWithdrawAd(activity, AdJobsTest.recorder(results));
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(activity);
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
        String[] values = {"1", "", "0", "true", null};
        boolean[] forbidden = {false, false, true, true, true};
        for (int i = 0; i < values.length; i++) {
            Bundle config = new Bundle();
            if (values[i] != null) {
                config.putString("keep_live_enable", values[i]);
            }
            wrapper.initScreenLockAd(RuntimeEnvironment.getApplication(), config);
            assertEquals("keep_live_enable=" + values[i], forbidden[i], LockScreenAwakenAdapter.isForbidRequest());
            assertEquals("keep_live_enable=" + values[i], forbidden[i], LockScreenAwakenAdapter.isForbidClick());
        }
    }

    @Test
    public void unknownRewardSlotGivesVideoLoaded500WithTheReason() {
        AiClkAdManager.getInstance().removeSlot("reward_slot_demo");
        AdUtil.loadAndShowVideo(2, 1, 7, "");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("ad.videoLoaded#500#2##1##7##(加载失败：no ad fill, adslotid=reward_slot_demo)"), AdJobsTest.adEvents(game));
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
        assertEquals(Arrays.asList("hide:开始加载失败"), calls);
        assertNull(AdJobsTest.findText(activity.getWindow().getDecorView(), "广告 splash_slot_demo"));
    }
}
