// Stand-in for com.google.android.gms.drive.g, the (obfuscated) DriveResource of Google Play services
// (local Drive replacement): only its MetadataResult is used.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Result;

public interface g {

    /** MetadataResult */
    interface a_2 extends Result {
    }
}
