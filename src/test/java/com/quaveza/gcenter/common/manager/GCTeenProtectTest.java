package com.quaveza.gcenter.common.manager;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.quaveza.gcenter.base.activity.GCProxyActivity;
import com.quaveza.gcenter.common.R;
import com.quaveza.gcenter.common.view.GCTeenAlterDialog;
import com.quaveza.gcenter.common.view.GCTeenGuideDialog;
import com.quaveza.gcenter.sdk.GCenterSDK;
import com.telmenia.demo.AppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.GameCenterServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Teen protection after sign-in (curfew, play time, guide) and the teen-mode page.
 */
@RunWith(RobolectricTestRunner.class)
public class GCTeenProtectTest {
    private final GameCenterServer server = GameCenterServer.get().start();
    private AppActivity game;

    @Before
    public void setUp() throws Exception {
        server.reset();
        GCUserInfoManager.get().clear();
        // The manager shows a reminder it still holds only once; those an earlier test left open go.
        for (Field field : GCTeenagerManager.class.getDeclaredFields()) {
            // Every Dialog-typed field is cleared by type, so a reminder held in any such field is
            // covered without naming it.
            if (Dialog.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                Dialog held = (Dialog) field.get(GCTeenagerManager.get());
                if (held != null) {
                    held.dismiss();
                    field.set(GCTeenagerManager.get(), null);
                }
            }
        }
    }

    @After
    public void tearDown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            d.dismiss();
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void curfewLeadsToTeenModePageWhichTurnsTeenModeOn() throws Exception {
        server.setNewUser(1, true, 0);
        // Hour 23 falls in the 22:00–8:00 window that the curfew message names.
        server.setHour(23);
        startGame();
        GCTeenAlterDialog curfew = waitDialog(GCTeenAlterDialog.class);
        assertTrue(text(curfew, R.id.tv_msg).contains("22:00 — 次日8:00"));
        // The left button closes the curfew dialog and opens the teen-mode page, which is read
        // below.
        curfew.findViewById(R.id.btn_left).performClick();
        assertFalse(curfew.isShowing());

        final GCProxyActivity page = openPage();
        // The mode is fetched from the server, so the text is awaited rather than read at once.
        waitText(page, "青少年模式未开启");
        page.findViewById(R.id.btn_teen_switch).performClick();
        waitText(page, "青少年模式已开启");
        // Turning the mode on must reach the server with open=1.
        assertEquals("1", server.lastRequest("/teen/mode").params.get("open"));
        page.onBackPressed();
        assertTrue(page.isFinishing());

        // The game's own entry opens the same page, which now reads the mode back as on.
        GCenterSDK.getInstance().showTeenagerProtect();
        // The page now reads the mode back as on, which shows it came from the server and not from
        // a default.
        waitText(openPage(), "青少年模式已开启");
    }

    @Test
    public void teenOverPlayTimeGetsTheDailyLimitDialog() throws Exception {
        server.setNewUser(1, true, 100);
        // A limit of 90 is shown as 1.5 hours (90 / 60). The 100 passed to setNewUser is above it.
        server.setPlayLimit(90);
        // Hour 12 is outside the curfew window, so the limit dialog is the one that comes up.
        server.setHour(12);
        startGame();
        GCTeenAlterDialog limit = waitDialog(GCTeenAlterDialog.class);
        assertTrue(text(limit, R.id.tv_msg).contains("累计超过1.5小时"));
    }

    @Test
    public void adultAtNightGetsOnlyTheTeenGuide() throws Exception {
        server.setNewUser(1, false, 600);
        server.setHour(23);
        startGame();
        GCTeenGuideDialog guide = waitDialog(GCTeenGuideDialog.class);
        guide.findViewById(R.id.btn_right).performClick();
        assertFalse(guide.isShowing());
        // The guide's right button records that today's tip has been shown.
        assertTrue(GCUserInfoManager.get().isTeenGuideTipShowToday());
    }

    private void startGame() {
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private GCProxyActivity openPage() {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(GCProxyActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GCProxyActivity.class, intent).setup().get();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static void waitText(final GCProxyActivity page, final String state) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return state.equals(((TextView) page.findViewById(R.id.tv_teen_state)).getText().toString());
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T waitDialog(final Class<T> type) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return type.isInstance(d) && d.isShowing();
            }
        });
        return (T) ShadowDialog.getLatestDialog();
    }

    /**
     * This polls up to 250 × 20 ms = 5 s, idling the main looper before each check.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in 5 s");
    }
}
