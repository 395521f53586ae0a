package com.quaveza.gcenter.sdk.ads.options;

/**
 * Options of the small-amount withdraw ad: index ends the task's channel ("xetx_" + index).
 */
public class SmallAmountWithDrawOption {
    /**
     * index "3" gives the channel "xetx_3".
     */
    public String index;
}
