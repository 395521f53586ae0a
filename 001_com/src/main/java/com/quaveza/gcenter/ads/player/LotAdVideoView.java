/*
 * Adapts a QkmPlayerView to the AbsTrdPlayerProxyView contract. init builds and configures the
 * player, routes its error and info callbacks to the TrdPlayerViewEventListener and an optional
 * seek bar, and adds the player to fill this view. setVideoPath stores the path, startPlayback
 * preloads from the saved position and starts, and stopPlayback saves the position and resets, so
 * a later start resumes where the stop happened. recycle destroys the player and nulls it, after
 * which the player-backed methods skip their work or return defaults. evaluateCommand exposes
 * further player operations through string keys.
 */
package com.quaveza.gcenter.ads.player;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import cn.lotks.bridge.view.AbsTrdPlayerProxyView;

import com.qukan.media.player.QkmPlayData;
import com.qukan.media.player.QkmPlayerView;
import com.qukan.media.player.utils.IQkmPlayer;

public class LotAdVideoView extends AbsTrdPlayerProxyView {
    public static String TAG = "LotAdVideoView";
    /**
     * Null or empty means startPlayback will not start the player.
     */
    private String mPath;
    /**
     * Offset handed to the preload call in startPlayback, starting at 0. stopPlayback overwrites
     * it with the player's position at the time of the stop.
     */
    private long mCurrentLocation = 0;
    private boolean mIsTracking;

    /**
     * The player's duration cast to int, used as the seek bar maximum.
     */
    private int mVideoDuration;
    /**
     * Neither view is assigned in this class, so they may be null; every use checks for null
     * first.
     */
    LinearLayout mLlBottomContainer;
    SeekBar mSeekBar;
    /**
     * Only set through setTrdPlayerViewEventListener, which ignores null, so once set it cannot be
     * cleared that way.
     */
    TrdPlayerViewEventListener trdPlayerViewEventListener;
    QkmPlayerView qkmPlayerView;

    public LotAdVideoView(@NonNull Context context) {
        super(context);
    }

    public LotAdVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LotAdVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(@NonNull Context context) {
        initVideoView(context);
    }

    /**
     * Creates the player and chains its settings before QkmInitPlayer: MediaCodec off, fill-parent
     * aspect ratio, no looping and volume 50. Callbacks are registered afterwards, and the player
     * is then added as a child view.
     */
    private void initVideoView(@NonNull Context context) {
        qkmPlayerView = new QkmPlayerView(context);
        qkmPlayerView.QkmEnableMediaCodec(false)
                .QkmSetAspectRatio(IQkmPlayer.AspectRatio.AR_ASPECT_FILL_PARENT)
                .QkmSetLoop(false)
                .QkmSetVolume(50)
                .QkmInitPlayer();
        /**扩展字段**/
        qkmPlayerView.QkmSetExtraInfo("cpc");

        //注册错误回调
        qkmPlayerView.setOnErrorListener(new IQkmPlayer.OnErrorListener() {
            @Override
            public void onError(int what) {
                if (trdPlayerViewEventListener != null) {
                    // The integer error code is forwarded as its decimal string, for example what
                    // = -5 becomes "-5", with an empty Bundle.
                    trdPlayerViewEventListener.onErrorPlayback(LotAdVideoView.this, what + "", new Bundle());
                }
            }
        });

        //注册render click回调
        qkmPlayerView.setOnRenderClickListener(new IQkmPlayer.OnRenderClickListener() {
            @Override
            public void onRenderClick() {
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

                // The duration is read once the player is prepared so the seek bar range matches
                // the clip.
                mVideoDuration = (int) qkmPlayerView.QkmGetDuration();
                if (mSeekBar != null) {
                    mSeekBar.setMax(mVideoDuration);
                }
            }

            @Override
            public void onRenderStart() {
                Log.d(TAG, "onRenderStart: ");

                if (trdPlayerViewEventListener != null) {
                    trdPlayerViewEventListener.onMediaRenderingStart(LotAdVideoView.this, new Bundle());
                }

                // The duration is read again at render start, and the seek bar is then refreshed
                // through setBackgroundProgress.
                mVideoDuration = (int) qkmPlayerView.QkmGetDuration();
                if (mSeekBar != null) {
                    mSeekBar.setMax(mVideoDuration);
                    setBackgroundProgress();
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
                cancelProgressDis();
            }

            @Override
            public void onSeekLoadComplete(int position) {
                setBackgroundProgress();
                Log.d(TAG, "onSeekLoadComplete: " + position);
            }

            @Override
            public void onBufferingUpdate(int percent) {
                Log.d(TAG, "onBufferingUpdate: " + percent);

                if (mSeekBar != null) {
                    // The buffering percent is written directly as the secondary progress, against
                    // a maximum that is the duration.
                    mSeekBar.setSecondaryProgress(percent);
                }
            }

            @Override
            public void onCompletion(boolean complete, int code) {
                Log.d(TAG, "onCompletion: " + complete + "," + code);

                if (trdPlayerViewEventListener != null) {
                    trdPlayerViewEventListener.onCompletePlayback(LotAdVideoView.this, new Bundle());
                }

                cancelProgressDis();
                if (mSeekBar != null) {
                    // Fills the bar to its maximum so it shows the end once playback completes.
                    mSeekBar.setProgress(mSeekBar.getMax());
                }
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
                Log.d(TAG, "onVideoSizeChanged: width=" + width + ",height=" + height + ",sarNum=" + sarNum + ",sarDen=" + sarDen);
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

        // The player fills this view. Making it non-focusable keeps focus off the player child.
        addView(qkmPlayerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        qkmPlayerView.setFocusable(false);
    }

    @Override
    public void startPlayback() {
        // When the player has been recycled or no path is set, nothing plays. The listener below
        // is still told that playback started.
        if (qkmPlayerView != null && !TextUtils.isEmpty(mPath)) {
            // 可以启用预加载
            qkmPlayerView.QkmPreload(mPath, 200L, mCurrentLocation);
            // 开始播放（若未预加载，则立即播放）
            qkmPlayerView.QkmStart();
        }

        if (trdPlayerViewEventListener != null) {
            trdPlayerViewEventListener.onStartsPlayback(LotAdVideoView.this, new Bundle());
        }
    }

    @Override
    public void stopPlayback() {
        // Any failure while reading the position, resetting, or notifying the listener is printed
        // and swallowed, so stopPlayback never throws to its caller.
        try {
            if (qkmPlayerView != null) {
                // 需要在停止时，记录上当前播放进度，待重新播放时，进行播放进度的恢复
                mCurrentLocation = qkmPlayerView.QkmGetCurrentPos();
                // The position is read before QkmReset so it can be restored on the next
                // startPlayback.
                qkmPlayerView.QkmReset();
            }
            if (trdPlayerViewEventListener != null) {
                trdPlayerViewEventListener.onStopPlayback(LotAdVideoView.this, new Bundle());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setVolume(int volume) {
        if (qkmPlayerView != null) {
            qkmPlayerView.QkmSetVolume(volume);
        }
    }

    @Override
    public void seekTo(long position) {
        if (qkmPlayerView != null) {
            qkmPlayerView.QkmSeekTo(position);
        }
    }

    @Override
    public void recycle() {
        // Afterwards qkmPlayerView stays null: isPlaying returns false, the position and duration
        // getters return 0, and commands return null. Nothing here rebuilds the player.
        if (qkmPlayerView != null) {
            qkmPlayerView.QkmDestroy();
            qkmPlayerView = null;
        }
    }

    @Override
    public void setVideoPath(String path) {
        // Stored only, and used by the next startPlayback. mCurrentLocation is not reset, so a new
        // path starts from the previously saved offset.
        mPath = path;
    }

    public void setTrdPlayerViewEventListener(TrdPlayerViewEventListener trdPlayerViewEventListener) {
        if (trdPlayerViewEventListener == null) {
            return;
        }

        this.trdPlayerViewEventListener = trdPlayerViewEventListener;
    }

    public void pause() {
        if (qkmPlayerView != null) {
            qkmPlayerView.QkmPause();
        }
    }

    public void resume() {
        if (qkmPlayerView != null) {
            qkmPlayerView.QkmResume();
        }
    }

    public boolean isPlaying() {
        if (qkmPlayerView != null) {
            return qkmPlayerView.QkmIsPlaying();
        }

        return false;
    }

    /**
     * Returns 0 when no player exists.
     */
    public long getDuration() {
        if (qkmPlayerView != null) {
            return qkmPlayerView.QkmGetDuration();
        }

        return 0;
    }

    public long getCurrentPosition() {
        if (qkmPlayerView != null) {
            return qkmPlayerView.QkmGetCurrentPos();
        }

        return 0;
    }

    @Override
    public boolean toggleProgressController(boolean isShow) {
        if (mLlBottomContainer != null) {
            if (isShow) {
                mLlBottomContainer.setVisibility(View.VISIBLE);
            } else {
                mLlBottomContainer.setVisibility(View.GONE);
            }
        }
        return true;
    }

    /**
     * Command keys matched with equals in evaluateCommand.
     */
    public static final String QKM_SET_AUTO_AUDIO_FOCUS = "QKM_SET_AUTO_AUDIO_FOCUS";
    public static final String QKM_GET_IS_AUTO_AUDIO_FOCUS = "QKM_GET_IS_AUTO_AUDIO_FOCUS";
    public static final String QKM_REQUEST_AUDIO_FOCUS = "QKM_REQUEST_AUDIO_FOCUS";
    public static final String QKM_RELEASE_AUDIO_FOCUS = "QKM_RELEASE_AUDIO_FOCUS";
    public static final String QKM_MUTE = "QKM_MUTE";
    public static final String QKM_UNMUTE = "QKM_UNMUTE";
    public static final String QkmSetVerion = "QkmSetVerion";
    public static final String QKM_GET_PLAY_DATA = "QKM_GET_PLAY_DATA";
    public static final String QKM_GET_SDK_REPORT = "QKM_GET_SDK_REPORT";

    /**
     * Only the three query commands return a value, and only while the player exists. Every other
     * case returns null: setter commands, an unknown or empty command, or a null player. Setter
     * commands need args[0] of the right type. For example, (QKM_SET_AUTO_AUDIO_FOCUS, true) calls
     * QkmSetAutoAudioFocus(true), while passing the string "true" only logs an error.
     */
    public Object evaluateCommand(String command, Object... args) {
        if (TextUtils.isEmpty(command)) {
            return null;
        }
        if (QKM_SET_AUTO_AUDIO_FOCUS.equals(command)) {
            if (qkmPlayerView != null) {
                if (args != null && args.length >  0) {
                    if (args[0] != null && args[0] instanceof Boolean) {
                        qkmPlayerView.QkmSetAutoAudioFocus((Boolean) args[0]);
                    } else {
                        Log.e(TAG, "QKM_SET_AUTO_AUDIO_FOCUS  error,the first bit of the array is not boolean");
                    }
                } else {
                    Log.e(TAG, "QKM_SET_AUTO_AUDIO_FOCUS  error,the array is null");
                }
            }
        } else if (QKM_GET_IS_AUTO_AUDIO_FOCUS.equals(command)) {
            if (qkmPlayerView != null) {
                // The boolean result is returned boxed as an Object.
                return qkmPlayerView.QkmGetIsAutoAudioFocus();
            }
        } else if (QKM_REQUEST_AUDIO_FOCUS.equals(command)) {
            if (qkmPlayerView != null) {
                qkmPlayerView.QkmRequestAudioFocus();
            }
        } else if (QKM_RELEASE_AUDIO_FOCUS.equals(command)) {
            if (qkmPlayerView != null) {
                qkmPlayerView.QkmReleaseAudioFocus();
            }
        } else if (QKM_MUTE.equals(command)) {
            if (qkmPlayerView != null) {
                qkmPlayerView.QkmMute();
            }
        } else if (QKM_UNMUTE.equals(command)) {
            if (qkmPlayerView != null) {
                qkmPlayerView.QkmUnMute();
            }
        } else if (QkmSetVerion.equals(command)) {
            // args[0] must be an Integer. Any other type, or an empty or null args, is logged and
            // ignored.
            if (qkmPlayerView != null) {
                if (args != null && args.length >  0) {
                    if (args[0] != null && args[0] instanceof Integer) {
                        qkmPlayerView.QkmSetVerion((Integer) args[0]);
                    } else {
                        Log.e(TAG, "QkmSetVerion  error,the first bit of the array is not Integer");
                    }
                } else {
                    Log.e(TAG, "QkmSetVerion  error,the array is null");
                }
            }
        } else if (QKM_GET_PLAY_DATA.equals(command)) {
            if (qkmPlayerView != null) {
                return qkmPlayerView.getPlayDat();
            }
        } else if (QKM_GET_SDK_REPORT.equals(command)) {
            if (qkmPlayerView != null) {
                return qkmPlayerView.QkmGetSdkReport();
            }
        }
        return null;
    }

    /**
     * Returns early when there is no seek bar. Otherwise it clears the current progress display
     * through cancelProgressDis.
     */
    private void setBackgroundProgress() {
        if (mSeekBar == null) {
            return;
        }
        cancelProgressDis();
    }

    private void cancelProgressDis() {

    }

    @Override
    public void destroyDrawingCache() {
        super.destroyDrawingCache();
        cancelProgressDis();
    }
}
