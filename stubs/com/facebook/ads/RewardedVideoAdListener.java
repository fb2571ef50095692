// Stand-in for the Facebook Audience Network SDK (not served here): loads at once, no network.
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
