// Stand-in for com.google.android.gms.drive.d, the (obfuscated) DriveFile of Google Play services
// (local Drive replacement).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;

public class d {
    public static final int MODE_READ_ONLY = 268435456;

    static class MetadataAnswer extends LocalDrive.Answer<Void> implements g.a_2 {
        MetadataAnswer(Status status) {
            super(status, null);
        }
    }

    private final DriveId id;

    d(DriveId id) {
        this.id = id;
    }

    /** open: only MODE_READ_ONLY is served; the progress listener is not called */
    public PendingResult<b_2.a_2> a(com.google.android.gms.common.api.c apiClient, int mode, Object progressListener) {
        File file = LocalDrive.resolve(LocalDrive.root(apiClient), id);
        Status status;
        if (mode != MODE_READ_ONLY) {
            status = LocalDrive.error(Status.DEVELOPER_ERROR, "mode not served: " + mode);
        } else if (file == null || !file.isFile()) {
            status = LocalDrive.error(Status.DRIVE_RESOURCE_NOT_AVAILABLE, "no file " + id);
        } else {
            return new PendingResult<b_2.a_2>(new b_2.ContentsAnswer(LocalDrive.ok(), new c(file, false)));
        }
        return new PendingResult<b_2.a_2>(new b_2.ContentsAnswer(status, null));
    }

    /** getMetadata */
    public PendingResult<g.a_2> b(com.google.android.gms.common.api.c apiClient) {
        File file = LocalDrive.resolve(LocalDrive.root(apiClient), id);
        return new PendingResult<g.a_2>(new MetadataAnswer(file != null && file.isFile() ? LocalDrive.ok()
                : LocalDrive.error(Status.DRIVE_RESOURCE_NOT_AVAILABLE, "no file " + id)));
    }

    @Override
    public String toString() {
        return "DriveFile " + id;
    }
}
