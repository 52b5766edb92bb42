// Stand-in for com.google.android.gms.drive.Metadata of Google Play services (local Drive
// replacement): a file or folder of a listing.
package com.google.android.gms.drive;

public class Metadata {
    private final DriveId id;
    private final String title;
    private final boolean folder;

    Metadata(DriveId id, String title, boolean folder) {
        this.id = id;
        this.title = title;
        this.folder = folder;
    }

    public DriveId getDriveId() {
        return id;
    }

    /** Null for a folder or a title without one. */
    public String getFileExtension() {
        int dot = title.lastIndexOf('.');
        return folder || dot < 0 ? null : title.substring(dot + 1);
    }

    public String getTitle() {
        return title;
    }

    public boolean isFolder() {
        return folder;
    }
}
