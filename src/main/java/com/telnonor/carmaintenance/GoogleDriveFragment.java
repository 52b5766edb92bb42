/*
 * Backs up the app's database, exported preferences and JPEG images to Google Drive, or restores
 * them from a Drive folder the user picks, logging each step to an on-screen list. The fragment
 * builds a GoogleApiClient in onCreateView and connects it in onResume. onConnected reports state
 * 0, which either asks to start a backup or enables the folder picker. Backup and restore run as
 * tasks whose doInBackground blocks on Drive calls with await and posts log lines and progress
 * back through a main-looper Handler. The is_backup argument picks the mode; request code 21
 * returns the picked folder and 1003 ends a connection-error resolution.
 */
package com.telnonor.carmaintenance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.telnonor.navigation.GenFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GoogleDriveFragment extends GenFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    public static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Drive folders titled CarMaintenance found at the Drive root by the last backup search. The
     * list is static, so every instance shares it, and it is cleared at the start of each search;
     * only its first entry is used.
     */
    static List<Pair<DriveId,String>> appRootEntries = new ArrayList<>();

    /**
     * Log labels indexed by connection state: 0 connected, 1 disconnected, 2 error. onStateChanged
     * looks its argument up here, so a state outside 0..2 throws.
     */
    public static final int[] STATE_LABELS = new int[] {
            R.string.state_connected,
            R.string.state_disconnected,
            R.string.state_error
    };

    Button pickFolderButton;
    /**
     * Set from the is_backup argument in onCreateView; it picks which flow starts once the client
     * connects.
     */
    boolean isBackup;
    /**
     * Local directory handed to BackupTask; the timestamped backup subfolder is made inside it.
     */
    String folderName;
    /**
     * Written only by folderCreatedCallback when a folder creation succeeds.
     */
    DriveId folderId;
    /**
     * Drive id of the CarMaintenance folder that holds the backup subfolders; BackupTask finds or
     * creates it, and it is reset to null whenever the view is built.
     */
    DriveId appRootId;

    GoogleApiClient apiClient;
    ProgressBar progressBar;

    /**
     * Lines shown in the listActions ListView. The adapter reads this list directly, so each
     * append must be followed by notifyDataSetChanged on the main thread.
     */
    ArrayList<String> actionLog;
    ArrayAdapter<String> actionAdapter;
    volatile int connectState;

    Tracker tracker;

    public GoogleDriveFragment() {
        connectState = 0;
        appRootId = null;
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * A successful connection always maps to state 0, which opens the backup prompt or enables the
     * restore picker.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        onStateChanged(0);
    }

    private boolean resolvingError = false;

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // The message is built before the guard, so every failure is logged, even while a
        // resolution is already pending.
        addLine(String.format("%s %s", getActivity().getResources().getString(R.string.googleapi_connection_failed),
                                       result != null ? result.toString(): "null Connection"));
        // resolvingError keeps a repeated failure callback from opening another dialog or
        // resolution while one is pending; onActivityResult clears it when request 1003 returns.
        if (!resolvingError) {
            if (!result.hasResolution()) {
                // With no resolution on offer, Play services shows its own error dialog for the
                // error code.
                GooglePlayServicesUtil
                        .getErrorDialog(result.getErrorCode(), getActivity(), 0).show();
                resolvingError = true;
            }
            try {
                resolvingError = result.hasResolution(); // only a started resolution answers (1003) and clears it
                result.startResolutionForResult(getActivity(), 1003);
            } catch (IntentSender.SendIntentException e) {
                // If the resolution intent can't be sent, the client just retries the connection.
                apiClient.connect();
            }
            // State 1 only logs the disconnected label; onStateChanged takes no other action for
            // it.
            onStateChanged(1);
        }
    }

    public void log(String value) {
        addLine(value);
    }

    /**
     * Logs the label for the given state, then acts only on 0. The parameter hides the
     * connectState field, which this method does not update.
     */
    void onStateChanged(final int connectState) {
        appendResourceLine(STATE_LABELS[connectState]);
        if (connectState == 0) {
            if (this.isBackup) {
                // In backup mode a confirm dialog gates the upload: yes sends an analytics event
                // and starts BackupTask on folderName, no closes the fragment.
                MaintenanceUtils.showConfirmDialog(R.string.start_backup, new MaintenanceUtils.ConfirmListener() {
                    @Override
                    public void onConfirm(boolean value) {
                        if (value) {
                            tracker.send(
                                    new HitBuilders.EventBuilder().setCategory("GoogleDriveFragment")
                                            .setAction("click").setLabel("backup").build());
                            new BackupTask(getActivity()).execute(folderName);
                        } else {
                            GoogleDriveFragment.this.finish();
                        }
                    }
                }, getActivity());

            } else {
                // In restore mode the user must now choose the Drive folder; the button opens the
                // picker set up in onCreateView.
                logResource(R.string.select_folder);
                pickFolderButton.setEnabled(true);
            }
        }
    }
    /**
     * Appends raw text, moves the list selection to the new last row and refreshes the adapter. It
     * touches views, so the background tasks reach it through their Handler.
     */
    public void addLine(String value) {
        actionLog.add(value);
        ((ListView) findView(R.id.listActions)).setSelection(actionLog.size() - 1);
        actionAdapter.notifyDataSetChanged();
    }

    public void logResource(int resId) { appendResourceLine(resId); }

    /**
     * Same steps as addLine, but it resolves a string resource first, so it also needs the
     * fragment attached to an activity.
     */
    public void appendResourceLine(int resId) {
        actionLog.add(getActivity().getResources().getString(resId));
        ((ListView) findView(R.id.listActions)).setSelection(actionLog.size() - 1);
        actionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        // Request 21 carries the folder chosen in the Drive picker; 1003 ends the resolution begun
        // in onConnectionFailed.
        switch (requestCode) {
            case 21:
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns the chosen DriveId under this extra. It is encoded to a
                    // string because RestoreTask takes String parameters and decodes it back.
                    DriveId driveId = (DriveId) data.getParcelableExtra("response_drive_id");
                    tracker.send(
                            new HitBuilders.EventBuilder().setCategory("GoogleDrive")
                                    .setAction("click").setLabel("restore").build());
                    new RestoreTask(getActivity()).execute(driveId.encodeToString());
                }
                break;
            case 1003:
                // Cleared whatever the outcome, so a later failure can start a new resolution;
                // only RESULT_OK triggers a reconnect.
                resolvingError = false;
                if (resultCode == Activity.RESULT_OK) {
                    // The check keeps connect from being called on a client that is already
                    // connected or connecting.
                    if (!apiClient.isConnected() &&
                        !apiClient.isConnecting()) {
                        apiClient.connect();
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tag 4 for backup and 5 for restore, read from the same is_backup argument that
        // onCreateView uses.
        setTag(getArguments().getBoolean("is_backup") ? 4 : 5);
        tracker = ((App) getActivity().getApplication()).getTracker();
        tracker.setScreenName("GoogleDriveFragment");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_google_drive,
                container, false);

        // The log list and adapter are made before the first appendResourceLine below, which would
        // fail without them.
        this.actionLog = new ArrayList<>();
        actionAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, actionLog);
        ListView listView = (ListView)findView(R.id.listActions);
        // Always-scroll transcript mode, together with stacking from the bottom, keeps the newest
        // log line in view.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setStackFromBottom(true);

        // Assign the adapter to the ListView
        listView.setAdapter(actionAdapter);

        progressBar = (ProgressBar) findView(R.id.progressBar1);

        appendResourceLine(R.string.trying_connect);
        // Requests the file and app-folder scopes and routes both callback kinds to this fragment.
        // The client is only built here; onResume connects it.
        apiClient = new GoogleApiClient.Builder(getActivity())
            .addApi(Drive.API)
            .addScope(Drive.SCOPE_FILE)
            .addScope(Drive.SCOPE_APPFOLDER)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .build();

        appRootId = null;
        findView(R.id.google_drive_folder).setEnabled(false);
        isBackup = getArguments().getBoolean("is_backup");

        // Backup mode resets folderName before the task writes into it and hides the picker, since
        // the target folder is created on Drive.
        if (this.isBackup) {
            this.folderName = getArguments().getString("folder");
            MaintenanceUtils.resetDirectory(folderName);

            pickFolderButton = (Button) findView(R.id.btnPickGoogleFolder);
            pickFolderButton.setVisibility(View.GONE);
            getActivity().setTitle(R.string.google_drive_backup);

        } else {
            getActivity().setTitle(R.string.google_drive_restore);
            pickFolderButton = (Button) findView(R.id.btnPickGoogleFolder);
            pickFolderButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // The picker is limited to Drive folders; its result comes back under
                        // request 21.
                        IntentSender intentSender = Drive.DriveApi.newOpenFileActivityBuilder()
                                .setMimeType(new String[]{"application/vnd.google-apps.folder"}).build(getApiClient());
                        getActivity().startIntentSenderForResult(intentSender, 21, null, 0, 0, 0);
                    } catch (IntentSender.SendIntentException ex) {
                        appendResourceLine(R.string.exception_w_account);
                    } catch (Exception ex) {
                        appendResourceLine(R.string.exception_not_connected);
                    }
                }
            });
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // the client lives with the view that built it: a pause keeps a running backup connected
        if (apiClient != null) {
            apiClient.disconnect();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds a client the same way as onCreateView when none exists, so the connect below
        // always has one.
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addScope(Drive.SCOPE_APPFOLDER)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        if (!apiClient.isConnected() && !apiClient.isConnecting()) {
            apiClient.connect();
        }
    }

    //region callbacks
    final ResultCallback<DriveFolder.DriveFolderResult> folderCreatedCallback =
            new ResultCallback<DriveFolder.DriveFolderResult>() {
                // Logs the new folder's id and keeps it in folderId when creation succeeds; a
                // failed status only logs an error.
                @Override
                public void onResult(DriveFolder.DriveFolderResult result) {
                    if (!result.getStatus().isSuccess()) {
                        logResource(R.string.error_creating_folder);
                        return;
                    }
                    log(getActivity().getResources().getString(R.string.created_folder) + result.getDriveFolder().getDriveId());
                    folderId = result.getDriveFolder().getDriveId();
                }
            };

    //endregion

    //region ASyncTasks

    // BACKUP
    public class BackupTask extends BaseDriveTask {
        /**
         * Used for the toasts and to reach the main looper for handler.
         */
        Context context;
        /**
         * Handler on the main looper; every UI change made from doInBackground goes through it.
         */
        Handler handler;
        /**
         * Progress bar value, read and written only inside Runnables posted to handler, so only on
         * the main thread.
         */
        int progress = 0;

        public BackupTask(Context context) {
            super(context);
            this.context = context;
            this.handler = new Handler(context.getMainLooper());
        }

        /**
         * Runs off the main thread, which the blocking await calls need; params[0] is the local
         * base folder. It makes a timestamped local folder, copies the preferences and database
         * into it, finds or creates CarMaintenance at the Drive root, creates a subfolder named
         * like the local folder, uploads the .bak and .shpr files, then the images. A failed step
         * returns false, and onPostExecute then shows the error toast.
         */
        @Override
        protected Boolean doInBackground(String... params) {

            // Yields base//backups_<timestamp>//. File normalizes the repeated separators, so
            // getName later gives backups_<timestamp>.
            String backupFolderName = String.format("%s//backups_%s//", params[0], MaintenanceUtils.formatFileTimestamp(new Date()));
            MaintenanceUtils.ensureDirectory(backupFolderName);
            File backupFolder = new File(backupFolderName);
            // Checks that ensureDirectory left a directory; otherwise the backup stops before
            // anything is exported.
            if (!backupFolder.isDirectory()) {
                postResourceLine(R.string.original_not_found);
                return false;
            }

            // Both names end in .shpr and .bak so the upload filter below picks them up.
            MaintenanceUtils.exportPreferences(context, backupFolderName + "shared_pref.shpr");
            MaintenanceUtils.copyFile(DbUtils.getDatabasePath(), backupFolderName + "db.bak");

            // Iterate for the folder
            DriveApi.MetadataBufferResult rootChildren =
                    Drive.DriveApi.getRootFolder(getApiClient()).listChildren(getApiClient()).await();
            if (!rootChildren.getStatus().isSuccess()) {
                postResourceLine(R.string.root_problem);
                return false;
            }

            MetadataBuffer folderMdb = null;
            try {
                folderMdb = rootChildren.getMetadataBuffer();
                if (folderMdb != null) {
                    appRootEntries.clear();
                    // Every root folder titled CarMaintenance is collected, so the list can hold
                    // several when Drive has duplicates.
                    for (Metadata folder : folderMdb) {
                        if (folder != null && folder.isFolder()) {
                            // Search for the Main Folder CarMaintenance
                            if (folder.getTitle().equals("CarMaintenance")) {
                                appRootEntries.add(new Pair(folder.getDriveId(), folder.getTitle()));
                            }
                        }
                    }
                }
            } finally {
                // The buffer holds Drive data and is released even if iteration throws.
                if (folderMdb != null) folderMdb.release();
            }

            // Reuses the first match; with none, the folder is created at the root and its new id
            // is used.
            if (!appRootEntries.isEmpty()) {
                appRootId = appRootEntries.get(0).first;
                postResourceLine(R.string.app_root_found);

            } else {
                MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle("CarMaintenance").build();
                DriveFolder.DriveFolderResult folderResult =
                        Drive.DriveApi.getRootFolder(getApiClient()).createFolder(getApiClient(), changeSet).await();
                if (!folderResult.getStatus().isSuccess()) {
                    postResourceLine(R.string.error_app_root);
                    return false;
                }
                appRootId = folderResult.getDriveFolder().getDriveId();
            }

            DriveFolder folderToBackup = Drive.DriveApi.getFolder(getApiClient(), appRootId);
            MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle(backupFolder.getName()).build();
            DriveFolder.DriveFolderResult folderResult =
                    folderToBackup.createFolder(getApiClient(), changeSet).await();

            if (folderResult.getStatus().isSuccess()) {
                DriveFolder newFolder = folderResult.getDriveFolder();
                // Add files to backup
                FilenameFilter filter = new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        String lowercase = name.toLowerCase();
                        return lowercase.endsWith(".bak") || lowercase.endsWith(".shpr");
                    }
                };

                File[] files = backupFolder.listFiles(filter);
                // Splits the bar among the files plus one: with three files each step is 100 / 4 =
                // 25, so the bar ends at 75. Integer division makes the step 0 beyond 99 files.
                int maxStep = 100 / (files.length + 1);

                for (File backupFile: files) {
                    postLine(String.format(getActivity().getResources().getString(R.string.copy_file), backupFile.getName()));
                    // Each upload needs a fresh DriveContents; its output stream receives the
                    // whole local file before createFile attaches it to the new folder.
                    DriveApi.DriveContentsResult result =
                            Drive.DriveApi.newDriveContents(getApiClient()).await();
                    if (!result.getStatus().isSuccess()) return false;
                    DriveContents driveContents = result.getDriveContents();
                    OutputStream out = driveContents.getOutputStream();
                    InputStream in = null;
                    try {
                        in = new FileInputStream(backupFile);
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        in.close();
                        out.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return false;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    } finally {
                        MaintenanceUtils.closeQuietly(in); // already closed unless the copy failed
                        MaintenanceUtils.closeQuietly(out);
                    }

                    // Drive titles reuse the local names, and restore later selects files by their
                    // bak or shpr extension.
                    MetadataChangeSet changeSetFile = new MetadataChangeSet.Builder()
                            .setTitle(backupFile.getName())
                            .setMimeType("application/octet-stream").build();

                    DriveFolder.DriveFileResult fileResult =
                            newFolder.createFile(getApiClient(), changeSetFile,
                                    driveContents).await();
                    if (!fileResult.getStatus().isSuccess()) {
                        postLine(String.format(getActivity().getResources().getString(R.string.error_add_file), backupFile.getName()));
                        return false;
                    }
                    // Reading back the metadata confirms the created file; a failed status aborts
                    // the backup.
                    DriveResource.MetadataResult metadataResult =
                            fileResult.getDriveFile().getMetadata(getApiClient()).await();
                    if (!metadataResult.getStatus().isSuccess()) return false;
                    addProgress(maxStep);
                }
                // The backup's result is that of the image upload, which goes into the same Drive
                // subfolder.
                return uploadImages(AppConfig.imagesDir, newFolder);
            } else {
                postLine(String.format(getActivity().getResources().getString(R.string.error_add_folder), backupFolder.getName()));
                return false;
            }
        }

        /**
         * Posts a resource line to the main thread, since appendResourceLine touches the ListView.
         */
        void postResourceLine(final int stringId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    appendResourceLine(stringId);
                }
            });
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (!success) {
                Toast.makeText(context, R.string.backup_error, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, R.string.backup_ok, Toast.LENGTH_LONG).show();
            }
            // The fragment closes after a backup whether it succeeded or not.
            GoogleDriveFragment.this.finish();
        }

        void postLine(final String value) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    addLine(value);
                }
            });
        }

        /**
         * Uploads every .jpg in path to folder as image/jpg. A missing folder counts as success,
         * so a backup without images still succeeds; the first failed Drive call or copy returns
         * false. Progress restarts from 0 for this phase with the same 100 / (n + 1) step.
         */
        boolean uploadImages(String path, DriveFolder folder) {
            File folderFile = new File(path);
            if (!folderFile.exists()) {
                postLine("Folder " + path + " not found");
                return true;
            }
            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    String lowercase = name.toLowerCase();
                    return lowercase.endsWith(".jpg");
                }
            };
            postLine("Copying images ...");
            resetProgress();
            File[] files = folderFile.listFiles(filter);
            int maxStep = 100 / (files.length + 1);

            for (File backupFile: files) {
                DriveApi.DriveContentsResult result =
                        Drive.DriveApi.newDriveContents(getApiClient()).await();
                if (!result.getStatus().isSuccess()) return false;
                DriveContents driveContents = result.getDriveContents();
                OutputStream out = driveContents.getOutputStream();
                InputStream in = null;
                try {
                    in = new FileInputStream(backupFile);
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    MaintenanceUtils.closeQuietly(in); // already closed unless the copy failed
                    MaintenanceUtils.closeQuietly(out);
                }

                MetadataChangeSet changeSetFile = new MetadataChangeSet.Builder()
                        .setTitle(backupFile.getName())
                        .setMimeType("image/jpg").build();

                DriveFolder.DriveFileResult fileResult =
                        folder.createFile(getApiClient(), changeSetFile,
                                driveContents).await();
                if (!fileResult.getStatus().isSuccess()) {
                    postLine(String.format("Error creating %s ", backupFile.getName()));
                    return false;
                }
                DriveResource.MetadataResult metadataResult =
                        fileResult.getDriveFile().getMetadata(getApiClient()).await();
                if (!metadataResult.getStatus().isSuccess()) return false;
                addProgress(maxStep);
            }
            return true;
        }

        /**
         * Runs on the main thread through handler, like addProgress, so progress needs no locking.
         */
        void resetProgress() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progress = 0;
                    progressBar.setProgress(progress);
                }
            });
        }

        void addProgress(final int value) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progress += value;
                    progressBar.setProgress(progress);
                }
            });
        }
    }

    //RESTORE
    public class RestoreTask extends BaseDriveTask {
        Context context;
        Handler handler;
        /**
         * Same main-thread-only progress value as in BackupTask.
         */
        int progress = 0;

        public RestoreTask(Context context) {
            super(context);
            this.context = context;
            this.handler = new Handler(context.getMainLooper());
        }

        /**
         * params[0] is the encoded DriveId of the picked folder. Clears earlier restore output,
         * lists the folder's children, downloads .bak and .shpr files to the restore directory and
         * .jpg files to the images directory, then downloads the queued .bak and .shpr entries
         * once more. success turns false on any failed download or exception, but the remaining
         * files are still tried.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            //region Initialize (cleanup files)
            MaintenanceUtils.createExternalDir("/CarMaintenance//restore//");
            // Old copies are removed so this restore can't pick up files from an earlier run.
            MaintenanceUtils.deleteFile("/CarMaintenance//restore//db.bak");
            MaintenanceUtils.deleteFile("/CarMaintenance//restore//shared_pref.shpr");
            MaintenanceUtils.resetDirectory(AppConfig.imagesDir);
            //endregion
            DriveApi.MetadataBufferResult backupChildren =
                    Drive.DriveApi.getFolder(getApiClient(), DriveId.decodeFromString(params[0]))
                            .listChildren(getApiClient())
                            .await();

            if (!backupChildren.getStatus().isSuccess()) {
                postResourceLine(R.string.error_backup_files);
                return false;
            }
            boolean success = true;
            MetadataBuffer mdb = null;
            List<Pair<DriveId, String>> toCopy = new ArrayList<>();
            // GET FOLDER
            try {
                mdb = backupChildren.getMetadataBuffer();
                // An empty or missing listing fails the restore with nothing downloaded, and the
                // second round below then runs on an empty list.
                if (mdb == null || mdb.getCount() <= 0) {
                    postResourceLine(R.string.no_file_on_drive);
                    success = false;
                } else {
                    // The step counts every child, but progress is added only for non-folder
                    // entries, so subfolders leave part of the bar unfilled.
                    int maxStep = (100 / (mdb.getCount() + 1));

                    for (Metadata file : mdb) {
                        if(file != null ) {
                            if (!file.isFolder()) {
                                String extension = file.getFileExtension();
                                if (extension != null) {
                                    if (extension.toLowerCase().equals("bak") ||
                                            extension.toLowerCase().equals("shpr")) {
                                        // Restore db or preferences
                                        if (file.getDriveId() != null && file.getTitle() != null) {
                                            // Queued for the second round before the first
                                            // download attempt, so the file is queued even if this
                                            // download fails.
                                            toCopy.add(new Pair<>(file.getDriveId(), file.getTitle()));
                                            if (!downloadFile(file.getDriveId(), file.getTitle(), "/CarMaintenance//restore//"))
                                            {
                                                postLine("Error restoring file " + file.getTitle());
                                                success = false;
                                            }
                                        }
                                    } else if (extension.toLowerCase().equals("jpg")) {
                                        // Restore image
                                        if (file.getDriveId() != null && file.getTitle() != null) {
                                            // Images go to the CarMaintenance images path under
                                            // external storage; the extension match ignores case.
                                            if (!downloadFile(file.getDriveId(), file.getTitle(), "/CarMaintenance////images//"))
                                            {
                                                postLine("Error restoring file " + file.getTitle());
                                                success = false;
                                            }
                                        }
                                    }
                                }
                                addProgress(maxStep);
                            }
                        }

                    }
                }
            } catch (Exception ex) {
                // Any exception ends the listing loop early but keeps the files already downloaded
                // and still lets the second round run.
                success = false;
            } finally {
                if (mdb != null) mdb.release();
            }
            // Second round ... for the files to be obtained.
            postResourceLine(R.string.restoring_images);
            resetProgress();
            // With two queued files each step is 100 / 3 = 33.
            int maxStep = (100 / (toCopy.size() + 1));
            if (!toCopy.isEmpty()) {
                for (Pair<DriveId, String> pair : toCopy) {
                    // Downloads each queued file again into the restore directory; the output
                    // stream opens without append, so the second copy overwrites the first.
                    if (!downloadFile(pair.first, pair.second, "/CarMaintenance//restore//")) {
                        success = false;
                        postLine(getActivity().getResources().getString(R.string.error_restoring_file) + pair.second);
                    }
                    addProgress(maxStep);
                }
            }

            return success;
        }

        void postResourceLine(final int stringId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    appendResourceLine(stringId);
                }
            });
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // On success the preferences are imported and then the database is replaced from the
            // restore directory; because of &&, the database is left alone when the import fails.
            // Only a successful download closes the fragment, so after an error the log stays on
            // screen.
            if (!success) {
                Toast.makeText(context, R.string.error_restoring_files, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, R.string.files_restored_locally, Toast.LENGTH_LONG).show();
                if (!(MaintenanceUtils.importPreferences(getActivity(),
                        Environment.getExternalStorageDirectory() + "/CarMaintenance//restore//shared_pref.shpr")
                        && DbUtils.resetDatabase(getActivity(),
                        Environment.getExternalStorageDirectory() + "/CarMaintenance//restore//db.bak"))) {
                    Toast.makeText(context, R.string.failed_to_restore_config, Toast.LENGTH_LONG).show();
                }
                GoogleDriveFragment.this.finish();
            }
        }

        void postLine(final String value) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    addLine(value);
                }
            });
        }

        /**
         * Opens the Drive file read-only, copies it to external storage + filePath + name and
         * always discards the contents afterward. Returns false on a failed open, an I/O error or
         * a failed close, without throwing.
         */
        boolean downloadFile(DriveId driveId, String name, String filePath) {
            boolean success = true;
            FileOutputStream fos = null;
            DriveContents downloadedFile = null;
            DriveFile file = Drive.DriveApi.getFile(getApiClient(), driveId);
            DriveApi.DriveContentsResult result =
                    file.open(getApiClient(), DriveFile.MODE_READ_ONLY, null).await();

            if (!result.getStatus().isSuccess()) {
                postLine(String.format(getActivity().getResources().getString(R.string.error_reading_file), file.toString()));
                success = false;
            } else {
                try {
                    // open output stream for the file
                    downloadedFile = result.getDriveContents();
                    String baseName = Environment.getExternalStorageDirectory() + "/" + filePath;
                    String fileName = baseName + name;
                    File localFile = new File(fileName);
                    String basePath = new File(baseName).getCanonicalPath();
                    // A title such as ../x resolves outside the base directory and is rejected;
                    // requiring the separator after the base path also rejects a sibling such as
                    // restore2.
                    if (!localFile.getCanonicalPath().startsWith(basePath + File.separator)) {
                        throw new IOException("Invalid file name: " + name);
                    }
                    if (!localFile.exists())
                        localFile.createNewFile();
                    // Opened without append, so an existing file is truncated before writing.
                    fos = new FileOutputStream(localFile, false);
                    InputStream is = downloadedFile.getInputStream();
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = is.read(buf)) > 0) {
                        fos.write(buf, 0, len);
                    }
                } catch (FileNotFoundException e) {
                    success = false;
                } catch (IOException e) {
                    success = false;
                } finally {
                    // Discarding releases the read-only contents; nothing is written back to
                    // Drive.
                    if (downloadedFile != null) downloadedFile.discard(getApiClient());
                    if (fos != null)
                        try {
                            fos.close();
                        } catch (IOException ex) {
                            success = false;
                        }
                }
            }
            return success;
        }

        void resetProgress() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progress = 0;
                    progressBar.setProgress(progress);
                }
            });
        }

        void addProgress(final int value) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progress += value;
                    progressBar.setProgress(progress);
                }
            });
        }

    }
    //endregion


}
