// Stand-in for the Qukan media player SDK (com.qukan.media.player): the player interface and its listeners.
package com.qukan.media.player.utils;

import com.qukan.media.player.QkmPlayData;

public interface IQkmPlayer {

    interface AspectRatio {
        int AR_ASPECT_FILL_PARENT = 1;
    }

    interface OnErrorListener {
        void onError(int what);
    }

    interface OnRenderClickListener {
        void onRenderClick();
    }

    interface OnInfoListener {
        void onInfo(int what);

        void onPrepared();

        void onRenderStart();

        void onBufferingStart(int what);

        void onBufferingEnd(int what);

        void onSeekStart(int position);

        void onSeekLoadComplete(int position);

        void onBufferingUpdate(int percent);

        void onCompletion(boolean complete, int code);

        void onVideoSizeChanged(int width, int height, int sarNum, int sarDen);

        void onReportPlayData(QkmPlayData profile);

        void onReplay(boolean replay);
    }
}
