// Stand-in for the iclicash (CPC) ad SDK (com.iclicash.advlib.core.AdRequestParam): what an ad request asks for,
// and the listeners of loading and of a reward video.
package com.iclicash.advlib.core;

import android.os.Bundle;

public class AdRequestParam {
    public static final int ADTYPE_REWARD_VIDEO = 4;

    public interface ADLoadListener {
        void onADLoaded(IMultiAdObject adObject);

        void onAdFailed(String msg);
    }

    public interface ADRewardVideoListener {
        void onADShow();

        void onADClick();

        void onVideoComplete();

        void onReward();

        void onSkippedVideo();

        void onADClose();

        void onVideoError(String msg);
    }

    private String adslotID;
    private int adType;
    private Bundle extraBundle;
    private ADLoadListener adLoadListener;

    public String getAdslotID() {
        return adslotID;
    }

    public int getAdType() {
        return adType;
    }

    public Bundle getExtraBundle() {
        return extraBundle;
    }

    public ADLoadListener getAdLoadListener() {
        return adLoadListener;
    }

    public static class Builder {
        private final AdRequestParam param = new AdRequestParam();

        public Builder adslotID(String slotId) {
            param.adslotID = slotId;
            return this;
        }

        public Builder adType(int adType) {
            param.adType = adType;
            return this;
        }

        public Builder extraBundle(Bundle extra) {
            param.extraBundle = extra;
            return this;
        }

        public Builder adLoadListener(ADLoadListener listener) {
            param.adLoadListener = listener;
            return this;
        }

        public AdRequestParam build() {
            return param;
        }
    }
}
