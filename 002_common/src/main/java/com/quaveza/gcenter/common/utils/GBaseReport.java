package com.quaveza.gcenter.common.utils;

import com.quaveza.gcenter.base.utils.EventUtils;

import java.util.HashMap;

/**
 * Events of the real-name and teen-protection screens, sent through the SDK's data tracker.
 */
public class GBaseReport {
    public static final String EVENT_ID = "NAGame/Sdk";
    public static final String MODULE_CERT = "cert";
    public static final String MODULE_TEEN_PROTECT = "teen_protect";

    /**
     * A real-name event, e.g. ("gcenter_id_cert", "display"); extra may be null.
     */
    public static void reportCertEvent(String eventName, String eventResult, HashMap<String, String> extra) {
        report(MODULE_CERT, eventName, eventResult, extra);
    }

    /**
     * A teen-protection event, e.g. ("teen_time_limit", "display"); extra may be null.
     */
    public static void reportTeenProtectEvent(String eventName, String eventResult, HashMap<String, String> extra) {
        report(MODULE_TEEN_PROTECT, eventName, eventResult, extra);
    }

    private static void report(String module, String eventName, String eventResult, HashMap<String, String> extra) {
        // extra is copied, so the caller's map is left unchanged.
        HashMap<String, String> params = new HashMap<>();
        if (extra != null) {
            params.putAll(extra);
        }
        // "module" is put after extra, so a "module" entry in extra is overwritten.
        params.put("module", module);
        EventUtils.trackEvent(EVENT_ID, eventName, eventResult, params);
    }
}
