package app.base;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;

/**
 * The app's Application: sets the context holder, then starts the ad and analytics SDKs.
 */
public class PaintApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.appContext = getApplicationContext();
        AudienceNetworkAds.initialize(this);
        AppCenter.start(this, "YOUR_APPCENTER_SECRET", Analytics.class);
    }
}
