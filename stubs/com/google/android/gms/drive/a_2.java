// Stand-in for com.google.android.gms.drive.a_2, the (obfuscated) Drive entry point of Google Play
// services (local Drive replacement): the API, its scopes and the DriveApi h.
package com.google.android.gms.drive;

public final class a_2 {
    /** API */
    public static final String f = "drive";
    /** SCOPE_FILE */
    public static final String b = "https://www.googleapis.com/auth/drive.file";
    /** SCOPE_APPFOLDER */
    public static final String c = "https://www.googleapis.com/auth/drive.appdata";
    /** DriveApi */
    public static final b_2 h = new b_2();

    private a_2() {
    }
}
