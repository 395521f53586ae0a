package com.quaveza.gcenter.base.ads;

import android.content.Context;

/**
 * 广告视频播放能力（注册播放控件）
 */
public interface IAdPlayerManager {

    /**
     * Only a Context is passed, and no callback reports whether registration succeeded.
     */
    void init(Context context);
}
