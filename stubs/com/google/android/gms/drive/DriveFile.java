// Stand-in for com.google.android.gms.drive.DriveFile of Google Play services (local Drive
// replacement).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;

public class DriveFile {
    public static final int MODE_READ_ONLY = 268435456;

    static class MetadataAnswer extends LocalDrive.Answer<Void> implements DriveResource.MetadataResult {
        MetadataAnswer(Status status) {
            super(status, null);
        }
    }

    private final DriveId id;

    DriveFile(DriveId id) {
        this.id = id;
    }

    /** Only MODE_READ_ONLY is served; the progress listener is not called. */
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient apiClient, int mode, Object progressListener) {
        File file = LocalDrive.resolve(LocalDrive.root(apiClient), id);
        Status status;
        // Drive serves its write modes too; here any mode other than read-only ends in
        // DEVELOPER_ERROR.
        if (mode != MODE_READ_ONLY) {
            status = LocalDrive.error(Status.DEVELOPER_ERROR, "mode not served: " + mode);
        } else if (file == null || !file.isFile()) {
            status = LocalDrive.error(Status.DRIVE_RESOURCE_NOT_AVAILABLE, "no file " + id);
        } else {
            return new PendingResult<DriveApi.DriveContentsResult>(
                    new DriveApi.ContentsAnswer(LocalDrive.ok(), new DriveContents(file, false)));
        }
        return new PendingResult<DriveApi.DriveContentsResult>(new DriveApi.ContentsAnswer(status, null));
    }

    /**
     * Unlike Drive, the answer carries no metadata value, only a status saying whether the file
     * exists.
     */
    public PendingResult<DriveResource.MetadataResult> getMetadata(GoogleApiClient apiClient) {
        File file = LocalDrive.resolve(LocalDrive.root(apiClient), id);
        return new PendingResult<DriveResource.MetadataResult>(new MetadataAnswer(file != null && file.isFile() ? LocalDrive.ok()
                : LocalDrive.error(Status.DRIVE_RESOURCE_NOT_AVAILABLE, "no file " + id)));
    }

    @Override
    public String toString() {
        return "DriveFile " + id;
    }
}
