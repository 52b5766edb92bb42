// Stand-in for com.google.android.gms.drive.DriveId (local Drive replacement): the path of a file or
// folder below the local Drive folder.
package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds a path below the local Drive folder; encodeToString gives "DriveId:" plus that plain path,
 * unlike Play services, whose encoded ids are opaque.
 */
public class DriveId implements Parcelable {
    private static final String PREFIX = "DriveId:";

    final String path;

    DriveId(String path) {
        this.path = path;
    }

    public String encodeToString() {
        return PREFIX + path;
    }

    public static DriveId decodeFromString(String encoded) {
        if (encoded == null || !encoded.startsWith(PREFIX)) {
            throw new IllegalArgumentException("Invalid DriveId: " + encoded);
        }
        return new DriveId(encoded.substring(PREFIX.length()));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DriveId && ((DriveId) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return encodeToString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(path);
    }

    public static final Parcelable.Creator<DriveId> CREATOR = new Parcelable.Creator<DriveId>() {
        public DriveId createFromParcel(Parcel in) {
            return new DriveId(in.readString());
        }

        public DriveId[] newArray(int size) {
            return new DriveId[size];
        }
    };
}
