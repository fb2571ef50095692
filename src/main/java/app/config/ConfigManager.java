/*
 * Keeps the pro flag in KeyValueStore and announces changes on EventBus, so screens can refresh
 * when it flips. A single shared instance serves all callers; reads go to the store each time, so
 * they always see the latest write.
 */
package app.config;

import app.event.EventBus;
import app.prefs.KeyValueStore;

/**
 * The subscription (pro) flag, persisted in the preferences.
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean isProUser() {
        // False until setSubscribed(true) is stored.
        return KeyValueStore.getBoolean("sp_key_subscribed", false);
    }

    public void setSubscribed(boolean subscribed) {
        KeyValueStore.putBoolean("sp_key_subscribed", subscribed);
        // Posted after the write, so listeners that read isProUser see the new value.
        EventBus.post("billing_pro_user_status_changed");
    }

    /** Ads are off for pro users. */
    public boolean isEnabled() {
        // Returns the pro flag itself.
        return isProUser();
    }

    /** Download-priority flag. */
    public boolean isFastLoad() {
        // Reads the stored flag, false when never set.
        return KeyValueStore.getBoolean("sp_key_fast_load", false);
    }
}
