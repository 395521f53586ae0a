package com.brinotia.innotechpush.sdk;

/**
 * 长连接的可配置参数
 */
public class BIMConfig {
    /**
     * 第 n 次重连前等待的秒数；第一项用于首次连接。为 null 时固定等待 8 秒、最多 8 次一轮。
     */
    public static int[] reConnectInterval = new int[]{0, 2, 4, 8, 16, 32, 64};

    /**
     * 心跳闹钟间隔（毫秒）
     */
    public static long heartBeatInterval = 4 * 60 * 1000L;
}
