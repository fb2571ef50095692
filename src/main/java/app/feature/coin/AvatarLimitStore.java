/*
 * Keeps the coin count in KeyValueStore and tells registered listeners after each change. Every
 * read goes to the store, so getCoins always reflects the latest write, and all changes go through
 * the one shared instance.
 */
package app.feature.coin;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import app.prefs.KeyValueStore;

/**
 * The coin wallet, persisted in the preferences. Every listener is told after a change.
 */
public class AvatarLimitStore {
    private static final String KEY_COINS = "sp_key_coin_count";
    private static final AvatarLimitStore INSTANCE = new AvatarLimitStore();

    /**
     * A copy-on-write list, so listeners may be added or removed while a notification loops over
     * it.
     */
    public final Collection<CoinChangeListener> coinListeners = new CopyOnWriteArrayList<>();

    public static AvatarLimitStore getInstance() {
        return INSTANCE;
    }

    public int getCoins() {
        return KeyValueStore.getInt(KEY_COINS, 0);
    }

    /**
     * Synchronized so two changes cannot read the same old count and drop one of the updates.
     */
    public synchronized void addCoins(int coins) {
        KeyValueStore.putInt(KEY_COINS, getCoins() + coins);
        notifyListeners();
    }

    public synchronized void spendCoins(int coins) {
        // Example: with 10 stored, spending 3 stores 7.
        KeyValueStore.putInt(KEY_COINS, getCoins() - coins);
        notifyListeners();
    }

    /**
     * Runs on the caller's thread while the caller still holds the instance lock.
     */
    private void notifyListeners() {
        for (CoinChangeListener listener : coinListeners) {
            listener.onCoinsChanged();
        }
    }
}
