// Stand-in for com.google.android.gms.drive.DriveApi of Google Play services (local Drive
// replacement).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.IOException;

public class DriveApi {

    public interface DriveContentsResult extends Result {
        DriveContents getDriveContents();
    }

    public interface MetadataBufferResult extends Result {
        MetadataBuffer getMetadataBuffer();
    }

    static class ContentsAnswer extends LocalDrive.Answer<DriveContents> implements DriveContentsResult {
        ContentsAnswer(Status status, DriveContents value) {
            super(status, value);
        }

        public DriveContents getDriveContents() {
            return value;
        }
    }

    DriveApi() {
    }

    public OpenFileActivityBuilder newOpenFileActivityBuilder() {
        return new OpenFileActivityBuilder();
    }

    /** New contents, written to a file of the cache until a file is created with them. */
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient apiClient) {
        // Unlike Drive, new contents live in a temp file of the app cache until createFile moves
        // them or discard deletes them.
        try {
            File dir = new File(apiClient.getContext().getCacheDir(), "drive_contents");
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
            File tmp = File.createTempFile("contents", ".tmp", dir);
            return new PendingResult<DriveContentsResult>(new ContentsAnswer(LocalDrive.ok(), new DriveContents(tmp, true)));
        } catch (IOException e) {
            return new PendingResult<DriveContentsResult>(new ContentsAnswer(LocalDrive.error(Status.INTERNAL_ERROR, e.getMessage()), null));
        }
    }

    public DriveFile getFile(GoogleApiClient apiClient, DriveId id) {
        return new DriveFile(id);
    }

    public DriveFolder getRootFolder(GoogleApiClient apiClient) {
        // The root here is the local Drive folder itself, named by the empty id.
        return new DriveFolder(new DriveId(""));
    }

    public DriveFolder getFolder(GoogleApiClient apiClient, DriveId id) {
        return new DriveFolder(id);
    }
}
