package com.telnonor.carmaintenance;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Base of the Drive backup and restore tasks: each runs with the folder (or Drive id) it is
 * given and answers whether it succeeded.
 */
public abstract class BaseDriveTask extends AsyncTask<String, Void, Boolean> {
    protected final Context context;

    public BaseDriveTask(Context context) {
        this.context = context;
    }
}
