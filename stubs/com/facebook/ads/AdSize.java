// Stand-in for the Facebook Audience Network SDK (not served here): loads at once, no network.
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    /**
     * The real AdSize also has a width.
     */
    public final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
