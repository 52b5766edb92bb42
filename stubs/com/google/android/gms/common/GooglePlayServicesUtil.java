// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil: the dialog telling that a
// connect failed.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class GooglePlayServicesUtil {

    /**
     * requestCode is ignored here; Play services' dialog can lead the user to fix the error.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Drive is not available (error " + errorCode + ")")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
