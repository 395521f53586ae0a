package com.telmenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.telmenia.demo.AppActivity;
import com.telmenia.pay.PayAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A pay agent's EventWeb opens JNI's Webview over the game; back closes it. */
@RunWith(RobolectricTestRunner.class)
public class WebViewBridgeTest {
    private GameEventRecorder game;

    @Before
    public void setUp() {
        game = new GameEventRecorder().start();
    }

    @After
    public void tearDown() {
        game.stop();
    }

    @Test
    public void eventWebOpensAndBackClosesReportingStoredOrder() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertFalse(JNI.webView_show());

        new PayAgent().webViewShow("http://127.0.0.1:18601/pay/bank", "");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(JNI.webView_show());
        WebView webView = findWebView(activity.getWindow().getDecorView());
        assertEquals("http://127.0.0.1:18601/pay/bank", shadowOf(webView).getLastLoadedUrl());

        // A second page of the same payment loads into the Webview already showing.
        new PayAgent().webViewUpdateURL("http://127.0.0.1:18601/pay/bank/2", "pay-1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1:18601/pay/bank/2", shadowOf(webView).getLastLoadedUrl());

        PreferenceUtil.saveOutTradeNO(activity, 1001, 3, 600, PayAgent.BANK_PAY,
                "1700000000_001_000001001_003_8", "金币", "60金币", "", 1);
        game.pays.clear();

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(JNI.webView_show());
        assertEquals(null, findWebView(activity.getWindow().getDecorView()));
        assertEquals(1, game.pays.size());
        assertEquals(PayAgent.PAY_STATUS_FAIL, game.pays.get(0).getResult());
        assertEquals("1700000000_001_000001001_003_8", game.pays.get(0).getOutTradeNO());
        assertEquals(1001, game.pays.get(0).getUid());
    }

    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
