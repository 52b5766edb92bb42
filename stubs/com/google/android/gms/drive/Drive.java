// Stand-in for com.google.android.gms.drive.Drive, the Drive entry point of Google Play services
// (local Drive replacement): the API, its scopes and the DriveApi.
package com.google.android.gms.drive;

public final class Drive {
    public static final String API = "drive";
    public static final String SCOPE_FILE = "https://www.googleapis.com/auth/drive.file";
    public static final String SCOPE_APPFOLDER = "https://www.googleapis.com/auth/drive.appdata";
    public static final DriveApi DriveApi = new DriveApi();

    private Drive() {
    }
}
