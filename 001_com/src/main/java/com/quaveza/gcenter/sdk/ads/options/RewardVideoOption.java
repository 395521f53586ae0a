package com.quaveza.gcenter.sdk.ads.options;

/**
 * Options of a reward video: index is the game's position of the ad (which slot it asks for).
 */
public class RewardVideoOption {
    /**
     * Public and mutable; null unless the caller sets it.
     */
    public String index;
}
