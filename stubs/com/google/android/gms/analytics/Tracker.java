// Stand-in for com.google.android.gms.analytics.Tracker, the Google Analytics tracker: no
// analytics service is reached; each hit is written to the log with the current screen name.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", "screen=" + screenName + " " + hit);
    }
}
