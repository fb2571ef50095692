/*
 * Keeps two process-wide timestamps on the uptime clock, which does not jump when the wall clock
 * is changed, and compares new calls against them. Both methods are synchronized, so taps or ad
 * checks from several threads see one consistent last time.
 */
package paint.file.util;

import android.os.SystemClock;

/**
 * Double-tap guard and the start-interstitial frequency cap.
 */
public class ClickThrottle {
    private static final long CLICK_INTERVAL_MS = 500;
    private static final long DEFAULT_AD_INTERVAL_MS = 60 * 1000;

    private static long lastClickTime;
    /**
     * -1 means nothing acquired yet, so the first tryAcquire always passes.
     */
    private static long lastAcquireTime = -1;

    /** True within CLICK_INTERVAL_MS of the last accepted tap. */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // Zero means no tap yet; a rejected tap does not move lastClickTime, so the 500 ms window
        // counts from the last accepted tap.
        if (lastClickTime != 0 && now - lastClickTime < CLICK_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * True when the interval (ms; -1 = the default) has passed since the last acquisition, which is
     * then recorded.
     */
    public static synchronized boolean tryAcquire(int intervalMs) {
        // Example: tryAcquire(-1) waits 60000 ms between acquisitions; tryAcquire(0) always
        // passes, because elapsed time is never below zero.
        long interval = intervalMs < 0 ? DEFAULT_AD_INTERVAL_MS : intervalMs;
        long now = SystemClock.elapsedRealtime();
        if (lastAcquireTime >= 0 && now - lastAcquireTime < interval) {
            return false;
        }
        lastAcquireTime = now;
        return true;
    }
}
