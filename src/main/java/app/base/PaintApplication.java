/*
 * Sets up process-wide state when the app starts: the shared context holder first, so code run
 * later can reach an application context, then the ad SDK.
 */
package app.base;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;

/**
 * The app's Application: sets the context holder, then starts the ad SDK. The analytics SDKs stay
 * unstarted: the project holds no App Center secret, Flurry key or Facebook app id.
 */
public class PaintApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the SDK starts, so nothing started here finds the holder empty.
        AppContextHolder.appContext = getApplicationContext();
        AudienceNetworkAds.initialize(this);
    }
}
