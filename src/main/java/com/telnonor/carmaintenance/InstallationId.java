package com.telnonor.carmaintenance;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.util.Date;

/**
 * This class provides a single method {@link #getInstallationId(Context)} to
 * get an installation id:
 * <ol>
 * <li>If the installation ID already exists in app's storage return the ID</li>
 * <li>Otherwise generate a new random installation ID, store it in app's storage
 * and save the installation date</li>
 * </ol>
 */
public class InstallationId {

    private static String cachedId = null;
    public static Date installDate = null;

    /**
     * @param context
     * @return the installation id
     */
    public static synchronized String getInstallationId(Context context) {
        // The file is read once per process. Synchronization keeps concurrent first calls from
        // both creating the file.
        if (cachedId == null) {
            File installation = new File(context.getFilesDir(), "INSTALLATION");
            try {
                if (!installation.exists()) {
                    // installDate is set only by writeIdFile, so it is non-null only in the
                    // process that created the file.
                    writeIdFile(installation);
                    MaintenanceUtils.putLongPref(context, "INSTALLATION_DATE", installDate.getTime());
                }
                cachedId = readIdFile(installation);
            } catch (Exception e) {
                // Any I/O failure is rethrown unchecked to the caller.
                throw new RuntimeException(e);
            }
        }

        return cachedId;
    }

    /**
     * Reads an id from the given file
     */
    private static String readIdFile(File installation)
            throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes;
        try {
            bytes = new byte[(int) f.length()];
            f.readFully(bytes);
        } finally {
            f.close();
        }

        return  new String(bytes);
    }

    /**
     * Writes a new id to the given file and records the installation date
     */
    private static void writeIdFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        // The id is a random value from 0 to 999999 plus the current millis. Example: 1234 +
        // 1000000000000 is written as "1000000001234".
        BigDecimal id = new BigDecimal(Math.floor(Math.random() * 1000000) + new Date().getTime());
        try {
            out.write(id.toString().getBytes());
        } finally {
            out.close();
        }

        installDate = new Date();
    }
}
