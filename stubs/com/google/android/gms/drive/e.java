// Stand-in for com.google.android.gms.drive.e, the (obfuscated) DriveFolder of Google Play services
// (local Drive replacement): a folder below the local Drive folder.
package com.google.android.gms.drive;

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

public class e {

    /** DriveFileResult: a() getDriveFile */
    public interface a_2 extends Result {
        d a();
    }

    /** DriveFolderResult: a() getDriveFolder */
    public interface b_2 extends Result {
        e a();
    }

    static class FileAnswer extends LocalDrive.Answer<d> implements a_2 {
        FileAnswer(Status status, d value) {
            super(status, value);
        }

        public d a() {
            return value;
        }
    }

    static class FolderAnswer extends LocalDrive.Answer<e> implements b_2 {
        FolderAnswer(Status status, e value) {
            super(status, value);
        }

        public e a() {
            return value;
        }
    }

    static class ListAnswer extends LocalDrive.Answer<j> implements com.google.android.gms.drive.b_2.b_3 {
        ListAnswer(Status status, j value) {
            super(status, value);
        }

        public j b() {
            return value;
        }
    }

    private final DriveId id;

    e(DriveId id) {
        this.id = id;
    }

    /** getDriveId */
    public DriveId a() {
        return id;
    }

    /** listChildren */
    public PendingResult<com.google.android.gms.drive.b_2.b_3> a(com.google.android.gms.common.api.c apiClient) {
        File root = LocalDrive.root(apiClient);
        File folder = LocalDrive.resolve(root, id);
        File[] children = folder != null ? folder.listFiles() : null;
        if (children == null) {
            return new PendingResult<com.google.android.gms.drive.b_2.b_3>(
                    new ListAnswer(LocalDrive.error(Status.DRIVE_RESOURCE_NOT_AVAILABLE, "no folder " + id), null));
        }
        Arrays.sort(children);
        List<i> items = new ArrayList<i>();
        for (File child : children) {
            items.add(new i(LocalDrive.idOf(root, child), child.getName(), child.isDirectory()));
        }
        return new PendingResult<com.google.android.gms.drive.b_2.b_3>(new ListAnswer(LocalDrive.ok(), new j(items)));
    }

    /** createFolder */
    public PendingResult<b_2> a(com.google.android.gms.common.api.c apiClient, k changeSet) {
        File root = LocalDrive.root(apiClient);
        File folder = LocalDrive.resolve(root, id);
        File created = folder != null && folder.isDirectory() ? LocalDrive.child(folder, changeSet.title) : null;
        if (created == null || !(created.isDirectory() || created.mkdir())) {
            return new PendingResult<b_2>(new FolderAnswer(
                    LocalDrive.error(Status.INTERNAL_ERROR, "cannot create folder " + changeSet.title + " in " + id), null));
        }
        return new PendingResult<b_2>(new FolderAnswer(LocalDrive.ok(), new e(LocalDrive.idOf(root, created))));
    }

    /** createFile: the new contents become the file titled as the change set says */
    public PendingResult<a_2> a(com.google.android.gms.common.api.c apiClient, k changeSet, c contents) {
        File root = LocalDrive.root(apiClient);
        File folder = LocalDrive.resolve(root, id);
        File target = folder != null && folder.isDirectory() ? LocalDrive.child(folder, changeSet.title) : null;
        if (target == null || contents == null || !contents.isNew || target.isDirectory()
                || LocalDrive.FOLDER_MIME_TYPE.equals(changeSet.mimeType)) {
            return new PendingResult<a_2>(new FileAnswer(
                    LocalDrive.error(Status.INTERNAL_ERROR, "cannot create file " + changeSet.title + " in " + id), null));
        }
        contents.close();
        if (!contents.file.renameTo(target)) {
            try {
                copy(contents.file, target);
            } catch (IOException ex) {
                return new PendingResult<a_2>(new FileAnswer(LocalDrive.error(Status.INTERNAL_ERROR, ex.getMessage()), null));
            } finally {
                contents.file.delete();
            }
        }
        return new PendingResult<a_2>(new FileAnswer(LocalDrive.ok(), new d(LocalDrive.idOf(root, target))));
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
