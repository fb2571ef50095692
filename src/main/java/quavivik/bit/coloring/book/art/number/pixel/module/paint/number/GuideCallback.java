/*
 * Interstitial listener for the number-paint screen that runs one task when the ad ends, either by
 * being dismissed or by an error. Display, load, click and impression events are ignored, so the
 * screen does not wait on an ad that will never appear.
 */
package quavivik.bit.coloring.book.art.number.pixel.module.paint.number;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

import quavivik.bit.coloring.book.art.number.pixel.features.paint.numberpaint.NumberPaintActivity;

/**
 * Start interstitial of the number-paint screen: when the ad is closed or fails, the task (hide
 * the loading view) runs.
 */
public class GuideCallback implements InterstitialAdListener {
    public final NumberPaintActivity activity;
    public final Runnable task;

    public GuideCallback(NumberPaintActivity activity, Runnable task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        task.run();
    }

    @Override
    public void onError(Ad ad, AdError error) {
        // An error runs the same task as a dismissal.
        task.run();
    }

    @Override
    public void onAdLoaded(Ad ad) {
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }
}
