// Stand-in for Facebook app events: writes each event to the log. The served facebook-core 16.0.0
// cannot run here: without a Facebook app id, which the project lacks, FacebookSdk.sdkInitialize
// throws FacebookException ("A valid Facebook app id must be set...") and newLogger throws
// FacebookSdkNotInitializedException ("The SDK has not been initialized...").
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /**
     * Nothing is queued or sent, while the real logger batches events and uploads them.
     */
    public void logEvent(String eventName, Bundle parameters) {
        Log.d("AppEventsLogger", eventName + " " + parameters);
    }
}
