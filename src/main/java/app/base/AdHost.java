/*
 * Activity base that drives two Facebook Audience Network ad flows. An interstitial is loaded
 * fresh and shown as soon as it arrives. A rewarded video is preloaded at creation and reloaded
 * after each close. Shared fields hand the caller's reward and failure tasks to the ad listener,
 * and showOnLoad marks a request that is waiting for a load. For a pro user, no ad is shown: the
 * interstitial reports an immediate dismissal and the reward runs at once.
 */
package app.base;

import android.os.Bundle;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import app.config.ConfigManager;

/**
 * A screen that shows interstitial and rewarded video ads. Pro users see none.
 */
public abstract class AdHost extends DialogHost {
    private static final String INTERSTITIAL_PLACEMENT_ID = "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID";
    private static final String REWARDED_PLACEMENT_ID = "YOUR_FACEBOOK_REWARDED_PLACEMENT_ID";

    /** A rewarded video is loaded and can be shown at once. */
    public boolean adReady;

    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Set by showRewardedAd and cleared once the video closes or a waiting load fails.
     */
    private Runnable rewardTask;
    private Runnable failTask;
    /**
     * True only once the current video has played to the end; closing early leaves it false.
     */
    private boolean rewarded;
    /**
     * True while a show request is waiting for the next load to finish.
     */
    private boolean showOnLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ConfigManager.getInstance().isProUser()) {
            loadRewardedAd();
        }
    }

    /** Shows an interstitial; the listener (may be null) hears its callbacks. */
    public void showInterstitialAd(InterstitialAdListener listener) {
        if (ConfigManager.getInstance().isProUser()) {
            if (listener != null) {
                // Reports a dismissal with a null Ad, so a caller waiting on it can continue at
                // once.
                listener.onInterstitialDismissed(null);
            }
            return;
        }
        // Any earlier interstitial is destroyed first, so at most one is held at a time.
        releaseAd();
        interstitialAd = new InterstitialAd(this, INTERSTITIAL_PLACEMENT_ID);
        // Captured locally so the callback shows the ad it loaded, even if the field is replaced
        // later.
        final InterstitialAd ad = interstitialAd;
        ad.loadAd(ad.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad shown) {
                if (listener != null) {
                    listener.onInterstitialDisplayed(shown);
                }
            }

            @Override
            public void onInterstitialDismissed(Ad shown) {
                if (listener != null) {
                    listener.onInterstitialDismissed(shown);
                }
            }

            @Override
            public void onError(Ad failed, AdError adError) {
                if (listener != null) {
                    listener.onError(failed, adError);
                }
            }

            @Override
            public void onAdLoaded(Ad loaded) {
                // Nothing is shown on a finishing activity, but the listener still hears
                // onAdLoaded.
                if (!isFinishing()) {
                    ad.show();
                }
                if (listener != null) {
                    listener.onAdLoaded(loaded);
                }
            }

            @Override
            public void onAdClicked(Ad clicked) {
                if (listener != null) {
                    listener.onAdClicked(clicked);
                }
            }

            @Override
            public void onLoggingImpression(Ad shown) {
                if (listener != null) {
                    listener.onLoggingImpression(shown);
                }
            }
        }).build());
    }

    public void showRewardedAd(Runnable onReward, Runnable onFail) {
        showRewardedAd(onReward, onFail, true);
    }

    /** onReward runs after the video is watched to the end, onFail on an error or no fill. */
    public void showRewardedAd(Runnable onReward, Runnable onFail, boolean showLoading) {
        if (ConfigManager.getInstance().isProUser()) {
            onReward.run();
            return;
        }
        rewardTask = onReward;
        failTask = onFail;
        // Reset on each request so an earlier completion cannot grant this one.
        rewarded = false;
        // A preloaded video is shown right away; adReady is cleared first so a second call cannot
        // show the same ad again.
        if (adReady) {
            adReady = false;
            rewardedVideoAd.show();
            return;
        }
        if (showLoading) {
            showLoading();
        }
        showOnLoad = true;
        // Otherwise the current ad object is destroyed and a new load starts, and its onAdLoaded
        // shows the video because showOnLoad is set.
        loadRewardedAd();
    }

    private void loadRewardedAd() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
        }
        rewardedVideoAd = new RewardedVideoAd(this, REWARDED_PLACEMENT_ID);
        final RewardedVideoAd ad = rewardedVideoAd;
        ad.loadAd(ad.buildLoadAdConfig().withAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoCompleted() {
                rewarded = true;
            }

            @Override
            public void onRewardedVideoClosed() {
                // The reward runs only after completion; closing early runs neither task, onFail
                // included.
                Runnable task = rewarded ? rewardTask : null;
                rewardTask = null;
                failTask = null;
                if (task != null) {
                    task.run();
                }
                // Preloads the next video for the following request.
                loadRewardedAd();
            }

            @Override
            public void onError(Ad failed, AdError adError) {
                adReady = false;
                // A failed background preload only leaves adReady false, with no retry; only a
                // waiting request hides the loading view and runs onFail.
                if (showOnLoad) {
                    showOnLoad = false;
                    hideLoading();
                    Runnable task = failTask;
                    rewardTask = null;
                    failTask = null;
                    if (task != null) {
                        task.run();
                    }
                }
            }

            @Override
            public void onAdLoaded(Ad loaded) {
                // A waiting request shows the video immediately; otherwise the ad is kept ready
                // for the next showRewardedAd.
                if (showOnLoad) {
                    showOnLoad = false;
                    hideLoading();
                    ad.show();
                } else {
                    adReady = true;
                }
            }

            @Override
            public void onAdClicked(Ad clicked) {
            }

            @Override
            public void onLoggingImpression(Ad shown) {
            }
        }).build());
    }

    /** A dialog closed: the dialog-close interstitial. */
    public void onDialogClosed(Object dialog) {
        showInterstitialAd(null);
    }

    /** Destroys the loaded interstitial. */
    public void releaseAd() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Both ads are destroyed before the activity itself is torn down.
        releaseAd();
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
        }
        super.onDestroy();
    }
}
