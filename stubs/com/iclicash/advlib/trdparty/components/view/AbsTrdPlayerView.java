// Stand-in for the iclicash (CPC) ad SDK (com.iclicash.advlib.trdparty.components.view.AbsTrdPlayerView): the base of a host video
// view the SDK plays its ads in, and the listener the view reports to.
package com.iclicash.advlib.trdparty.components.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class AbsTrdPlayerView extends FrameLayout {

    public interface TrdPlayerViewEventListener {
        void onStartsPlayback(AbsTrdPlayerView view, Bundle extra);

        void onStopPlayback(AbsTrdPlayerView view, Bundle extra);

        void onCompletePlayback(AbsTrdPlayerView view, Bundle extra);

        void onErrorPlayback(AbsTrdPlayerView view, String error, Bundle extra);

        void onMediaRenderingStart(AbsTrdPlayerView view, Bundle extra);

        void onMediaRenderingStop(AbsTrdPlayerView view, Bundle extra);
    }

    public AbsTrdPlayerView(Context context) {
        super(context);
        init(context);
    }

    public AbsTrdPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AbsTrdPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    protected abstract void init(Context context);

    public abstract void setTrdPlayerViewEventListener(TrdPlayerViewEventListener listener);

    public abstract void setVideoPath(String path);

    public abstract void startPlayback();

    public abstract void stopPlayback();

    public abstract void pause();

    public abstract void resume();

    public abstract void seekTo(long position);

    public abstract void setVolume(int volume);

    public abstract boolean isPlaying();

    public abstract long getDuration();

    public abstract long getCurrentPosition();

    public abstract boolean toggleProgressController(boolean isShow);

    public abstract void recycle();
}
