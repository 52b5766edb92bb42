/*
 * Keeps the running Application in a static field when onCreate runs, so getInstance and
 * getAppContext return null before that and the same object after. getTracker creates one Tracker
 * on its first call and reuses it; it is synchronized so that two threads calling it together
 * cannot create two Trackers.
 */
package com.telnonor.carmaintenance;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.Tracker;

public class App extends Application {
    private static App instance;
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
