package com.telmenia.pay.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.telmenia.demo.AppActivity;
import com.telmenia.pay.PayAgent;
import com.telmenia.pay.sms.cmgame.CmgameAgent;
import com.telmenia.util.GameEventRecorder;
import com.telmenia.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SMS pay: the agent picked by SIM operator and sdk_config, and the limits it enforces. */
@RunWith(RobolectricTestRunner.class)
public class SmsLimitTest {
    private static final String FREQUENT = "您的充值过于频繁。请稍后重试";
    private static final String DAY = "您今日的话费累计消费的金额，已超过日限额，充值无法完成";
    private static final String MONTH = "您本月的话费累计消费的金额，已超过月限额，充值无法完成";

    private GameEventRecorder game;
    private AppActivity activity;

    @Before
    public void setUp() {
        game = new GameEventRecorder().start();
    }

    @After
    public void tearDown() {
        game.stop();
        GameEventRecorder.setStatic(Util.class, "gOperator", -1);
    }

    private void startOn(String simOperator) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(simOperator);
        GameEventRecorder.setStatic(Util.class, "gOperator", -1);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        game.pays.clear();
    }

    private String paySms() {
        return PayAgent.PayGoods(1001, 3, 600, PayAgent.SMS_PAY, "金币", "60金币", 1, 600);
    }

    private SharedPreferences limits() {
        return activity.getSharedPreferences(Util.getUUID(activity), 0);
    }

    /** A successful 30-yuan payment, recorded the way the agent records one. */
    private void recordPaid() {
        SmspayAgent.getSubAgent().didPay(PayAgent.PAY_STATUS_OK, "", 1001, 3, 3000, PayAgent.SMS_PAY, "t", "金币", "300金币", "", 1);
        game.pays.clear();
    }

    private void assertRefused(String tips) {
        String tradeNo = paySms();
        assertFalse(tradeNo.isEmpty());
        assertEquals(1, game.pays.size());
        assertEquals(PayAgent.PAY_STATUS_FAIL, game.pays.get(0).getResult());
        assertEquals(tips, game.pays.get(0).getTips());
        assertEquals(600, game.pays.get(0).getPrice());
        game.pays.clear();
    }

    @Test
    public void chinaMobileLimitsFrequencyThenDay() {
        startOn("46000");
        assertTrue(SmspayAgent.getSubAgent() instanceof CmgameAgent);
        recordPaid();

        // cmgame_interval is 30 s.
        assertRefused(FREQUENT);

        // Later the same day: 30 yuan reaches cmgame_day_limit (30).
        limits().edit().putLong("last_pay_time", System.currentTimeMillis() - 60000).commit();
        assertRefused(DAY);
    }

    @Test
    public void monthLimitWinsOverDayAndFrequencyOverBoth() {
        startOn("46000");
        recordPaid();
        limits().edit().putInt("user_month_pay", 150)
                .putLong("last_pay_time", System.currentTimeMillis() - 60000).commit();
        assertRefused(MONTH);

        limits().edit().putLong("last_pay_time", System.currentTimeMillis() - 1000).commit();
        assertRefused(FREQUENT);
    }

    @Test
    public void underTheLimitsThePaymentGoesToTheAgent() {
        startOn("46000");
        recordPaid();
        limits().edit().putLong("last_pay_time", System.currentTimeMillis() - 60000)
                .putInt("user_day_pay", 29).putInt("user_month_pay", 29).commit();
        // No refusal: the CMGAME agent takes the order (no trade number of its own).
        assertEquals("", paySms());
        assertEquals(0, game.pays.size());
    }

    @Test
    public void operatorWithoutEnabledSdkHasNoSmsAgent() {
        // China Unicom, but UNIPAY is "false" in sdk_config.
        startOn("46001");
        assertNull(SmspayAgent.getSubAgent());
        assertEquals("0", PayAgent.GoodsIDList);
        assertFalse(PayAgent.isSupportSmsPay());
        assertEquals("", paySms());
        assertEquals(0, game.pays.size());
    }
}
