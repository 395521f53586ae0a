package com.norvarel.platform.datatracker;

import android.content.Context;

import java.util.Map;

/**
 * 打点的接入配置：上报地址、日志 topic 以及每条日志都带的公共字段。
 */
public interface IDataTrackerProvider {

    /**
     * Only this getter receives a Context; the topic and the common fields must be available
     * without one.
     */
    String getServerUrl(Context context);

    String getTopic();

    Map<String, String> getCommonParams();
}
