package com.telmenia.demo;

import static org.junit.Assert.assertEquals;

import com.telmenia.pay.PayAgent;
import com.telmenia.util.GameEventRecorder;
import com.telmenia.util.JNI;
import com.telmenia.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** App start, game side: AppActivity hands the TELMENIA_* meta-data of the manifest to JNI. */
@RunWith(RobolectricTestRunner.class)
public class GameSideStartTest {

    @Test
    public void metaDataReachJniAndUtil() {
        GameEventRecorder.setStatic(Util.class, "CHANNEL", 0);
        PayAgent.ChannelID = 0;

        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        assertEquals("tm", JNI.device_getUdidPrex());
        assertEquals(1, JNI.device_getChannelId());
        assertEquals("1.0.0", JNI.device_getAppVerName());
        assertEquals(1, Util.getChannelID(activity));
        // PayAgent read the channel before the meta-data arrived; trade numbers still carry it.
        assertEquals(1, PayAgent.ChannelID);
    }
}
