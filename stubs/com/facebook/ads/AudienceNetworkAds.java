// Stand-in for the Facebook Audience Network SDK (not served here): loads at once, no network.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /**
     * Does nothing here, while the real method starts Audience Network SDK initialization.
     */
    public static void initialize(Context context) {
    }
}
