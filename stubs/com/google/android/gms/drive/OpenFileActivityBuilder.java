// Stand-in for the OpenFileActivityBuilder of the Drive API (local Drive replacement): builds the
// IntentSender of the picker, DrivePickerActivity, which answers the chosen item's DriveId in the
// extra "response_drive_id".
package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

public class OpenFileActivityBuilder {
    private String[] mimeTypes = new String[0];

    OpenFileActivityBuilder() {
    }

    public OpenFileActivityBuilder setMimeType(String[] mimeTypes) {
        this.mimeTypes = mimeTypes;
        return this;
    }

    public IntentSender build(GoogleApiClient apiClient) {
        if (!apiClient.isConnected()) {
            throw new IllegalStateException("Client must be connected");
        }
        Context context = apiClient.getContext();
        Intent intent = new Intent(context, DrivePickerActivity.class)
                .putExtra(DrivePickerActivity.EXTRA_MIME_TYPES, mimeTypes);
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE).getIntentSender();
    }
}
