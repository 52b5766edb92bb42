// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads): the request of a banner;
// a request naming test devices gets the "Test Ad" placeholder.
package com.google.android.gms.ads;

import java.util.HashSet;
import java.util.Set;

public final class AdRequest {
    final Set<String> testDevices;

    private AdRequest(Builder builder) {
        testDevices = new HashSet<String>(builder.testDevices);
    }

    public static final class Builder {
        private final Set<String> testDevices = new HashSet<String>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
