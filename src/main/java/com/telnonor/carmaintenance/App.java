package com.telnonor.carmaintenance;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.a.i;

public class App extends Application {
    private static App instance;
    private i tracker;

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

    public static Context getContext() {
        return instance;
    }

    public synchronized i getTracker() {
        if (tracker == null) {
            tracker = new i();
        }
        return tracker;
    }
}
