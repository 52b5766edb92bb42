// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK set-up): there is no
// ad service; it keeps the application id it was given.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    static String applicationId;

    public static void initialize(Context context, String appId) {
        applicationId = appId;
    }
}
