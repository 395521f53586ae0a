package com.quaveza.gcenter.ads.player;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.iclicash.advlib.trdparty.components.view.AbsTrdPlayerView;
import com.qukan.media.player.QkmPlayData;
import com.qukan.media.player.QkmPlayerView;
import com.qukan.media.player.utils.IQkmPlayer;

/**
 * cpc 广告 SDK 的视频播放控件：用 QkmPlayerView 播放，并把播放事件回报给 SDK 的监听
 */
public class AdVideoView extends AbsTrdPlayerView {
    public static String TAG = "AdVideoView";
    private String mPath;
    /**
     * Saved by stopPlayback and used as the start point of the next startPlayback; 0 plays from
     * the beginning.
     */
    private long mCurrentLocation = 0;
    /**
     * Set only through setTrdPlayerViewEventListener; while it is null, every playback event is
     * dropped.
     */
    TrdPlayerViewEventListener trdPlayerViewEventListener;
    QkmPlayerView qkmPlayerView;

    public AdVideoView(@NonNull Context context) {
        super(context);
    }

    /**
     * Builds the player once. After recycle sets it to null, the null checks turn every later call
     * into a no-op.
     */
    @Override
    protected void init(@NonNull Context context) {
        qkmPlayerView = new QkmPlayerView(context);
        // Fill-parent aspect, no looping, and volume 50 until setVolume is called.
        qkmPlayerView.QkmEnableMediaCodec(false)
                .QkmSetAspectRatio(IQkmPlayer.AspectRatio.AR_ASPECT_FILL_PARENT)
                .QkmSetLoop(false)
                .QkmSetVolume(50)
                .QkmInitPlayer();
        qkmPlayerView.QkmSetExtraInfo("cpc");

        qkmPlayerView.setOnErrorListener(new IQkmPlayer.OnErrorListener() {
            @Override
            public void onError(int what) {
                if (trdPlayerViewEventListener != null) {
                    // The player's int code goes to the SDK as text, so -10000 becomes "-10000".
                    trdPlayerViewEventListener.onErrorPlayback(AdVideoView.this, what + "", new Bundle());
                }
            }
        });

        qkmPlayerView.setOnInfoListener(new IQkmPlayer.OnInfoListener() {
            @Override
            public void onInfo(int what) {
                Log.d(TAG, "onInfo: " + what);
            }

            @Override
            public void onPrepared() {
                Log.d(TAG, "onPrepared: ");
            }

            @Override
            public void onRenderStart() {
                if (trdPlayerViewEventListener != null) {
                    trdPlayerViewEventListener.onMediaRenderingStart(AdVideoView.this, new Bundle());
                }
            }

            @Override
            public void onBufferingStart(int what) {
                Log.d(TAG, "onBufferingStart: " + what);
            }

            @Override
            public void onBufferingEnd(int what) {
                Log.d(TAG, "onBufferingEnd: " + what);
            }

            @Override
            public void onSeekStart(int position) {
                Log.d(TAG, "onSeekStart: " + position);
            }

            @Override
            public void onSeekLoadComplete(int position) {
                Log.d(TAG, "onSeekLoadComplete: " + position);
            }

            @Override
            public void onBufferingUpdate(int percent) {
                Log.d(TAG, "onBufferingUpdate: " + percent);
            }

            @Override
            public void onCompletion(boolean complete, int code) {
                Log.d(TAG, "onCompletion: " + complete + "," + code);
                // 播放完成后下次从头开始
                mCurrentLocation = 0;
                if (trdPlayerViewEventListener != null) {
                    trdPlayerViewEventListener.onCompletePlayback(AdVideoView.this, new Bundle());
                }
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
                Log.d(TAG, "onVideoSizeChanged: width=" + width + ",height=" + height);
            }

            @Override
            public void onReportPlayData(QkmPlayData profile) {
                Log.d(TAG, "onReportPlayData: " + profile.toString());
            }

            @Override
            public void onReplay(boolean replay) {
                Log.d(TAG, "onReplay: " + replay);
            }
        });

        addView(qkmPlayerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Not focusable, so it does not take key focus from the views around it.
        qkmPlayerView.setFocusable(false);
    }

    @Override
    public void setTrdPlayerViewEventListener(TrdPlayerViewEventListener listener) {
        // A null listener is ignored, and the previous listener keeps receiving events.
        if (listener != null) {
            this.trdPlayerViewEventListener = listener;
        }
    }

    @Override
    public void setVideoPath(String path) {
        mPath = path;
    }

    @Override
    public void startPlayback() {
        if (qkmPlayerView != null && !TextUtils.isEmpty(mPath)) {
            // Resumes at mCurrentLocation, which stopPlayback saved and onCompletion reset to 0.
            qkmPlayerView.QkmPreload(mPath, 200L, mCurrentLocation);
            qkmPlayerView.QkmStart();
        }
        // onStartsPlayback is sent even when the path is empty, and in that case onErrorPlayback
        // follows it.
        if (trdPlayerViewEventListener != null) {
            trdPlayerViewEventListener.onStartsPlayback(AdVideoView.this, new Bundle());
        }
        // 没有播放地址时无法播放
        if (TextUtils.isEmpty(mPath) && trdPlayerViewEventListener != null) {
            trdPlayerViewEventListener.onErrorPlayback(AdVideoView.this, "video path empty", new Bundle());
        }
    }

    @Override
    public void stopPlayback() {
        try {
            if (qkmPlayerView != null) {
                // 记录停止时的进度，再次播放时恢复
                mCurrentLocation = qkmPlayerView.QkmGetCurrentPos();
                qkmPlayerView.QkmReset();
            }
            if (trdPlayerViewEventListener != null) {
                trdPlayerViewEventListener.onStopPlayback(AdVideoView.this, new Bundle());
            }
        } catch (Throwable e) {
            // Failures are only printed, so stopPlayback never throws back into the SDK.
            e.printStackTrace();
        }
    }

    @Override
    public void pause() {
        if (qkmPlayerView != null) {
            qkmPlayerView.QkmPause();
        }
    }

    @Override
    public void resume() {
        if (qkmPlayerView != null) {
            qkmPlayerView.QkmResume();
        }
    }

    @Override
    public void seekTo(long position) {
        if (qkmPlayerView != null) {
            qkmPlayerView.QkmSeekTo(position);
        }
    }

    @Override
    public void setVolume(int volume) {
        if (qkmPlayerView != null) {
            qkmPlayerView.QkmSetVolume(volume);
        }
    }

    @Override
    public boolean isPlaying() {
        return qkmPlayerView != null && qkmPlayerView.QkmIsPlaying();
    }

    @Override
    public long getDuration() {
        // Returns 0 after recycle, the same as getCurrentPosition.
        return qkmPlayerView != null ? qkmPlayerView.QkmGetDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return qkmPlayerView != null ? qkmPlayerView.QkmGetCurrentPos() : 0;
    }

    @Override
    public boolean toggleProgressController(boolean isShow) {
        // 广告视频不展示进度条
        return false;
    }

    @Override
    public void recycle() {
        // init is not run again here, so once recycled this view cannot play.
        if (qkmPlayerView != null) {
            qkmPlayerView.QkmDestroy();
            qkmPlayerView = null;
        }
    }
}
