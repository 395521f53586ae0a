package com.quaveza.gcenter.base.utils;

import com.norvarel.platform.datatracker.DataTracker;

import java.util.HashMap;

/**
 * 游戏中心打点入口，事件经 DataTracker 发往日志服务。
 */
public class EventUtils {

    /**
     * 普通事件，随下一批上报
     */
    public static void trackEvent(String eventId, String eventName, String eventResult, HashMap params) {
        // The last argument chooses whether to send now; false waits for the next batch.
        DataTracker.track(eventId, eventName, eventResult, params, false);
    }

    /**
     * 重要事件，立即上报
     */
    public static void trackEventImmediate(String eventId, String eventName, String eventResult, HashMap params) {
        DataTracker.track(eventId, eventName, eventResult, params, true);
    }
}
