package com.quaveza.gcenter.sdk.ads;

import android.content.Context;
import android.os.Bundle;

/**
 * 三方广告（gdt/cjs/ks）聚合代理，config 中带各自的 appid
 */
public interface IDsproxyDelegate {

    /**
     * This interface fixes no keys for config; caller and implementation must agree on them.
     */
    void init(Context context, Bundle config);
}
