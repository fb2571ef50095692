/*
 * Holds ad-pacing values that callers read before deciding on an interstitial: a timestamp
 * refreshed by sync and a stored on/off switch.
 */
package app.base.sync;

import app.prefs.KeyValueStore;

/**
 * Ad-pacing state that is refreshed before each interstitial decision.
 */
public class AvatarSync {
    public static long lastSyncTime;

    public static void sync() {
        // Wall-clock milliseconds of the latest call; 0 until sync runs.
        lastSyncTime = System.currentTimeMillis();
    }

    /** Dialog-close interstitials on; off by default. */
    public static boolean isEnabled() {
        return KeyValueStore.getBoolean("sp_key_dialog_close_ad_enabled", false);
    }
}
