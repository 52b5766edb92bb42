// Stand-in for com.google.android.gms.drive.i, the (obfuscated) Metadata of Google Play services
// (local Drive replacement): a file or folder of a listing.
package com.google.android.gms.drive;

public class i {
    private final DriveId id;
    private final String title;
    private final boolean folder;

    i(DriveId id, String title, boolean folder) {
        this.id = id;
        this.title = title;
        this.folder = folder;
    }

    /** getDriveId */
    public DriveId a() {
        return id;
    }

    /** getFileExtension: null for a folder or a title without one */
    public String b() {
        int dot = title.lastIndexOf('.');
        return folder || dot < 0 ? null : title.substring(dot + 1);
    }

    /** getTitle */
    public String d() {
        return title;
    }

    /** isFolder */
    public boolean e() {
        return folder;
    }
}
