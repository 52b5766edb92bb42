// Stand-in for com.google.android.gms.common.api.c, the (obfuscated) GoogleApiClient of Google Play
// services, for the local Drive replacement: there is no sign-in; connect answers at once,
// onConnected when the Drive API was added and its local folder can be made, else
// onConnectionFailed.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class c {

    /** ConnectionCallbacks: a(int) onConnectionSuspended, a(Bundle) onConnected. */
    public interface b_2 {
        void a(int cause);

        void a(Bundle connectionHint);
    }

    /** OnConnectionFailedListener */
    public interface c_2 {
        void a(ConnectionResult result);
    }

    /** Builder */
    public static class a_2 {
        private final Context context;
        private final Set<String> apis = new HashSet<String>();
        private final List<b_2> connectionCallbacks = new ArrayList<b_2>();
        private final List<c_2> failedListeners = new ArrayList<c_2>();

        public a_2(Context context) {
            this.context = context;
        }

        /** addApi / addScope */
        public a_2 a(String apiOrScope) {
            apis.add(apiOrScope);
            return this;
        }

        /** addConnectionCallbacks */
        public a_2 a(b_2 listener) {
            connectionCallbacks.add(listener);
            return this;
        }

        /** addOnConnectionFailedListener */
        public a_2 a(c_2 listener) {
            failedListeners.add(listener);
            return this;
        }

        /** build */
        public c b() {
            return new c(this);
        }
    }

    private final Context context;
    private final Set<String> apis;
    private final List<b_2> connectionCallbacks;
    private final List<c_2> failedListeners;
    private boolean connected;

    private c(a_2 builder) {
        context = builder.context.getApplicationContext();
        apis = new HashSet<String>(builder.apis);
        connectionCallbacks = new ArrayList<b_2>(builder.connectionCallbacks);
        failedListeners = new ArrayList<c_2>(builder.failedListeners);
    }

    /** The context whose own storage holds the local Drive (plumbing of this stand-in). */
    public Context getContext() {
        return context;
    }

    /** connect */
    public void e() {
        ConnectionResult failure = null;
        if (!apis.contains(com.google.android.gms.drive.a_2.f)) {
            failure = new ConnectionResult(ConnectionResult.API_UNAVAILABLE, null);
        } else {
            java.io.File root = com.google.android.gms.drive.LocalDrive.root(this);
            if (!root.isDirectory() && !root.mkdirs()) {
                failure = new ConnectionResult(ConnectionResult.INTERNAL_ERROR, null);
            }
        }
        connected = failure == null;
        if (connected) {
            for (b_2 listener : connectionCallbacks) listener.a((Bundle) null);
        } else {
            for (c_2 listener : failedListeners) listener.a(failure);
        }
    }

    /** disconnect */
    public void g() {
        connected = false;
    }

    /** isConnecting: a connect answers at once, so never */
    public boolean i() {
        return false;
    }

    /** isConnected */
    public boolean j() {
        return connected;
    }
}
