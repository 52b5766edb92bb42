// Part of the local Drive replacement (com.google.android.gms.drive stand-in): folders and files
// are kept under a fixed folder of the app's own storage, <files dir>/drive; a DriveId is the
// path below it.
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.IOException;

public final class LocalDrive {
    static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";

    private LocalDrive() {
    }

    public static File root(Context context) {
        return new File(context.getFilesDir(), "drive");
    }

    public static File root(GoogleApiClient apiClient) {
        return root(apiClient.getContext());
    }

    /** The local file of a DriveId, or null when it would lie outside the Drive folder. */
    static File resolve(File root, DriveId id) {
        return inside(root, id.path.isEmpty() ? root : new File(root, id.path));
    }

    /** The child named title in folder, or null when the title names no plain child. */
    static File child(File folder, String title) {
        if (title == null || title.isEmpty()) return null;
        File f = new File(folder, title);
        return f.getParentFile().equals(folder) ? f : null;
    }

    static DriveId idOf(File root, File file) {
        String rootPath = root.getAbsolutePath();
        String path = file.getAbsolutePath();
        return new DriveId(path.length() > rootPath.length() ? path.substring(rootPath.length() + 1) : "");
    }

    static Status ok() {
        return new Status(Status.SUCCESS, null);
    }

    static Status error(int code, String message) {
        return new Status(code, message);
    }

    private static File inside(File root, File file) {
        try {
            String base = root.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(base) || path.startsWith(base + File.separator) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** A result that carries only its status and a value. */
    static class Answer<T> implements Result {
        final Status status;
        final T value;

        Answer(Status status, T value) {
            this.status = status;
            this.value = value;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }
}
