// Stand-in for the Flurry analytics SDK (not served here): writes each event to the log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    public static FlurryEventRecordStatus logEvent(String eventName) {
        Log.d("FlurryAgent", eventName);
        return FlurryEventRecordStatus.kFlurryEventRecorded;
    }

    public static FlurryEventRecordStatus logEvent(String eventName, Map<String, String> parameters) {
        Log.d("FlurryAgent", eventName + " " + parameters);
        return FlurryEventRecordStatus.kFlurryEventRecorded;
    }

    public static class Builder {
        public void build(Context context, String apiKey) {
        }
    }
}
