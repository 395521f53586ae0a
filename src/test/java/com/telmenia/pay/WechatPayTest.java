package com.telmenia.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmenia.demo.AppActivity;
import com.telmenia.pay.wechat.WechatpayAgent;
import com.telmenia.util.EventPay;
import com.telmenia.util.GameEventRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A WeChat payment the user leaves unpaid is reported as cancelled on the next resume. */
@RunWith(RobolectricTestRunner.class)
public class WechatPayTest {
    private GameEventRecorder game;

    @Before
    public void setUp() {
        WechatpayAgent.setIsCharging(false);
        WechatpayAgent.setDidLogin(false);
        game = new GameEventRecorder().start();
    }

    @After
    public void tearDown() {
        game.stop();
    }

    @Test
    public void abandonedWechatPaymentIsCancelledOnResume() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        game.pays.clear();

        String tradeNo = PayAgent.PayGoods(1001, 3, 600, PayAgent.WECHAT_PAY, "金币", "60金币", 1, 600);
        assertTrue(tradeNo, tradeNo.matches("\\d+_001_000001001_003_4"));
        assertTrue(WechatpayAgent.isCharging());
        assertEquals(0, game.pays.size());

        // The user comes back from WeChat without paying.
        controller.pause().resume();

        assertEquals(1, game.pays.size());
        EventPay pay = game.pays.get(0);
        assertEquals(PayAgent.PAY_STATUS_FAIL, pay.getResult());
        assertEquals("用户取消", pay.getTips());
        assertEquals(1001, pay.getUid());
        assertEquals(3, pay.getGid());
        assertEquals(600, pay.getPrice());
        assertEquals(tradeNo, pay.getOutTradeNO());

        // Reported once only.
        controller.pause().resume();
        assertEquals(1, game.pays.size());
    }

    @Test
    public void typeWithoutAgentReturnsEmpty() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // BANK_PAY and IAP_BANK_PAY are "false" in sdk_config and no other agent is set.
        assertEquals("", PayAgent.PayGoods(1001, 3, 600, PayAgent.BANK_PAY, "金币", "60金币", 1, 600));
        assertEquals("", PayAgent.PayGoods(1001, 3, 600, 3, "金币", "60金币", 1, 600));
    }
}
