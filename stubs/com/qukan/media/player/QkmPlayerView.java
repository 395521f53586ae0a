// Stand-in for the Qukan media player SDK (com.qukan.media.player.QkmPlayerView). A plain player: it decodes
// nothing; a "video" lasts DURATION_MS on the main looper's clock, and the player sends the listener events
// a real one would (prepared, render start, seek, completion, error for a missing source). From render start
// until reset its frame is one solid colour, so the screen shows that a video is there.
package com.qukan.media.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.qukan.media.player.utils.IQkmPlayer;

public class QkmPlayerView extends FrameLayout {
    public static final long DURATION_MS = 15000;
    public static final int ERROR_NO_SOURCE = -1001;
    public static final int ERROR_NOT_INIT = -1002;
    public static final int FRAME_COLOR = 0xFF37474F;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IQkmPlayer.OnErrorListener errorListener;
    private IQkmPlayer.OnInfoListener infoListener;
    private IQkmPlayer.OnRenderClickListener renderClickListener;

    private boolean inited;
    private boolean prepared;
    private boolean playing;
    private boolean loop;
    private boolean mediaCodec;
    private boolean muted;
    private boolean autoAudioFocus = true;
    private boolean audioFocus;
    private int aspectRatio;
    private int volume = 100;
    private int version;
    private String extraInfo;
    private String path;
    private long position;
    private long startedAt;
    private final QkmPlayData playData = new QkmPlayData();

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = DURATION_MS;
            playData.playedMs = DURATION_MS;
            if (loop) {
                position = 0;
                startedAt = SystemClock.uptimeMillis();
                handler.postDelayed(completion, DURATION_MS);
                if (infoListener != null) {
                    infoListener.onReplay(true);
                }
                return;
            }
            playing = false;
            // The listener may destroy the player on completion, so the play data goes first.
            IQkmPlayer.OnInfoListener listener = infoListener;
            if (listener != null) {
                listener.onReportPlayData(playData);
                listener.onCompletion(true, 0);
            }
        }
    };

    public QkmPlayerView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (renderClickListener != null) {
                    renderClickListener.onRenderClick();
                }
            }
        });
    }

    public QkmPlayerView QkmEnableMediaCodec(boolean enable) {
        mediaCodec = enable;
        return this;
    }

    public QkmPlayerView QkmSetAspectRatio(int ratio) {
        aspectRatio = ratio;
        return this;
    }

    public QkmPlayerView QkmSetLoop(boolean loop) {
        this.loop = loop;
        return this;
    }

    public QkmPlayerView QkmSetVolume(int volume) {
        this.volume = Math.max(0, Math.min(100, volume));
        return this;
    }

    public void QkmInitPlayer() {
        inited = true;
    }

    public void QkmSetExtraInfo(String extra) {
        extraInfo = extra;
    }

    public void setOnErrorListener(IQkmPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnRenderClickListener(IQkmPlayer.OnRenderClickListener listener) {
        renderClickListener = listener;
    }

    public void setOnInfoListener(IQkmPlayer.OnInfoListener listener) {
        infoListener = listener;
    }

    public void QkmPreload(String path, long preloadMs, long startPos) {
        this.path = path;
        playData.url = path;
        position = Math.max(0, Math.min(startPos, DURATION_MS));
    }

    /**
     * Starts (or restarts after a reset) from the preloaded position; events arrive on the main looper.
     */
    public void QkmStart() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!inited || TextUtils.isEmpty(path)) {
                    if (errorListener != null) {
                        errorListener.onError(inited ? ERROR_NO_SOURCE : ERROR_NOT_INIT);
                    }
                    return;
                }
                if (playing) {
                    return;
                }
                if (!prepared) {
                    prepared = true;
                    playData.duration = DURATION_MS;
                    if (infoListener != null) {
                        infoListener.onPrepared();
                    }
                }
                play();
                setBackgroundColor(FRAME_COLOR);
                if (infoListener != null) {
                    infoListener.onRenderStart();
                }
            }
        });
    }

    private void play() {
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        handler.removeCallbacks(completion);
        handler.postDelayed(completion, DURATION_MS - position);
    }

    public void QkmPause() {
        if (playing) {
            position = QkmGetCurrentPos();
            playing = false;
            handler.removeCallbacks(completion);
        }
    }

    public void QkmResume() {
        if (!playing && prepared && position < DURATION_MS) {
            play();
        }
    }

    public void QkmSeekTo(long pos) {
        if (!prepared) {
            return;
        }
        long target = Math.max(0, Math.min(pos, DURATION_MS));
        playData.seekCount++;
        if (infoListener != null) {
            infoListener.onSeekStart((int) target);
        }
        position = target;
        if (playing) {
            play();
        }
        if (infoListener != null) {
            infoListener.onSeekLoadComplete((int) target);
        }
    }

    public long QkmGetCurrentPos() {
        if (playing) {
            return Math.min(DURATION_MS, position + SystemClock.uptimeMillis() - startedAt);
        }
        return position;
    }

    public long QkmGetDuration() {
        return prepared ? DURATION_MS : 0;
    }

    public boolean QkmIsPlaying() {
        return playing;
    }

    public void QkmReset() {
        handler.removeCallbacks(completion);
        playing = false;
        prepared = false;
        position = 0;
        path = null;
        setBackgroundColor(android.graphics.Color.TRANSPARENT);
    }

    public void QkmDestroy() {
        QkmReset();
        inited = false;
        errorListener = null;
        infoListener = null;
        renderClickListener = null;
    }

    public void QkmSetAutoAudioFocus(boolean auto) {
        autoAudioFocus = auto;
    }

    public boolean QkmGetIsAutoAudioFocus() {
        return autoAudioFocus;
    }

    public void QkmRequestAudioFocus() {
        audioFocus = true;
    }

    public void QkmReleaseAudioFocus() {
        audioFocus = false;
    }

    public void QkmMute() {
        muted = true;
    }

    public void QkmUnMute() {
        muted = false;
    }

    public void QkmSetVerion(int version) {
        this.version = version;
    }

    public QkmPlayData getPlayDat() {
        return playData;
    }

    public String QkmGetSdkReport() {
        return "version=" + version + ",extra=" + extraInfo + ",mediaCodec=" + mediaCodec + ",aspect=" + aspectRatio
                + ",volume=" + volume + ",muted=" + muted + ",audioFocus=" + audioFocus;
    }
}
