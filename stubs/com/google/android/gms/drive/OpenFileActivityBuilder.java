// Stand-in for the OpenFileActivityBuilder of the Drive API (local Drive replacement): builds the
// IntentSender of the picker, DrivePickerActivity, which answers the chosen item's DriveId in the
// extra "response_drive_id".
package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

public class OpenFileActivityBuilder {
    private String[] mimeTypes = new String[0];

    OpenFileActivityBuilder() {
    }

    /** setMimeType */
    public OpenFileActivityBuilder a(String[] mimeTypes) {
        this.mimeTypes = mimeTypes;
        return this;
    }

    /** build */
    public IntentSender a(com.google.android.gms.common.api.c apiClient) {
        if (!apiClient.j()) {
            throw new IllegalStateException("Client must be connected");
        }
        Context context = apiClient.getContext();
        Intent intent = new Intent(context, DrivePickerActivity.class)
                .putExtra(DrivePickerActivity.EXTRA_MIME_TYPES, mimeTypes);
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE).getIntentSender();
    }
}
