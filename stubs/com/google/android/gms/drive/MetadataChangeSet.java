// Stand-in for com.google.android.gms.drive.MetadataChangeSet of Google Play services (local Drive
// replacement): the title of a new file or folder. The local Drive keeps no MIME types: a folder
// is a folder of the disk.
package com.google.android.gms.drive;

public class MetadataChangeSet {
    final String title;
    final String mimeType;

    private MetadataChangeSet(Builder builder) {
        title = builder.title;
        mimeType = builder.mimeType;
    }

    public static class Builder {
        private String title;
        private String mimeType;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(this);
        }
    }
}
