package com.norvarel.framework.keepalive.innokeepalive;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.Arrays;

/**
 * 用静音音频播放维持 Android 后台保活
 * 不播放任何有效的音频，只是保持AudioTrack的活跃状态
 */
public class SilentAudioKeeper {

    private static volatile SilentAudioKeeper instance;
    private static final Object lock = new Object();

    //线程
    private Thread keepAliveThread = null;//长时间执行，直到被主动停止
    private Thread burstThread = null; //只执行一次

    // 参数
    private int sampleRate = 8000;                   //采样率 8k
    private int cycleMs = 1000 * 60 * 1;             //保活周期: 1 分钟

    // 状态
    private volatile boolean playing = false;

    private int bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

    // 缓冲区
    private short[] bufferA;
    private short[] bufferB;
    private float bufferMs; //缓冲区播放时间
    private int loopCount; //当前缓冲区循环播放次数


    private SilentAudioKeeper() {

        if (bufferSize > 0) {
            if (bufferSize < 4) {
                bufferSize = 4;
            }
            bufferA = new short[bufferSize / 4];
            bufferB = new short[bufferSize / 4];

            //用非零数据 257 填充缓冲区
            Arrays.fill(bufferA, (short) 257);
            Arrays.fill(bufferB, (short) 257);

            bufferMs = (float) (bufferSize * 250) / sampleRate;  //250 = 1000 / 4

            loopCount = (int) (cycleMs / bufferMs);             //循环播放次数（以当前缓冲区的最大容量，填满 Cycle 播放时间）
        }
    }

    public static SilentAudioKeeper getInstance() {
        SilentAudioKeeper local = instance;
        if (local == null) {
            synchronized (lock) {
                local = instance;
                if (local == null) {
                    instance = local = new SilentAudioKeeper();
                }
            }
        }
        return local;
    }


    /**
     * 快速打开通路
     */
    public synchronized void playBurst() {
        if (keepAliveThread != null && playing)
            return;  //长期播放已开启，直接退出
        if (bufferSize <= 0)
            return;

        if (burstThread != null) {
            burstThread.interrupt();
        }

        burstThread = new Thread() {
            @Override
            public void run() {
                AudioTrack track = new AudioTrack(
                        AudioManager.STREAM_MUSIC,
                        sampleRate,
                        AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        bufferSize * 2,
                        AudioTrack.MODE_STREAM);

                if (track.getState() == AudioTrack.STATE_UNINITIALIZED) { //无法被初始化, 释放后直接退出
                    track.release();
                    return;
                }

                int loopPause = loopCount / 30;        //播放次数：长期播放周期的 1/30
                if (loopPause == 0)
                    loopPause = 1;

                this.setPriority(Thread.MAX_PRIORITY);
                track.play();

                while (!Thread.currentThread().isInterrupted()) {
                    track.write(bufferA, 0, bufferSize / 4);
                    if (--loopPause <= 0)
                    {
                        track.pause();
                        break;
                    }

                    if (Thread.currentThread().isInterrupted()) //检测中断
                        continue;

                    track.write(bufferB, 0, bufferSize / 4);
                    if (--loopPause <= 0) {
                        track.pause();
                        break;
                    }
                }

                if (track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)
                    track.stop();
                track.flush();
                track.release();
            }
        };

        burstThread.start();
    }

    /**
     * 长期播放静音音频(循环播放静音音频，维持通路打开)
     */
    public synchronized void startKeepAlive() {
        if (bufferSize <= 0)
            return;

        if (keepAliveThread != null) {
            stopKeepAlive();
        }

        keepAliveThread = new Thread() {
            @Override
            public void run() {
                AudioTrack track = new AudioTrack(
                        AudioManager.STREAM_MUSIC,
                        sampleRate,
                        AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        bufferSize * 2,
                        AudioTrack.MODE_STREAM);

                if (track.getState() == AudioTrack.STATE_UNINITIALIZED) { //无法被初始化, 释放后直接退出
                    track.release();
                    return;
                }

                int loopPause = loopCount;

                this.setPriority(Thread.MAX_PRIORITY);
                track.play();

                playing = true;

                while (!Thread.currentThread().isInterrupted()) {
                    track.write(bufferA, 0, bufferSize / 4);
                    if (--loopPause <= 0) {
                        track.pause();

                        if (!Thread.currentThread().isInterrupted()) {
                            loopPause = loopCount; //恢复循环次数
                            track.flush();
                            track.play();
                        }
                    }

                    if (Thread.currentThread().isInterrupted()) //检测中断
                        continue;

                    track.write(bufferB, 0, bufferSize / 4);
                    if (--loopPause <= 0) {
                        track.pause();

                        if (!Thread.currentThread().isInterrupted()) {
                            loopPause = loopCount; //恢复循环次数
                            track.flush();
                            track.play();
                        }
                    }
                }

                if (track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)
                    track.stop();
                track.flush();
                track.release();
            }
        };

        keepAliveThread.start();
    }

    /**
     * 停止播放静音音频
     */
    public synchronized void stopKeepAlive() {
        if (keepAliveThread != null) {
            keepAliveThread.interrupt();
            try {
                keepAliveThread.join();
            } catch (InterruptedException e) {
            } finally {
                keepAliveThread = null;
            }
        }

        playing = false;
    }

}
