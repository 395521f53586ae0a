// Stand-in for the iclicash (CPC) ad SDK (com.iclicash.advlib.core.AiClkAdManager): the ad source. A plain one:
// it serves an ad for a slot it knows and fails for an unknown or empty slot (answers come on the main looper).
// A served ad binds a view with its title into a container, or plays a reward video in the host's player
// registered in Components under "AdVideoView", turning the player's events into the reward listener's.
// A run sets the slots it knows with addSlot/removeSlot.
package com.iclicash.advlib.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.iclicash.advlib.trdparty.components.Components;
import com.iclicash.advlib.trdparty.components.view.AbsTrdPlayerView;

import java.util.LinkedHashSet;
import java.util.Set;

public class AiClkAdManager {
    public static final String PLAYER_TAG = "AdVideoView";
    /** Slots known from the start: those the game-center server stand-in's config names by default. */
    public static final String[] DEFAULT_SLOTS = {"reward_slot_demo", "splash_slot_demo", "withdraw_slot_demo"};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<String> slots = new LinkedHashSet<>();
    private Context context;

    private static class Inner {
        private static final AiClkAdManager INSTANCE = new AiClkAdManager();
    }

    public static AiClkAdManager getInstance() {
        return Inner.INSTANCE;
    }

    private AiClkAdManager() {
        resetSlots();
    }

    public synchronized void init(Context context, String hostVersion) {
        this.context = context.getApplicationContext();
    }

    public synchronized void addSlot(String slotId) {
        slots.add(slotId);
    }

    public synchronized void removeSlot(String slotId) {
        slots.remove(slotId);
    }

    public synchronized void resetSlots() {
        slots.clear();
        for (String s : DEFAULT_SLOTS) {
            slots.add(s);
        }
    }

    public void invokeADV(final AdRequestParam param) {
        final String slotId = param.getAdslotID();
        final boolean known;
        final boolean inited;
        synchronized (this) {
            known = slotId != null && slots.contains(slotId);
            inited = context != null;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                AdRequestParam.ADLoadListener listener = param.getAdLoadListener();
                if (listener == null) {
                    return;
                }
                if (!inited) {
                    listener.onAdFailed("sdk not init");
                } else if (TextUtils.isEmpty(slotId)) {
                    listener.onAdFailed("adslotid empty");
                } else if (!known) {
                    listener.onAdFailed("no ad fill, adslotid=" + slotId);
                } else {
                    listener.onADLoaded(new ServedAd(slotId, param.getAdType(), param.getExtraBundle()));
                }
            }
        });
    }

    private class ServedAd implements IMultiAdObject {
        private final String slotId;
        private final int adType;
        private final String title;

        ServedAd(String slotId, int adType, Bundle extra) {
            this.slotId = slotId;
            this.adType = adType;
            this.title = "广告 " + slotId;
        }

        @Override
        public String getSlotId() {
            return slotId;
        }

        @Override
        public void bindView(final ViewGroup container, final ADEventListener listener) {
            if (container == null) {
                if (listener != null) {
                    listener.onAdFailed("container null");
                }
                return;
            }
            TextView adView = new TextView(container.getContext());
            adView.setText(title);
            adView.setGravity(Gravity.CENTER);
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClick();
                    }
                }
            });
            container.removeAllViews();
            container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onADExposed();
                    }
                }
            });
        }

        @Override
        public void showRewardVideo(final Activity activity, final AdRequestParam.ADRewardVideoListener listener) {
            final AbsTrdPlayerView player = Components.getInstance().newComponent(PLAYER_TAG, activity);
            if (adType != AdRequestParam.ADTYPE_REWARD_VIDEO || player == null) {
                listener.onVideoError(player == null ? "no video player" : "not a reward video ad");
                return;
            }
            final ViewGroup content = activity.findViewById(android.R.id.content);
            final FrameLayout page = new FrameLayout(activity);
            page.addView(player, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            final TextView skip = new TextView(activity);
            skip.setText("跳过");
            page.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            content.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            final boolean[] state = new boolean[2]; // [0] shown, [1] closed
            final Runnable close = new Runnable() {
                @Override
                public void run() {
                    if (state[1]) {
                        return;
                    }
                    state[1] = true;
                    content.removeView(page);
                    player.recycle();
                    listener.onADClose();
                }
            };
            player.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onADClick();
                }
            });
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    player.stopPlayback();
                    listener.onSkippedVideo();
                    close.run();
                }
            });
            player.setTrdPlayerViewEventListener(new AbsTrdPlayerView.TrdPlayerViewEventListener() {
                @Override
                public void onStartsPlayback(AbsTrdPlayerView view, Bundle extra) {
                }

                @Override
                public void onStopPlayback(AbsTrdPlayerView view, Bundle extra) {
                }

                @Override
                public void onMediaRenderingStart(AbsTrdPlayerView view, Bundle extra) {
                    if (!state[0]) {
                        state[0] = true;
                        listener.onADShow();
                    }
                }

                @Override
                public void onMediaRenderingStop(AbsTrdPlayerView view, Bundle extra) {
                }

                @Override
                public void onCompletePlayback(AbsTrdPlayerView view, Bundle extra) {
                    listener.onVideoComplete();
                    listener.onReward();
                    close.run();
                }

                @Override
                public void onErrorPlayback(AbsTrdPlayerView view, String error, Bundle extra) {
                    listener.onVideoError(error);
                    close.run();
                }
            });
            player.setVideoPath("standin://video/" + slotId + ".mp4");
            player.startPlayback();
        }
    }
}
