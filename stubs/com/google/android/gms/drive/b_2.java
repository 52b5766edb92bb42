// Stand-in for com.google.android.gms.drive.b_2, the (obfuscated) DriveApi of Google Play services
// (local Drive replacement).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.IOException;

public class b_2 {

    /** DriveContentsResult: b() getDriveContents */
    public interface a_2 extends Result {
        com.google.android.gms.drive.c b();
    }

    /** MetadataBufferResult: b() getMetadataBuffer */
    public interface b_3 extends Result {
        j b();
    }

    static class ContentsAnswer extends LocalDrive.Answer<com.google.android.gms.drive.c> implements a_2 {
        ContentsAnswer(Status status, com.google.android.gms.drive.c value) {
            super(status, value);
        }

        public com.google.android.gms.drive.c b() {
            return value;
        }
    }

    b_2() {
    }

    /** newOpenFileActivityBuilder */
    public OpenFileActivityBuilder a() {
        return new OpenFileActivityBuilder();
    }

    /** newDriveContents: new contents, written to a file of the cache until a file is created with them */
    public PendingResult<a_2> a(com.google.android.gms.common.api.c apiClient) {
        try {
            File dir = new File(apiClient.getContext().getCacheDir(), "drive_contents");
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
            File tmp = File.createTempFile("contents", ".tmp", dir);
            return new PendingResult<a_2>(new ContentsAnswer(LocalDrive.ok(), new com.google.android.gms.drive.c(tmp, true)));
        } catch (IOException e) {
            return new PendingResult<a_2>(new ContentsAnswer(LocalDrive.error(Status.INTERNAL_ERROR, e.getMessage()), null));
        }
    }

    /** getFile */
    public d a(com.google.android.gms.common.api.c apiClient, DriveId id) {
        return new d(id);
    }

    /** getRootFolder */
    public e b(com.google.android.gms.common.api.c apiClient) {
        return new e(new DriveId(""));
    }

    /** getFolder */
    public e b(com.google.android.gms.common.api.c apiClient, DriveId id) {
        return new e(id);
    }
}
