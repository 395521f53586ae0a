package com.quaveza.gcenter.base.utils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.quaveza.gcenter.sdk.GCenterSDK;
import com.quaveza.gcenter.sdk.activity.GameApplication;
import com.quaveza.gcenter.update.LoadRemote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static com.quaveza.gcenter.sdk.ShellStartTest.startServersAndShell;
import static com.quaveza.gcenter.sdk.ShellStartTest.waitForLog;
import static org.junit.Assert.assertEquals;

/** Events of EventUtils and ReportUtils reach the log collector with their fields. */
@RunWith(RobolectricTestRunner.class)
public class EventUtilsTest {

    @Test
    public void sdkAndShellEventsReachLogCollector() throws Exception {
        // Starts the servers and the shell; logged events then reach the collector that waitForLog
        // reads.
        GameApplication app = startServersAndShell();

        HashMap<String, String> label = new HashMap<>();
        label.put("slot_id", "8001");
        label.put("slot_msg", "loaded");
        EventUtils.trackEventImmediate("NAGame/Sdk", "reward_video", "load_success", label);
        // The label entries appear as top-level fields next to event_id, topic, app_id and oaid.
        Map<String, String> log = waitForLog("event_name", "reward_video");
        assertEquals("NAGame/Sdk", log.get("event_id"));
        assertEquals("load_success", log.get("event_result"));
        assertEquals("8001", log.get("slot_id"));
        assertEquals("loaded", log.get("slot_msg"));
        assertEquals(GCenterSDK.MAI_DIAN_TOPIC, log.get("topic"));
        assertEquals("a3demoappid", log.get("app_id"));
        assertEquals(MdidSdkHelper.OAID, log.get("oaid"));

        // The shell's start-type report goes through ReportUtils and the shell callback.
        LoadRemote.setNormalStartFlag(app, 1);
        // Setting the start flag is enough to send this report. opt_isNormalStart carries the flag
        // value as a string.
        Map<String, String> type = waitForLog("event_result", "REPORT_TYPE");
        assertEquals("Shell", type.get("event_id"));
        assertEquals("LoadSdk", type.get("t"));
        assertEquals("1", type.get("opt_isNormalStart"));
        assertEquals("3.1.1.000", type.get("sdk_vn"));
    }
}
