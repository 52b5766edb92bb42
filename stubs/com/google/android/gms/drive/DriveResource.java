// Stand-in for com.google.android.gms.drive.DriveResource of Google Play services (local Drive
// replacement): only its MetadataResult is used.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Result;

public interface DriveResource {

    interface MetadataResult extends Result {
    }
}
