// Stand-in for com.google.android.gms.drive.DriveFolder of Google Play services (local
// Drive replacement): a folder below the local Drive folder.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DriveFolder {

    public interface DriveFileResult extends Result {
        DriveFile getDriveFile();
    }

    public interface DriveFolderResult extends Result {
        DriveFolder getDriveFolder();
    }

    static class FileAnswer extends LocalDrive.Answer<DriveFile> implements DriveFileResult {
        FileAnswer(Status status, DriveFile value) {
            super(status, value);
        }

        public DriveFile getDriveFile() {
            return value;
        }
    }

    static class FolderAnswer extends LocalDrive.Answer<DriveFolder> implements DriveFolderResult {
        FolderAnswer(Status status, DriveFolder value) {
            super(status, value);
        }

        public DriveFolder getDriveFolder() {
            return value;
        }
    }

    static class ListAnswer extends LocalDrive.Answer<MetadataBuffer> implements DriveApi.MetadataBufferResult {
        ListAnswer(Status status, MetadataBuffer value) {
            super(status, value);
        }

        public MetadataBuffer getMetadataBuffer() {
            return value;
        }
    }

    private final DriveId id;

    DriveFolder(DriveId id) {
        this.id = id;
    }

    public DriveId getDriveId() {
        return id;
    }

    public PendingResult<DriveApi.MetadataBufferResult> listChildren(GoogleApiClient apiClient) {
        File root = LocalDrive.root(apiClient);
        File folder = LocalDrive.resolve(root, id);
        File[] children = folder != null ? folder.listFiles() : null;
        if (children == null) {
            return new PendingResult<DriveApi.MetadataBufferResult>(
                    new ListAnswer(LocalDrive.error(Status.DRIVE_RESOURCE_NOT_AVAILABLE, "no folder " + id), null));
        }
        Arrays.sort(children);
        List<Metadata> items = new ArrayList<Metadata>();
        for (File child : children) {
            items.add(new Metadata(LocalDrive.idOf(root, child), child.getName(), child.isDirectory()));
        }
        return new PendingResult<DriveApi.MetadataBufferResult>(new ListAnswer(LocalDrive.ok(), new MetadataBuffer(items)));
    }

    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient apiClient, MetadataChangeSet changeSet) {
        File root = LocalDrive.root(apiClient);
        File folder = LocalDrive.resolve(root, id);
        File created = folder != null && folder.isDirectory() ? LocalDrive.child(folder, changeSet.title) : null;
        // Unlike Drive, where titles may repeat and each call makes a new folder, an existing
        // directory with the same title is reused and answered as the created folder.
        if (created == null || !(created.isDirectory() || created.mkdir())) {
            return new PendingResult<DriveFolderResult>(new FolderAnswer(
                    LocalDrive.error(Status.INTERNAL_ERROR, "cannot create folder " + changeSet.title + " in " + id), null));
        }
        return new PendingResult<DriveFolderResult>(new FolderAnswer(LocalDrive.ok(), new DriveFolder(LocalDrive.idOf(root, created))));
    }

    /** The new contents become the file titled as the change set says. */
    public PendingResult<DriveFileResult> createFile(GoogleApiClient apiClient, MetadataChangeSet changeSet,
            DriveContents contents) {
        File root = LocalDrive.root(apiClient);
        File folder = LocalDrive.resolve(root, id);
        File target = folder != null && folder.isDirectory() ? LocalDrive.child(folder, changeSet.title) : null;
        if (target == null || contents == null || !contents.isNew || target.isDirectory()
                || LocalDrive.FOLDER_MIME_TYPE.equals(changeSet.mimeType)) {
            return new PendingResult<DriveFileResult>(new FileAnswer(
                    LocalDrive.error(Status.INTERNAL_ERROR, "cannot create file " + changeSet.title + " in " + id), null));
        }
        contents.close();
        // Unlike Drive, where a second file with the same title sits beside the first, a file
        // already holding this title is replaced, by the rename or else by the copy.
        if (!contents.file.renameTo(target)) {
            try {
                copy(contents.file, target);
            } catch (IOException ex) {
                return new PendingResult<DriveFileResult>(new FileAnswer(LocalDrive.error(Status.INTERNAL_ERROR, ex.getMessage()), null));
            } finally {
                contents.file.delete();
            }
        }
        return new PendingResult<DriveFileResult>(new FileAnswer(LocalDrive.ok(), new DriveFile(LocalDrive.idOf(root, target))));
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    @Override
    public String toString() {
        return "DriveFolder " + id;
    }
}
