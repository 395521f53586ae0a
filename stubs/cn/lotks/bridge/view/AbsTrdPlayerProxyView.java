// Stand-in for the lot ad SDK bridge (cn.lotks.bridge.view.AbsTrdPlayerProxyView): the base of a host video
// view the SDK plays its ads in, and the listener the view reports to.
package cn.lotks.bridge.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class AbsTrdPlayerProxyView extends FrameLayout {

    public interface TrdPlayerViewEventListener {
        void onStartsPlayback(AbsTrdPlayerProxyView view, Bundle extra);

        void onStopPlayback(AbsTrdPlayerProxyView view, Bundle extra);

        void onCompletePlayback(AbsTrdPlayerProxyView view, Bundle extra);

        void onErrorPlayback(AbsTrdPlayerProxyView view, String error, Bundle extra);

        void onMediaRenderingStart(AbsTrdPlayerProxyView view, Bundle extra);

        void onMediaRenderingStop(AbsTrdPlayerProxyView view, Bundle extra);
    }

    public AbsTrdPlayerProxyView(Context context) {
        super(context);
        init(context);
    }

    public AbsTrdPlayerProxyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AbsTrdPlayerProxyView(Context context, AttributeSet attrs, int defStyleAttr) {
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
