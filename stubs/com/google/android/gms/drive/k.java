// Stand-in for com.google.android.gms.drive.k, the (obfuscated) MetadataChangeSet of Google Play
// services (local Drive replacement): the title of a new file or folder. The local Drive keeps no
// MIME types: a folder is a folder of the disk.
package com.google.android.gms.drive;

public class k {
    final String title;
    final String mimeType;

    private k(a_2 builder) {
        title = builder.title;
        mimeType = builder.mimeType;
    }

    /** Builder */
    public static class a_2 {
        private String title;
        private String mimeType;

        /** setTitle */
        public a_2 b(String title) {
            this.title = title;
            return this;
        }

        /** setMimeType */
        public a_2 a(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        /** build */
        public k a() {
            return new k(this);
        }
    }
}
