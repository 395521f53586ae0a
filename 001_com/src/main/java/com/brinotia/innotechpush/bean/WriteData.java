package com.brinotia.innotechpush.bean;

import com.brinotia.innotechpush.utils.CommonUtils;

import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 长连接写的数据结构:
 * 4字节(大端)其后内容长度 + 8字节requestID + 1字节保留 + 3字节命令字 + json
 */
public class WriteData {
    private static final Random RANDOM = new Random();

    // 8字节随机requestID
    private byte[] requestId;
    // 合并后的整帧
    private byte[] data;
    // 写的结果，写线程放入 true/false
    private LinkedBlockingQueue<Boolean> resultQueue = new LinkedBlockingQueue<>();

    public WriteData(int cmd, String json) {
        // A null json sends the header only: length field 12, frame 16 bytes.
        byte[] jsonBytes = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        // The length counts everything after this field: 8 id bytes, 4 reserved/command bytes and
        // the json. For example, "{}" gives 14, and the frame is 18 bytes.
        byte[] lengthBytes = CommonUtils.big_intToByte(jsonBytes.length + 12, 4);
        requestId = new byte[8];
        RANDOM.nextBytes(requestId);
        // 首字节保留为0，后3字节为命令字
        byte[] command = CommonUtils.big_intToByte(cmd & 0xFFFFFF, 4);
        data = new byte[4 + 8 + 4 + jsonBytes.length];
        System.arraycopy(lengthBytes, 0, data, 0, 4);
        System.arraycopy(requestId, 0, data, 4, 8);
        System.arraycopy(command, 0, data, 12, 4);
        System.arraycopy(jsonBytes, 0, data, 16, jsonBytes.length);
    }

    public byte[] getRequestId() {
        return requestId;
    }

    public byte[] getData() {
        return data;
    }

    public LinkedBlockingQueue<Boolean> getResultQueue() {
        return resultQueue;
    }
}
