/*
 * Declares the callback AvatarLimitStore calls after the coin count changes.
 */
package app.feature.coin;

public interface CoinChangeListener {
    void onCoinsChanged();
}
