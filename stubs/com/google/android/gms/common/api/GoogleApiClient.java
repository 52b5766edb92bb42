// Stand-in for com.google.android.gms.common.api.GoogleApiClient of Google Play services, for the
// local Drive replacement: there is no sign-in; connect answers at once, onConnected when the
// Drive API was added and its local folder can be made, else onConnectionFailed.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnectionSuspended(int cause);

        void onConnected(Bundle connectionHint);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final Set<String> apis = new HashSet<String>();
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(String api) {
            apis.add(api);
            return this;
        }

        /**
         * Unlike Play services, a scope asks for no consent here; it only joins the set of API
         * names.
         */
        public Builder addScope(String scope) {
            apis.add(scope);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            connectionCallbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final Set<String> apis;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        context = builder.context.getApplicationContext();
        apis = new HashSet<String>(builder.apis);
        connectionCallbacks = new ArrayList<ConnectionCallbacks>(builder.connectionCallbacks);
        failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
    }

    /** The context whose own storage holds the local Drive (plumbing of this stand-in). */
    public Context getContext() {
        return context;
    }

    /**
     * Unlike Play services, which connects asynchronously, every listener here runs before connect
     * returns, on the calling thread.
     */
    public void connect() {
        ConnectionResult failure = null;
        if (!apis.contains(com.google.android.gms.drive.Drive.API)) {
            failure = new ConnectionResult(ConnectionResult.API_UNAVAILABLE, null);
        } else {
            java.io.File root = com.google.android.gms.drive.LocalDrive.root(this);
            if (!root.isDirectory() && !root.mkdirs()) {
                failure = new ConnectionResult(ConnectionResult.INTERNAL_ERROR, null);
            }
        }
        connected = failure == null;
        if (connected) {
            for (ConnectionCallbacks listener : connectionCallbacks) listener.onConnected(null);
        } else {
            for (OnConnectionFailedListener listener : failedListeners) listener.onConnectionFailed(failure);
        }
    }

    public void disconnect() {
        connected = false;
    }

    /** A connect answers at once, so never. */
    public boolean isConnecting() {
        return false;
    }

    public boolean isConnected() {
        return connected;
    }
}
