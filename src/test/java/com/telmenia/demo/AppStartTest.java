package com.telmenia.demo;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashFinishesAndGameResumesWithFloatWindow() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(splash.get().isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class, next).setup();
        ShadowLooper.idleMainLooper();
        AppActivity activity = game.get();
        assertFalse(activity.isFinishing());

        WindowManager wm = (WindowManager) activity.getApplication().getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadowWm = Shadow.extract(wm);
        int before = shadowWm.getViews().size();
        activity.createFloatView("10086", "1.9.3");
        List<View> views = shadowWm.getViews();
        assertEquals(before + 1, views.size());
        View floatView = views.get(views.size() - 1);
        assertEquals("游戏账号：10086", ((TextView) floatView.findViewById(R.id.uid)).getText().toString());
        assertEquals("游戏版本：V1.9.3", ((TextView) floatView.findViewById(R.id.version)).getText().toString());

        // Only a resume after a callout removes it.
        game.pause().resume();
        assertTrue(shadowWm.getViews().contains(floatView));
        activity.callout = true;
        game.pause().resume();
        assertFalse(shadowWm.getViews().contains(floatView));
    }
}
