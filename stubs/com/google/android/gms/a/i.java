// Stand-in for com.google.android.gms.a.i, the (obfuscated) Google Analytics Tracker: no
// analytics service is reached; each hit is written to the log with the current screen name.
package com.google.android.gms.a;

import android.util.Log;

import java.util.Map;

public class i {
    private String screenName;

    /** setScreenName */
    public void a(String screenName) {
        this.screenName = screenName;
    }

    /** send */
    public void a(Map<String, String> hit) {
        Log.i("Analytics", "screen=" + screenName + " " + hit);
    }
}
