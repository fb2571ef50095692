/*
 * Joins two independent events, the opening interstitial ending and the paint load ending. Closing
 * sets activity.popupClosed; hideLoading runs here only if loadFinished is already true, otherwise
 * whatever sets loadFinished has to check popupClosed. Only dismiss and error count as closing;
 * the other ad events do nothing.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.paint.callbacks;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

import quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintSvgActivity;

/**
 * The opening interstitial closed (or failed): loading may end once the paint has loaded too.
 */
public class PopupCloseListener implements InterstitialAdListener {
    public final FreePaintSvgActivity activity;
    public final Runnable hideLoading;

    public PopupCloseListener(FreePaintSvgActivity activity, Runnable hideLoading) {
        this.activity = activity;
        this.hideLoading = hideLoading;
    }

    /**
     * If the paint is still loading, loading stays visible after the ad closes.
     */
    private void onClosed() {
        activity.popupClosed = true;
        if (activity.loadFinished) {
            hideLoading.run();
        }
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        onClosed();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // An ad error counts as a close, so a failed ad does not hold up the end of loading.
        onClosed();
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
