// Stand-in for the Facebook Audience Network SDK (not served here): loads at once, no network.
// The banner is an empty view; loadAd reports it loaded and shown on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

public class AdView extends LinearLayout implements Ad {
    /**
     * The placement id and ad size are ignored here, while the real SDK uses them to request the
     * banner.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public void loadAd(AdViewLoadConfig config) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (config.listener != null) {
                config.listener.onAdLoaded(this);
                config.listener.onLoggingImpression(this);
            }
        });
    }

    /**
     * Empty here, while the real destroy releases the view's ad resources.
     */
    public void destroy() {
    }

    public static class AdViewLoadConfig {
        AdListener listener;
    }

    public static class AdViewLoadConfigBuilder {
        private final AdViewLoadConfig config = new AdViewLoadConfig();

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            config.listener = listener;
            return this;
        }

        public AdViewLoadConfig build() {
            return config;
        }
    }
}
