// Stand-in for the Facebook Audience Network SDK (not served here): loads at once, no network.
// loadAd reports a load; show() reports the video watched to the end, then closed, on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    /**
     * The placement id is ignored, so every placement gets the same instant fake video.
     */
    public RewardedVideoAd(Context context, String placementId) {
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    /**
     * Only success is ever reported here: the listener never gets onError or onAdClicked, unlike
     * the real SDK, whose loads can fail.
     */
    public void loadAd(RewardedVideoLoadAdConfig config) {
        listener = config.listener;
        handler.post(() -> {
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        handler.post(() -> {
            if (listener != null) {
                listener.onLoggingImpression(this);
                listener.onRewardedVideoCompleted();
                listener.onRewardedVideoClosed();
            }
        });
        return true;
    }

    public void destroy() {
        loaded = false;
    }

    public static class RewardedVideoLoadAdConfig {
        RewardedVideoAdListener listener;
    }

    public static class RewardedVideoAdLoadConfigBuilder {
        private final RewardedVideoLoadAdConfig config = new RewardedVideoLoadAdConfig();

        public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            config.listener = listener;
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return config;
        }
    }
}
