// Stand-in for com.google.android.gms.drive.DriveContents of Google Play services
// (local Drive replacement): the bytes of a file, read from it or written for a new one.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {
    final File file;
    final boolean isNew;
    private InputStream in;
    private OutputStream out;

    DriveContents(File file, boolean isNew) {
        this.file = file;
        this.isNew = isNew;
    }

    /** Closes the streams; new contents are thrown away. */
    public void discard(GoogleApiClient apiClient) {
        close();
        if (isNew) file.delete();
    }

    public InputStream getInputStream() {
        if (in == null) {
            try {
                in = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException("contents not readable: " + file, e);
            }
        }
        return in;
    }

    public OutputStream getOutputStream() {
        if (out == null) {
            try {
                out = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException("contents not writable: " + file, e);
            }
        }
        return out;
    }

    void close() {
        try {
            if (in != null) in.close();
            if (out != null) out.close();
        } catch (IOException ignored) {
        }
        in = null;
        out = null;
    }
}
