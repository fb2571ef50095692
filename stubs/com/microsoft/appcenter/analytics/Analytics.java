// Stand-in for App Center Analytics (not served here): writes each event to the log.
package com.microsoft.appcenter.analytics;

import android.util.Log;

import com.microsoft.appcenter.AppCenterService;

import java.util.Map;

public class Analytics implements AppCenterService {
    public static void trackEvent(String name) {
        Log.d("Analytics", name);
    }

    public static void trackEvent(String name, Map<String, String> properties) {
        Log.d("Analytics", name + " " + properties);
    }
}
