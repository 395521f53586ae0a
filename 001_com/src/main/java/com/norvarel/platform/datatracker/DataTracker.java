package com.norvarel.platform.datatracker;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.norvarel.framework.core.service.QKServiceManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 打点：事件先进入队列，按批(延时或满批)POST 到日志服务 {server}/report；立即上报的事件马上发送。
 * 发送失败的事件留在队列里，下次发送时重试。
 */
public class DataTracker {
    private static final String TAG = "DataTracker";

    /**
     * The delayed flush runs 2 s after the first event queued with no flush pending. A failed send
     * is retried after 10 s.
     */
    static final long BATCH_DELAY_MS = 2000L;
    static final long RETRY_DELAY_MS = 10000L;
    /**
     * At 20 queued events a flush starts at once. Beyond 500 the oldest events are dropped.
     */
    static final int BATCH_SIZE = 20;
    static final int MAX_QUEUE = 500;

    /**
     * All static state below is read and written only under the DataTracker.class lock.
     */
    private static Context sContext;
    private static IDataTrackerProvider sProvider;
    private static final List<JSONObject> sQueue = new ArrayList<>();
    private static ScheduledExecutorService sExecutor;
    private static ScheduledFuture<?> sScheduledFlush;
    private static ScheduledFuture<?> sScheduledRetry;

    /**
     * Can be called again to replace the provider. A null context keeps the earlier one. With a
     * null provider, flush falls back to the service registry.
     */
    public static synchronized void init(Context context, IDataTrackerProvider provider) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        sProvider = provider;
    }

    /**
     * 记录一条事件
     *
     * @param eventId     事件所属页面/模块
     * @param eventName   事件名称(分类)
     * @param eventResult 事件结果(行为)
     * @param params      事件字段
     * @param immediate   true 时立即发送，否则随下一批发送
     */
    public static void track(String eventId, String eventName, String eventResult, Map params, boolean immediate) {
        // Params go in first, so a param named event_id, event_name or event_result is
        // overwritten. A timestamp param is kept. Every value is stored as text, and null becomes
        // "".
        JSONObject log = new JSONObject();
        try {
            if (params != null) {
                for (Object key : params.keySet()) {
                    Object value = params.get(key);
                    log.put(String.valueOf(key), value == null ? "" : String.valueOf(value));
                }
            }
            log.put("event_id", eventId == null ? "" : eventId);
            log.put("event_name", eventName == null ? "" : eventName);
            log.put("event_result", eventResult == null ? "" : eventResult);
            if (!log.has("timestamp")) {
                log.put("timestamp", String.valueOf(System.currentTimeMillis()));
            }
        } catch (Exception e) {
            Log.e(TAG, "bad event " + eventId + "/" + eventName, e);
            // An event that cannot be built is dropped, not queued.
            return;
        }
        synchronized (DataTracker.class) {
            // When the queue is full the oldest event makes room. At 500 events, adding one
            // removes index 0.
            if (sQueue.size() >= MAX_QUEUE) {
                sQueue.remove(0);
            }
            sQueue.add(log);
            // An immediate event or a full batch cancels the pending delayed flush without
            // interrupting it, then flushes now. That flush sends everything queued, not just 20
            // events.
            if (immediate || sQueue.size() >= BATCH_SIZE) {
                if (sScheduledFlush != null) {
                    sScheduledFlush.cancel(false);
                    sScheduledFlush = null;
                }
                getExecutor().execute(FLUSH);
            } else if (sScheduledFlush == null) {
                sScheduledFlush = getExecutor().schedule(FLUSH, BATCH_DELAY_MS, TimeUnit.MILLISECONDS);
            }
        }
    }

    private static final Runnable FLUSH = new Runnable() {
        @Override
        public void run() {
            synchronized (DataTracker.class) {
                // Cleared before sending, so events arriving during the send schedule a fresh
                // delayed flush.
                sScheduledFlush = null;
            }
            flush();
        }
    };

    private static final Runnable RETRY = new Runnable() {
        @Override
        public void run() {
            // Does not clear sScheduledRetry; requeue replaces it on the next failure.
            flush();
        }
    };

    /**
     * 打点线程：所有发送在这一个线程上依次进行
     */
    private static synchronized ScheduledExecutorService getExecutor() {
        // One daemon thread, so sends never overlap and the thread never keeps the process alive
        // on its own.
        if (sExecutor == null) {
            sExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "gc/data-tracker");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return sExecutor;
    }

    /**
     * 在打点线程上运行：取出队列中的事件，补上公共字段后一次发送；失败则放回队列。
     */
    private static void flush() {
        List<JSONObject> batch;
        IDataTrackerProvider provider;
        Context context;
        synchronized (DataTracker.class) {
            if (sQueue.isEmpty()) {
                return;
            }
            // The events are copied and cleared under the lock, and sent outside it, so track() is
            // not blocked by the network.
            batch = new ArrayList<>(sQueue);
            sQueue.clear();
            provider = sProvider;
            context = sContext;
        }
        if (provider == null) {
            // 未显式 init 时取服务注册表中登记的打点配置
            provider = QKServiceManager.get(IDataTrackerProvider.class);
        }
        if (provider == null) {
            // Without any provider the events are kept and retried in RETRY_DELAY_MS.
            requeue(batch);
            return;
        }
        // An empty server address counts as a failed send, so the batch is put back.
        String server = provider.getServerUrl(context);
        boolean sent = false;
        if (!TextUtils.isEmpty(server)) {
            try {
                JSONArray logs = new JSONArray();
                Map<String, String> common = provider.getCommonParams();
                for (JSONObject log : batch) {
                    if (common != null) {
                        for (Map.Entry<String, String> entry : common.entrySet()) {
                            // Common params never override a field the event already has. They are
                            // written into the queued objects themselves, so a resent event
                            // already carries them.
                            if (!log.has(entry.getKey())) {
                                log.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                            }
                        }
                    }
                    logs.put(log);
                }
                JSONObject body = new JSONObject();
                body.put("topic", provider.getTopic());
                body.put("logs", logs);
                // Counts as sent only with HTTP 200 and a JSON body whose code is 0.
                sent = post(server + "/report", body.toString());
            } catch (Exception e) {
                Log.e(TAG, "send logs failed", e);
            }
        }
        if (!sent) {
            requeue(batch);
        }
    }

    private static void requeue(List<JSONObject> batch) {
        synchronized (DataTracker.class) {
            // The failed batch goes back in front of events queued during the send, which keeps
            // the order. Trimming from the front loses the oldest first. For example, 480 put back
            // plus 40 new gives 520, and the first 20 are dropped.
            sQueue.addAll(0, batch);
            while (sQueue.size() > MAX_QUEUE) {
                sQueue.remove(0);
            }
            // Only one retry stays pending. Each failure moves it to RETRY_DELAY_MS from now.
            if (sScheduledRetry != null) {
                sScheduledRetry.cancel(false);
            }
            sScheduledRetry = getExecutor().schedule(RETRY, RETRY_DELAY_MS, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Returns false instead of throwing, for a network error as well as a bad answer.
     */
    private static boolean post(String url, String json) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            if (code != 200) {
                Log.e(TAG, "log server answered " + code);
                return false;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            in.close();
            // A body that is not JSON throws here and counts as a failure.
            JSONObject resp = new JSONObject(bos.toString("UTF-8"));
            return resp.optInt("code", -1) == 0;
        } catch (Exception e) {
            Log.e(TAG, "post " + url + " failed: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
