package com.quaveza.gcenter.common.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.quaveza.gcenter.base.activity.GCProxyActivity;
import com.quaveza.gcenter.common.R;
import com.quaveza.gcenter.common.manager.GCTeenagerManager;
import com.quaveza.gcenter.common.manager.GCUserInfoManager;
import com.quaveza.gcenter.common.view.GCTeenAlterDialog;
import com.quaveza.gcenter.common.view.GCenterDialog;
import com.telmenia.demo.AppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.GameCenterServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An uncertified user signs in, the cert guide leads to the cert page, the server decides.
 */
@RunWith(RobolectricTestRunner.class)
public class GCCertActivityProxyTest {
    /**
     * The server object outlives each test, so setUp resets it before every run to keep answers
     * set by an earlier test from carrying over.
     */
    private final GameCenterServer server = GameCenterServer.get().start();
    private AppActivity game;

    @Before
    public void setUp() {
        server.reset();
        // User info is held by a singleton, so it is cleared to make each test's sign-in start
        // from nothing.
        GCUserInfoManager.get().clear();
    }

    @After
    public void tearDown() {
        // Dialogs left showing would satisfy a later waitDialog at once, because it only checks
        // the type and isShowing of the latest dialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            d.dismiss();
        }
        // The dismissals post work to the main looper, and idling runs it before the next test
        // starts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void uncertifiedUserCertifiesFromTheGuide() throws Exception {
        server.setNewUser(0, false, 0);
        startGame();
        final GCTeenAlterDialog guide = waitDialog(GCTeenAlterDialog.class);
        // The title is checked so the test goes on with the cert guide and not another
        // GCTeenAlterDialog.
        assertEquals("实名认证", ((TextView) guide.findViewById(R.id.tv_title)).getText().toString());
        guide.findViewById(R.id.btn_right).performClick();

        GCProxyActivity page = openPage();
        submit(page, "张 三", "110101199001011234");
        // The page finishes before the result toast can be read.
        waitFor(pageFinishing(page));
        // This advances the main looper's clock 50 ms, so a toast posted with a short delay is
        // shown before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        GameCenterServer.Request cert = server.lastRequest("/cert");
        assertEquals("张三", cert.params.get("name"));
        assertEquals("110101199001011234", cert.params.get("id_card"));
        // The cert request must carry the ticket of the user who just signed in.
        assertEquals(GCUserInfoManager.get().getTicket(), cert.params.get("ticket"));
        assertFalse(guide.isShowing());
    }

    @Test
    public void serverStatusBranches() throws Exception {
        signInCertified();

        // 2: under review -> dialog; its button closes the page.
        server.setCertAnswer(2);
        GCProxyActivity page = openCertPage();
        submit(page, "李四", "110101199001011234");
        // Answer 2 leaves the page open behind the review dialog until its button is pressed.
        final GCenterDialog review = waitDialog(GCenterDialog.class);
        assertTrue(((TextView) review.findViewById(R.id.tv_message)).getText().toString().contains("24小时内完成信息审核"));
        assertFalse(page.isFinishing());
        review.findViewById(R.id.btn_confirm).performClick();
        assertTrue(page.isFinishing());
        assertFalse(review.isShowing());

        // 4: not applicable -> closes without a message.
        server.setCertAnswer(4);
        // The toast record is cleared so the null check below sees only this round. The wait at
        // 109 also relies on this: any toast it finds is new.
        ShadowToast.reset();
        page = openCertPage();
        submit(page, "李四", "110101199001011234");
        waitFor(pageFinishing(page));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertNull(ShadowToast.getTextOfLatestToast());

        // Refused: the server's reason is shown and the page stays.
        server.setCertAnswer(7);
        page = openCertPage();
        submit(page, "李四", "110101199001011234");
        // A refusal does not finish the page, so the test waits for the toast instead.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("认证失败，请检查姓名/身份证是否正确", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
    }

    @Test
    public void shortNameOrIdIsRefusedBeforeTheServer() throws Exception {
        signInCertified();
        GCProxyActivity page = openCertPage();
        // The request count is taken first, so the check at 128 covers only these two submits.
        int before = server.getRequests().size();
        submit(page, "王", "110101199001011234");
        // The toast is read with no idling, so the local checks must run inside the click itself.
        // Here a one-character name is refused. At 126, a 14-digit id is refused.
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        submit(page, "王五", "11010119900101");
        assertEquals("请输入有效身份证号", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.getRequests().size());
        assertFalse(page.isFinishing());
    }

    private void startGame() {
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private void signInCertified() throws Exception {
        server.setNewUser(1, false, 0);
        startGame();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GCUserInfoManager.get().isInfoLoaded();
            }
        });
    }

    private GCProxyActivity openCertPage() {
        GCTeenagerManager.get().openCertActivity();
        return openPage();
    }

    /**
     * The manager starts the page through the game activity. Robolectric only records that intent,
     * so the page is built from it here. getNextStartedActivity removes the intent, so each open
     * consumes exactly one start.
     */
    private GCProxyActivity openPage() {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(GCProxyActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GCProxyActivity.class, intent).setup().get();
    }

    private static void submit(GCProxyActivity page, String name, String id) {
        ((EditText) page.findViewById(R.id.et_name)).setText(name);
        ((EditText) page.findViewById(R.id.et_identify)).setText(id);
        page.findViewById(R.id.btn_confirm).performClick();
    }

    private static Callable<Boolean> pageFinishing(final GCProxyActivity page) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.isFinishing();
            }
        };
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
        // The cast holds because the wait returns only once the latest dialog is showing and is of
        // that type.
        return (T) ShadowDialog.getLatestDialog();
    }

    /**
     * This polls up to 250 × 20 ms = 5 s. Each pass idles the main looper first, so callbacks
     * posted from background work run before the condition is checked.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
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
