/*
 * Keeps one TCP long connection to a push server and moves framed messages both ways over it.
 * initSocket fetches a host:port through an HTTP lookup on a background thread. connect then opens
 * the socket, starts one reader thread and one writer thread, and sends a login request. The
 * reader splits the stream into frames with a 16-byte header and dispatches each by command,
 * forwarding pushes and queuing acks; the writer drains writeQueue and reports each outcome
 * through the item's own result queue. Read or write failures go to a Handler that resets the
 * connection and requests another attempt, whose delay comes from a per-attempt counter.
 */
package com.brinotia.innotechpush.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.heytap.mcssdk.a_2;
import com.brinotia.innotechpush.BrinotiaPushManager;
import com.brinotia.innotechpush.BrinotiaPushMethod;
import com.brinotia.innotechpush.bean.WriteData;
import com.brinotia.innotechpush.config.PushConstant;
import com.brinotia.innotechpush.db.DbUtils;
import com.brinotia.innotechpush.db.SocketAck;
import com.brinotia.innotechpush.socket.SocketCmdService;
import com.brinotia.innotechpush.socket.SocketCons;
import com.brinotia.innotechpush.utils.CommonUtils;
import com.brinotia.innotechpush.utils.DataAnalysis;
import com.brinotia.innotechpush.utils.LogUtils;
import com.brinotia.innotechpush.utils.NetWorkUtils;
import com.brinotia.innotechpush.utils.ThreadUtils;
import com.brinotia.innotechpush.utils.TokenUtils;
import com.brinotia.innotechpush.utils.UserActionUtil;
import com.brinotia.innotechpush.utils.Utils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared instance; the connection fields below belong to whichever attempt connected last,
 * and reset clears them before the next one.
 */
public class SocketManager {
    /**
     * Set once by the first getInstance call; later calls with another Context leave it unchanged.
     */
    private static Context context;

    private static SocketManager instance;

    /**
     * Attempt counter used as an index by getReConnectDelay; notifyDisconnect advances it or
     * returns it to 0.
     */
    private int re_connect_time;

    private Socket mSocket;
    private Thread socketThread; // 开启初始化线程
    private Thread writeThread; // 开启写线程
    private Thread readThread; // 开启读线程
    private InputStream mInputStream; // 输入流
    private DataOutputStream mDataOutputStream; // 输出流

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * first calls getInstance; reader and writer failures are posted here so endSocketReConnect
     * runs on that thread.
     */
    private SocketHandler sHandler;

    /**
     * The only message code the handler acts on; every read or write failure path sends it.
     */
    private static final int Socket_Connect_Fail = 0;

    // 0 初始, 1 已连接, 2 已重置
    private volatile int socket_state = 0;

    // 写线程停止标记
    private AtomicBoolean stopWrite;

    /**
     * Outgoing frames, filled by sendJsonToServer, ackCmd and uploadSocketAck and drained by the
     * writer thread. Each WriteData carries a result queue that receives true or false once the
     * item is handled.
     */
    private LinkedBlockingQueue<WriteData> writeQueue = new LinkedBlockingQueue<>();

    // socket长连接重连队列
    private LinkedBlockingQueue<Boolean> reConnectQueue = new LinkedBlockingQueue<>(1);
    // requestID与WriteData对应表
    private ConcurrentHashMap<Long, WriteData> requestInfoMap = new ConcurrentHashMap<>();

    /**
     * The first call stores the Context and builds the instance inside the class lock; every later
     * call returns that instance and ignores its argument.
     */
    public static SocketManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SocketManager.class) {
                if (instance == null) {
                    SocketManager.context = context;
                    instance = new SocketManager();
                }
            }
        }
        return instance;
    }

    private SocketManager() {
        sHandler = new SocketHandler();
    }

    /**
     * 初始化socket
     */
    public void initSocket() {
        // The attempt runs on its own thread because it sleeps, does a blocking HTTP lookup and a
        // blocking socket connect.
        socketThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Set only by an empty lookup result or an exception; the finally block uses it to
                // decide whether to schedule another attempt.
                boolean in_error = false;
                try {
                    // An already connected socket makes this attempt a no-op, but the finally
                    // block still frees the pending reconnect slot.
                    if (socket_state == 1) {
                        return;
                    }

                    // 重连时间间隔
                    long delaytime = getReConnectDelay();

                    // Every attempt waits first, including the very first one, so repeated
                    // failures are spaced out by getReConnectDelay.
                    try {
                        Thread.sleep(delaytime);
                    } catch (InterruptedException e) {
                        LogUtils.e(context,
                                "方法:initSocket,sleep exception:" + e.getMessage());
                    }

                    LogUtils.e(context, "start get socket address");
                    Integer appId = PushConstant.getAppId(context);
                    String guid = TokenUtils.getGuid(context);
                    String url = "";
                    // Missing app id or guid ends the attempt without setting in_error, so no
                    // further reconnect is scheduled from this path.
                    if (appId == null || guid == null) {
                        LogUtils.e(context, "获取地址时，应用信息为空");
                        return;
                    }

                    // The app id and guid go in as query parameters; the response body is used as
                    // the host:port string that connect splits.
                    url = SocketCons.socketAddr() + "?appid=" + appId + "&guid=" + guid;
                    String address = NetWorkUtils.get(context, url);
                    UserActionUtil.recordActionLog(context, "pushservice进程: SocketManager initSocket地址：" + address);
                    // An empty lookup result marks the attempt failed so the finally block
                    // schedules another one.
                    if (!TextUtils.isEmpty(address)) {
                        connect(address);
                    } else {
                        in_error = true;
                    }

                } catch (Exception e) {
                    in_error = true;
                    LogUtils.e(context, "方法:initSocket,run exception:" + e.getMessage());
                    UserActionUtil.recordActionLog(context, "pushservice进程: SocketManager initSocket失败：" + e.getMessage());
                } finally {
                    // Frees the one-slot reConnectQueue before endSocketReConnect runs, so the
                    // reConnect call made inside notifyDisconnect is accepted instead of being
                    // dropped.
                    reConnectQueue.poll();
                    if (in_error) {
                        LogUtils.e(context, "获取长连接出现异常，进行重连");
                        endSocketReConnect();
                    }
                }
            }
        });
        socketThread.start();
    }

    /**
     * 重置状态
     */
    private void reset() {
        // State 2 stops sendJsonToServer from queuing and makes ackCmd fail its items directly
        // until connect sets state 1 again.
        socket_state = 2;

        // Interrupting only sets the reader's flag; a reader blocked inside a socket read is
        // released when the socket is closed below.
        if (readThread != null) {
            if (readThread.isAlive()) {
                readThread.interrupt();
            }
            readThread = null;
        }
        // A writer blocked in writeQueue.take is woken by the interrupt and leaves its loop
        // through its outer catch.
        if (writeThread != null) {
            if (writeThread.isAlive()) {
                writeThread.interrupt();
            }
            writeThread = null;
        }

        // With mSocket null afterwards, isConnected returns false for any writer still holding an
        // item.
        if (mSocket != null) {
            if (!mSocket.isClosed()) {
                try {
                    // 此时read线程可能已经挂掉,mSocket需要关闭
                    mSocket.close();
                } catch (IOException e) {
                }
            }
            mSocket = null;
        }
    }

    /**
     * 断线重连
     */
    private synchronized void endSocketReConnect() {
        // Synchronized so that a reset from the handler and one from initSocket's finally block
        // never interleave; the old connection is torn down before notifyDisconnect requests the
        // next attempt.
        UserActionUtil.recordActionLog(context, "pushservice进程: SocketManager socket重连执行");
        reset();
        notifyDisconnect();
    }

    /**
     * socket连接
     *
     * @param address
     */
    private void connect(String address) throws Exception {
        // The address must be host:port; a missing port raises ArrayIndexOutOfBoundsException and
        // a non-numeric one NumberFormatException, both rethrown to initSocket.
        String[] hostAndPort = address.split(":");
        try {
            // The Socket constructor connects at once and blocks initSocket's thread until it
            // succeeds or fails.
            mSocket = new Socket(hostAndPort[0], Integer.valueOf(hostAndPort[1]));
            LogUtils.e(context, "Successful connection to the server(" + hostAndPort[0] + ":" + hostAndPort[1] + ")");

            mInputStream = mSocket.getInputStream();
            mDataOutputStream = new DataOutputStream(mSocket.getOutputStream());

            // From here sendJsonToServer accepts writes again.
            socket_state = 1;
            notifyConnect();

            // 开启read线程，读取长连接
            read();
            // 开启write线程，写数据到长连接
            if (writeQueue != null && writeQueue.size() > 0) {
                // 未写出的数据记为失败，等待结果的线程据此把ack存库待重发
                WriteData unsent;
                // Items left over from the previous connection are failed one by one so each
                // waiting sender wakes with false; ackCmd then stores its ack in the database for
                // resending after the next login.
                while ((unsent = writeQueue.poll()) != null) {
                    unsent.getResultQueue().offer(false);
                }
            }
            // 开始写线程
            stopWrite = new AtomicBoolean(false);
            writeData();
            // 登录请求
            SocketCmdService.loginRequest(context);
        } catch (Exception e) {
            LogUtils.e(context, "方法:connect, 异常:" + e.getMessage());
            UserActionUtil.recordActionLog(context, "pushservice进程: SocketManager connect exception:" + e.getMessage());
            DbUtils.addClientLog(context, 403, "connect method exception：" + e.getMessage());
            throw e; // 交给initSocket置in_error，安排重连
        }
    }

    /**
     * 从长连接获取数据
     */
    private void read() {
        // One reader per connection; it exits by returning after posting a failure, or when it
        // sees its interrupt flag.
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.e(context, "read thread begin run" + ",thread name:" + Thread.currentThread().getName());
                DbUtils.addClientLog(context, 607, "read thread begin run");
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        // 1、读包头数据
                        byte[] header = readByLen(16);

                        // A null header means end of stream or a read exception; the failure is
                        // posted and this thread ends, leaving teardown to endSocketReConnect.
                        if (header == null) {
                            LogUtils.e(context, "方法:read,读到-1或者读异常(16)");
                            sHandler.sendEmptyMessage(Socket_Connect_Fail);
                            UserActionUtil.recordActionLog(context, "pushservice进程: SocketManager触发重连:1");
                            DbUtils.addClientLog(context, 607, "方法:read,读到-1或者读异常(16)");
                            return;
                        }

                        // 2、根据包的总长度、命令字和包头的长度得到包体的长度
                        int packageLen = getLenByData(header);

                        // 获取JVM可用内存大小
                        Runtime runtime = Runtime.getRuntime();
                        // Used heap is totalMemory minus freeMemory, so this is how much more the
                        // heap can still take: a 256 MB max with 100 MB committed and 40 MB free
                        // in it gives 196 MB.
                        long freeMemory = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
                        LogUtils.e(context, "current free memory size :" + freeMemory);
                        // The body length is the header's length field minus 12: a field of 40
                        // makes the reader pull 28 more bytes, and a field of 12 or less means an
                        // empty body.
                        int bodyLen = packageLen - 12;

                        // A body that would not fit in the remaining heap is treated as a broken
                        // stream and triggers a reconnect instead of an allocation.
                        if (bodyLen > freeMemory) {
                            LogUtils.e(context, "方法:read,包长度大于闲置空间");
                            sHandler.sendEmptyMessage(Socket_Connect_Fail);
                            UserActionUtil.recordActionLog(context, "pushservice进程: SocketManager触发重连:2");
                            return;
                        }

                        // 3、读取包体数据
                        // requestID
                        long requestId = getRequestIDByData(header);
                        // 命令字
                        int command = getCommandByData(header);

                        String jsonStr = "";
                        // Frames without a body are still dispatched with an empty string;
                        // commands 4 and 1 reject it through validSocketJson, though command 1
                        // still runs uploadSocketAck.
                        if (bodyLen <= 0) {
                            dealCommand(command, jsonStr);
                            continue;
                        }

                        byte[] body = readByLen(bodyLen);
                        if (body != null) {
                            // Decoded with the platform default charset, which is UTF-8 on
                            // Android.
                            jsonStr = new String(body);
                            LogUtils.eLong(context, "readData json:" + jsonStr);
                            dealCommand(command, jsonStr);
                        } else {
                            LogUtils.e(context, "方法:read,读到-1或者读异常(" + bodyLen + ")");
                            sHandler.sendEmptyMessage(Socket_Connect_Fail);
                            UserActionUtil.recordActionLog(context, "pushservice进程: SocketManager触发重连:3");
                            return;
                        }
                    } catch (Exception e) {
                        // Any exception, including one escaping dealCommand, ends the reader and
                        // schedules a reconnect.
                        LogUtils.e(context, "方法:read,读线程异常:" + e.getMessage());
                        UserActionUtil.recordActionLog(context, "pushservice进程: SocketManager触发重连:4  read thread exception:" + e.getMessage());
                        sHandler.sendEmptyMessage(Socket_Connect_Fail);
                        return;
                    }
                }
                // Reached only when the loop sees its interrupt flag, as after reset.
                LogUtils.e(context, "read thread is interrupted");
                UserActionUtil.recordActionLog(context, "pushservice进程: SocketManager read thread user interrupt");
                DbUtils.addClientLog(context, 607, "read thread is interrupted");
            }
        });
        readThread.start();
    }

    /**
     * 根据指令处理
     *
     * @param command
     * @param jsonStr
     */
    private void dealCommand(int command, String jsonStr) {
        // Runs on the reader thread, so slow work here delays the next frame; commands 1 and 4
        // carry JSON bodies, while 10 and 7 only log.
        switch (command) {
            case 1: {
                // 1登录返回
                LogUtils.e(context, "login successful");
                try {
                    // The login reply body is a JSON array of offline messages; each one is
                    // flagged offline and passed on to SocketMessageBridge, and its id is
                    // collected for one combined ack.
                    if (validSocketJson(jsonStr)) {
                        ArrayList<String> ids = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(jsonStr);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject singleMsg = jsonArray.getJSONObject(i);
                            PushMessage pushMessage = (PushMessage) DataAnalysis.jsonToT(PushMessage.class.getName(), singleMsg.toString());
                            if (pushMessage != null) {
                                pushMessage.setOffLineMsg(true);  // 为true意味着离线消息
                                SocketMessageBridge.xprocessNotify(context, pushMessage);
                                UserActionUtil.recordActionLog(context, "pushservice进程: SocketManager msg login offline msg_id->" + pushMessage.getMsg_id());
                                ids.add(pushMessage.getMsg_id());  // 将已接收的在线离线消息的id组装起来回复给服务器
                            } else {
                                UserActionUtil.recordActionLog(context, "pushservice进程: SocketManager msg login offline 反序列化异常->" + singleMsg.toString());
                            }
                        }


                        // The ack type depends on isFactoryChannelSupported: offline messages use
                        // 101 or 1001 here, while live pushes under command 4 use 101 or 1.
                        if (ids.size() > 0) {
                            // 回复服务端
                            if (isFactoryChannelSupported()) { //允许走厂商通道
                                ackCmd(ids, 101);
                                UserActionUtil.recordActionLog(context, "pushservice进程: SocketManager msg login offline 厂商 msg_ids->" + ids.toString());
                            } else {
                                ackCmd(ids, 1001);
                                UserActionUtil.recordActionLog(context, "pushservice进程: SocketManager msg login offline 非厂商 msg_ids->" + ids.toString());
                            }
                            DbUtils.addClientLog(context, 202, "Receive server push message(offlinemsg)：" + ids.toString());
                        } else {
                            UserActionUtil.recordActionLog(context, "pushservice进程: SocketManager msg login无离线消息");
                        }
                    }
                    // Runs after every login reply, even one with no messages, and blocks this
                    // reader thread on each stored ack until the writer reports its result.
                    uploadSocketAck();
                } catch (Exception e) {
                    LogUtils.e(context, LogUtils.TAG_SOCKET + "deal command login response exception:" + e.getMessage());
                    UserActionUtil.recordActionLog(context, "pushservice进程: SocketManager msg login json error->" + e.getMessage());
                    DbUtils.addClientLog(context, 400, "deal command login response exception:" + e.getMessage());
                }
                break;
            }
            case 4: {
                // 4消息返回和推送
                if (!validSocketJson(jsonStr)) {
                    break;
                }
                // A null result from jsonToT means the body did not map to a PushMessage, and then
                // no ack is sent.
                PushMessage pushMessage = (PushMessage) DataAnalysis.jsonToT(PushMessage.class.getName(), jsonStr);
                if (pushMessage != null) {
                    SocketMessageBridge.xprocessNotify(context, pushMessage);
                    UserActionUtil.recordActionLog(context, "pushservice进程: SocketManager msg forward to main process:");
                    ArrayList<String> msg_ids = new ArrayList<>();
                    msg_ids.add(pushMessage.getMsg_id());
                    if (isFactoryChannelSupported()) {
                        ackCmd(msg_ids, 101);
                        UserActionUtil.recordActionLog(context, "pushservice进程: SocketManager msg forward 厂商 id:" + msg_ids);
                    } else {
                        ackCmd(msg_ids, 1);
                        UserActionUtil.recordActionLog(context, "pushservice进程: SocketManager msg forward 非厂商 id:" + msg_ids);
                    }
                    // 记录接收消息日志
                    DbUtils.addClientLog(context, 202, "Receive server push message：" + pushMessage.getMsg_id());

                } else {
                    UserActionUtil.recordActionLog(context, "pushservice进程: SocketManager msg forward无消息");
                }
                break;
            }
            case 10: {
                // 10、ping包
                LogUtils.e(context, LogUtils.TAG_SOCKET + "Heartbeat return package success");
                break;
            }
            case 7:
                // 7、ACK
                LogUtils.e(context, LogUtils.TAG_SOCKET + "Ack return value is successful");
                break;
            default: {
                // 默认
                LogUtils.e(context, LogUtils.TAG_SOCKET + "Invalid command");
            }
        }
    }

    /**
     * True when any of six checks passes; three need only the device type, and the other three
     * also need the matching flag in PushConstant and a runtime check from that vendor's SDK.
     */
    private boolean isFactoryChannelSupported() {
        return CommonUtils.isXiaomiDevice() ||
                CommonUtils.isMIUI() ||
                CommonUtils.isMeizuDevice() ||
                (Utils.isHuaweiDevice() && PushConstant.hasHuawei && HuaweiSDK.isUpEMUI41()) ||
                (Utils.isOPPO() && PushConstant.hasOppo && a_2.c(context)) ||
                (Utils.isVivo() && PushConstant.hasVivo && com.vivo.push.a_2.a(context).c());
    }

    /**
     * Treats an empty body and the literal text null the same way, as no payload.
     */
    private boolean validSocketJson(String jsonStr) {
        return !(TextUtils.isEmpty(jsonStr) || "null".equals(jsonStr));
    }

    /**
     * 发送数据到服务器
     */
    private void writeData() {
        // One writer per connection; only this thread writes to mDataOutputStream, so frames from
        // different senders never interleave.
        writeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.e(context, "write thread begin run" + ",thread name:" + Thread.currentThread().getName());
                DbUtils.addClientLog(context, 607, "write thread begin run");

                try {
                    // In this class stopWrite is only ever assigned false, so the loop leaves
                    // through the outer catch, for example when reset interrupts take.
                    while (!stopWrite.get()) {
                        // 写队列里面有数据如果有,执行写入操作,没有就阻塞
                        WriteData newWrite = writeQueue.take();

                        // Checked for each item because reset can close the socket while an item
                        // waits; a dead socket fails the item and posts a reconnect.
                        if (isConnected()) {
                            try {
                                mDataOutputStream.write(newWrite.getData());
                                // Putting the result wakes the sender blocked on take in ackCmd or
                                // uploadSocketAck.
                                newWrite.getResultQueue().put(true);
                                LogUtils.e(context, "write success");
                            } catch (Exception e) {
                                newWrite.getResultQueue().put(false);
                                LogUtils.e(context, "方法:writeData,写异常:" + e.getMessage());
                                sHandler.sendEmptyMessage(Socket_Connect_Fail);
                                UserActionUtil.recordActionLog(context, "pushservice进程: SocketManager触发重连:5 方法:writeData,写异常:" + e.getMessage());
                                DbUtils.addClientLog(context, 402, "write fail，exception：" + e.getMessage());
                            }
                        } else {
                            newWrite.getResultQueue().put(false);
                            LogUtils.e(context, "方法:writeData,写之前检测到长连接已断开");
                            sHandler.sendEmptyMessage(Socket_Connect_Fail);
                            UserActionUtil.recordActionLog(context, "pushservice进程: SocketManager触发重连:6, 写之前检测到长连接已断开");
                            DbUtils.addClientLog(context, 202, "socket is disconnect");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(context, "方法:writeData,写异常:" + e.getMessage());
                    sHandler.sendEmptyMessage(Socket_Connect_Fail);
                    UserActionUtil.recordActionLog(context, "pushservice进程: SocketManager触发重连:7 方法:writeData,写异常:" + e.getMessage());
                }
            }
        });
        writeThread.start();
    }

    private boolean isConnected() {
        // All four conditions must hold; a socket that connected and was later closed still
        // reports isConnected true, so isClosed is needed too.
        return mSocket != null && mSocket.isConnected() && !mSocket.isClosed() && !mSocket.isInputShutdown();
    }

    /**
     * 向服务器发送json数据
     */
    public void sendJsonToServer(int cmd, String json) {
        LogUtils.e(context, "send " + json + " to server with cmd " + cmd);
        WriteData writeData = new WriteData(cmd, json);
        // Outside state 1 the item is neither queued nor recorded, and the caller gets no result
        // either way.
        if (socket_state == 1) {
            try {
                // requestID与writeData对应表
                long curLongRequestId = CommonUtils.longFrom8Bytes(writeData.getRequestId(),0, false);
                requestInfoMap.put(curLongRequestId, writeData);
                writeQueue.put(writeData);
            } catch (Exception e) {
                LogUtils.e(context, "方法:sendJsonToServer,异常:" + e.getMessage());
            }
        }
    }

    /**
     * 回复服务器
     *
     */
    public void ackCmd(final ArrayList<String> msgList, final int type) {
        // Runs on the ThreadUtils pool because it blocks until the writer reports the result.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // {'msg_ids': ['id1', 'id2'], 'type': 1}
                    JSONObject jsonObject = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    for (String msg_id : msgList) {
                        jsonArray.put(msg_id);
                    }
                    jsonObject.put("msg_ids", jsonArray);
                    jsonObject.put("type", type);

                    // clientMsgNotify gets the object wrapped in a one-element array, while the
                    // socket frame below carries the bare object as command 6.
                    JSONArray json = new JSONArray();
                    json.put(jsonObject);

                    // 收到消息上报
                    BrinotiaPushMethod.clientMsgNotify(context, json);
                    LogUtils.e(context, "ack socket:" + (mSocket != null) + " socket state:" + socket_state);
                    WriteData data = new WriteData(6, jsonObject.toString());
                    try {
                        // 放入发送队列；socket 未连接时没有写线程取走，直接记为失败并存库
                        if (socket_state == 1) {
                            writeQueue.put(data);
                        } else {
                            data.getResultQueue().put(false);
                        }
                        LogUtils.e(context, "send ack success" + jsonObject.toString());
                        // Blocks until the writer, or the branch above, supplies a result; false
                        // stores the ack JSON under command 6 for uploadSocketAck to resend.
                        boolean isSuccess = data.getResultQueue().take();
                        if (!isSuccess) {
                            DbUtils.addSocketAck(context, jsonObject.toString(), 6);
                            LogUtils.e(context, "send ack fail" + jsonObject.toString());
                        }
                    } catch (InterruptedException e) {
                        LogUtils.e(context, "send ack fail，exception:" + e.getMessage());
                    }
                } catch (JSONException e) {
                    LogUtils.e(context, "send ack fail，exception:" + e.getMessage());
                    DbUtils.addClientLog(context, 401, "send ack fail，exception:" + msgList.toString());
                }
            }
        });
    }

    /**
     * socket连接断开，未上传的ack，发起请求上传
     */
    private void uploadSocketAck() {
        // Selects stored acks whose cmd column is 6, the command that ackCmd saves on failure.
        String[] args = new String[]{"6"};
        List<SocketAck> socketAcks = SocketAck.find(SocketAck.class, "cmd = ?", args);
        if (socketAcks != null && socketAcks.size() > 0) {
            for (SocketAck ack : socketAcks) {
                LogUtils.e(context, LogUtils.TAG_SOCKET + "resend socket lost ack, json：" + ack.getJson() + "，ack：" + ack.getCmd());
                DbUtils.addClientLog(context, 501, "resend socket lost ack, json：" + ack.getJson() + "，ack：" + ack.getCmd());
                WriteData data = new WriteData(ack.getCmd(), ack.getJson());
                boolean isOk = false;
                try {
                    // 放入发送队列
                    writeQueue.put(data);
                    // Each resend waits for its own result before the next one is queued, and only
                    // a confirmed write deletes the record, so failed ones stay for the next
                    // login.
                    isOk = data.getResultQueue().take();
                    if (isOk) {
                        LogUtils.e(context, LogUtils.TAG_SOCKET + "resend socket lost ack successful");
                        DbUtils.addClientLog(context, 501, "resend socket lost ack successful");
                        // 删除本地上传失败的ack记录
                        ack.delete();
                    }
                } catch (InterruptedException e) {
                    LogUtils.e(context, LogUtils.TAG_SOCKET + "resend ack fail，exception:" + e.getMessage());
                }
            }
        }
    }

    /**
     * 获取包长度
     *
     * @return
     */
    private int getLenByData(byte[] header) {
        // Header bytes 0 to 3 hold the total package length, decoded by big_bytesToInt.
        byte[] lenBytes = new byte[4];
        System.arraycopy(header, 0, lenBytes, 0, 4);
        return CommonUtils.big_bytesToInt(lenBytes);
    }

    /**
     * requestID
     *
     * @param header
     * @return
     */
    private long getRequestIDByData(byte[] header) {
        // Header bytes 4 to 11 hold the request id.
        byte[] requestIdBytes = new byte[8];
        System.arraycopy(header, 4, requestIdBytes, 0, 8);
        return CommonUtils.longFrom8Bytes(requestIdBytes, 0, false);
    }

    /**
     * 命令字
     *
     * @param header
     * @return
     */
    private int getCommandByData(byte[] header) {
        // Header byte 12 is not read here; bytes 13 to 15 fill the low three positions of a
        // four-byte buffer whose first byte is zero.
        byte[] commandBytes = new byte[4];
        commandBytes[0] = 0x00;
        System.arraycopy(header, 13, commandBytes, 1, 3);
        return CommonUtils.big_bytesToInt(commandBytes);
    }

    /**
     * 从socket中读出一定长度的字节
     *
     * @param len
     * @return
     */
    private byte[] readByLen(int len) {
        // Keeps reading until exactly len bytes are in the buffer, asking for at most 1024 per
        // call; a short read just loops again. For len 3000 and full reads the requests are 1024,
        // 1024, then 952.
        byte[] bytes = new byte[len];
        int curLen = 0;
        try {
            do {
                int curReadLen;
                if (bytes.length - curLen < 1024) {
                    curReadLen = mInputStream.read(bytes, curLen, bytes.length - curLen);
                } else {
                    curReadLen = mInputStream.read(bytes, curLen, 1024);
                }
                curLen += curReadLen;
                if (curLen == len) {
                    return bytes;
                }
                // End of stream returns null, and every caller treats null as a broken connection.
                if (curReadLen == -1) {
                    DbUtils.addClientLog(context, 607, "read len:" + len + ",curReadLen:" + curReadLen);
                    UserActionUtil.recordActionLog(context, "pushservice进程: read len1:" + len + ",curReadLen:" + curReadLen);
                    return null;
                }
            } while (true);

        } catch (Exception e) {
            DbUtils.addClientLog(context, 607, "read len:" + len + ",exception:" + e.getMessage());
            UserActionUtil.recordActionLog(context, "pushservice进程: read len:" + len + ",exception:" + e.getMessage());
            return null;
        }
    }

    /**
     * 获取重连时间间隔
     *
     * @return
     */
    private int getReConnectDelay() {
        // With a configured table the delay is the entry at re_connect_time in seconds, so an
        // entry of 5 gives 5000 ms; without a table every attempt waits 8 seconds.
        if (BIMConfig.reConnectInterval != null) {
            int delay = BIMConfig.reConnectInterval[re_connect_time] * 1000;
            LogUtils.e(context, "delay：" + delay + ",re_connect_time:" + re_connect_time);
            return delay;
        }
        return 8 * 1000;
    }

    /**
     * Each Socket_Connect_Fail message leads to one endSocketReConnect call on the handler's
     * thread; the reader and the writer can both post one for the same broken connection.
     */
    class SocketHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Socket_Connect_Fail: // socket连接失败
                    endSocketReConnect();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 重连接口
     */
    public void reConnect() {
        // The offer succeeds only while the one-slot queue is empty, so calls made while an
        // attempt is pending are ignored; initSocket's finally block clears the slot.
        if (reConnectQueue.offer(true)) {
            initSocket();
        }
    }

    private void notifyConnect() {
        // Receivers run on the main handler's thread while this code holds the receiver list's
        // lock, so a blocking onConnect holds that lock too.
        BrinotiaPushManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                synchronized (BrinotiaPushManager.getStatusReceivers()) {
                    if (BrinotiaPushManager.getStatusReceivers() != null && BrinotiaPushManager.getStatusReceivers().size() > 0) {
                        for (StatusReceiver statusReceiver : BrinotiaPushManager.getStatusReceivers()) {
                            statusReceiver.onConnect();
                        }
                    }
                }
            }
        });
    }

    /**
     * Both branches request another attempt and differ only in the counter. It advances by one
     * until it reaches the last table index, or 8 without a table, and then returns to 0: with a
     * three-entry table it goes 0, 1, 2, 0, so the delays cycle through the table.
     */
    private synchronized void notifyDisconnect() {
        if (BIMConfig.reConnectInterval != null) {
            if (re_connect_time >= BIMConfig.reConnectInterval.length - 1) {
                LogUtils.e(context, "已重连次数：" + re_connect_time + "，不再重连，进入onDisConnect回调。");
                re_connect_time = 0;
                reConnect();
            }else {
                LogUtils.e(context, "已重连次数：" + re_connect_time + "，进行下次重连。");
                re_connect_time += 1;
                reConnect();
            }
        } else {
            if (re_connect_time >= 8) {
                LogUtils.e(context, "已重连次数：" + re_connect_time + "，不再重连，进入onDisConnect回调。");
                re_connect_time = 0;
                reConnect();
            }else {
                LogUtils.e(context, "已重连次数：" + re_connect_time + "，进行下次重连。");
                re_connect_time += 1;
                reConnect();
            }
        }
    }

    /**
     * notifyConnect calls onConnect on every registered receiver after each successful connect.
     */
    public interface StatusReceiver {
        void onConnect();
        void onDisConnect();
    }
}
