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

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.drive.DriveId;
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

public class GoogleDriveFragment extends GenFragment implements com.google.android.gms.common.api.c.b_2,
        com.google.android.gms.common.api.c.c_2 {

    public static final boolean DEBUG = AppConfig.DEBUG;

    static List<Pair<DriveId,String>> appRootEntries = new ArrayList<>();

    public static final int[] STATE_LABELS = new int[] {
            R.string.state_connected,
            R.string.state_disconnected,
            R.string.state_error
    };

    Button pickFolderButton;
    boolean isBackup;
    String folderName;
    DriveId folderId;
    DriveId appRootId;

    com.google.android.gms.common.api.c apiClient;
    ProgressBar progressBar;

    ArrayList<String> actionLog;
    ArrayAdapter<String> actionAdapter;
    volatile int connectState;

    com.google.android.gms.a.i tracker;

    public GoogleDriveFragment() {
        connectState = 0;
        appRootId = null;
    }

    public com.google.android.gms.common.api.c getApiClient() {
        return apiClient;
    }

    @Override
    public void a(int cause) {

    }

    @Override
    public void a(Bundle connectionHint) {
        onStateChanged(0);
    }

    private boolean resolvingError = false;

    @Override
    public void a(ConnectionResult result) {
        addLine(String.format("%s %s", getActivity().getResources().getString(R.string.googleapi_connection_failed),
                                       result != null ? result.toString(): "null Connection"));
        if (!resolvingError) {
            if (!result.a()) {
                com.google.android.gms.common.d
                        .a(result.c(), getActivity(), 0).show();
                resolvingError = true;
            }
            try {
                resolvingError = result.a(); // only a started resolution answers (1003) and clears it
                result.a(getActivity(), 1003);
            } catch (IntentSender.SendIntentException e) {
                apiClient.e();
            }
            onStateChanged(1);
        }
    }

    public void log(String value) {
        addLine(value);
    }

    void onStateChanged(final int connectState) {
        appendResourceLine(STATE_LABELS[connectState]);
        if (connectState == 0) {
            if (this.isBackup) {
                MaintenanceUtils.showConfirmDialog(R.string.start_backup, new MaintenanceUtils.ConfirmListener() {
                    @Override
                    public void onConfirm(boolean value) {
                        if (value) {
                            tracker.a(
                                    new com.google.android.gms.a.f.a_2().a("GoogleDriveFragment")
                                            .b("click").c("backup").a());
                            new BackupTask(getActivity()).execute(folderName);
                        } else {
                            GoogleDriveFragment.this.finish();
                        }
                    }
                }, getActivity());

            } else {
                logResource(R.string.select_folder);
                pickFolderButton.setEnabled(true);
            }
        }
    }
    public void addLine(String value) {
        actionLog.add(value);
        ((ListView) findView(R.id.listActions)).setSelection(actionLog.size() - 1);
        actionAdapter.notifyDataSetChanged();
    }

    public void logResource(int resId) { appendResourceLine(resId); }

    public void appendResourceLine(int resId) {
        actionLog.add(getActivity().getResources().getString(resId));
        ((ListView) findView(R.id.listActions)).setSelection(actionLog.size() - 1);
        actionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        switch (requestCode) {
            case 21:
                if (resultCode == Activity.RESULT_OK) {
                    DriveId driveId = (DriveId) data.getParcelableExtra("response_drive_id");
                    tracker.a(
                            new com.google.android.gms.a.f.a_2().a("GoogleDrive")
                                    .b("click").c("restore").a());
                    new RestoreTask(getActivity()).execute(driveId.a());
                }
                break;
            case 1003:
                resolvingError = false;
                if (resultCode == Activity.RESULT_OK) {
                    if (!apiClient.j() &&
                        !apiClient.i()) {
                        apiClient.e();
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
        setTag(getArguments().getBoolean("is_backup") ? 4 : 5);
        tracker = ((App) getActivity().getApplication()).getTracker();
        tracker.a("GoogleDriveFragment");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_google_drive,
                container, false);

        this.actionLog = new ArrayList<>();
        actionAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, actionLog);
        ListView listView = (ListView)findView(R.id.listActions);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setStackFromBottom(true);

        // Assign the adapter to the ListView
        listView.setAdapter(actionAdapter);

        progressBar = (ProgressBar) findView(R.id.progressBar1);

        appendResourceLine(R.string.trying_connect);
        apiClient = new com.google.android.gms.common.api.c.a_2(getActivity())
            .a(com.google.android.gms.drive.a_2.f)
            .a(com.google.android.gms.drive.a_2.b)
            .a(com.google.android.gms.drive.a_2.c)
            .a((com.google.android.gms.common.api.c.b_2) this)
            .a((com.google.android.gms.common.api.c.c_2) this)
            .b();

        appRootId = null;
        findView(R.id.google_drive_folder).setEnabled(false);
        isBackup = getArguments().getBoolean("is_backup");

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
                        IntentSender intentSender = com.google.android.gms.drive.a_2.h.a()
                                .a(new String[]{"application/vnd.google-apps.folder"}).a(getApiClient());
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
            apiClient.g();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (apiClient == null) {
            apiClient = new com.google.android.gms.common.api.c.a_2(getActivity())
                    .a(com.google.android.gms.drive.a_2.f)
                    .a(com.google.android.gms.drive.a_2.b)
                    .a(com.google.android.gms.drive.a_2.c)
                    .a((com.google.android.gms.common.api.c.b_2) this)
                    .a((com.google.android.gms.common.api.c.c_2) this)
                    .b();
        }
        if (!apiClient.j() && !apiClient.i()) {
            apiClient.e();
        }
    }

    //region callbacks
    final com.google.android.gms.common.api.h<com.google.android.gms.drive.e.b_2> folderCreatedCallback =
            new com.google.android.gms.common.api.h<com.google.android.gms.drive.e.b_2>() {
                @Override
                public void a(com.google.android.gms.drive.e.b_2 result) {
                    if (!result.e().c()) {
                        logResource(R.string.error_creating_folder);
                        return;
                    }
                    log(getActivity().getResources().getString(R.string.created_folder) + result.a().a());
                    folderId = result.a().a();
                }
            };

    //endregion

    //region ASyncTasks

    // BACKUP
    public class BackupTask extends BaseDriveTask {
        Context context;
        Handler handler;
        int progress = 0;

        public BackupTask(Context context) {
            super(context);
            this.context = context;
            this.handler = new Handler(context.getMainLooper());
        }

        @Override
        protected Boolean doInBackground(String... params) {

            String backupFolderName = String.format("%s//backups_%s//", params[0], MaintenanceUtils.formatFileTimestamp(new Date()));
            MaintenanceUtils.ensureDirectory(backupFolderName);
            File backupFolder = new File(backupFolderName);
            if (!backupFolder.isDirectory()) {
                postResourceLine(R.string.original_not_found);
                return false;
            }

            MaintenanceUtils.exportPreferences(context, backupFolderName + "shared_pref.shpr");
            MaintenanceUtils.copyFile(DbUtils.getDatabasePath(), backupFolderName + "db.bak");

            // Iterate for the folder
            com.google.android.gms.drive.b_2.b_3 folderItr = (com.google.android.gms.drive.b_2.b_3)
                    com.google.android.gms.drive.a_2.h.b(getApiClient()).a(getApiClient()).a();
            if (!folderItr.e().c()) {
                postResourceLine(R.string.root_problem);
                return false;
            }

            com.google.android.gms.drive.j folderMdb = null;
            try {
                folderMdb = folderItr.b();
                if (folderMdb != null) {
                    appRootEntries.clear();
                    for (com.google.android.gms.drive.i folder : folderMdb) {
                        if (folder != null && folder.e()) {
                            // Search for the Main Folder CarMaintenance
                            if (folder.d().equals("CarMaintenance")) {
                                appRootEntries.add(new Pair(folder.a(), folder.d()));
                            }
                        }
                    }
                }
            } finally {
                if (folderMdb != null) folderMdb.c();
            }

            if (!appRootEntries.isEmpty()) {
                appRootId = appRootEntries.get(0).first;
                postResourceLine(R.string.app_root_found);

            } else {
                com.google.android.gms.drive.k changeSet = new com.google.android.gms.drive.k.a_2().b("CarMaintenance").a();
                com.google.android.gms.drive.e.b_2 changeSetResult = (com.google.android.gms.drive.e.b_2)
                        com.google.android.gms.drive.a_2.h.b(getApiClient()).a(getApiClient(), changeSet).a();
                if (!changeSetResult.e().c()) {
                    postResourceLine(R.string.error_app_root);
                    return false;
                }
                appRootId = changeSetResult.a().a();
            }

            com.google.android.gms.drive.e folderToBackup = com.google.android.gms.drive.a_2.h.b(getApiClient(), appRootId);
            com.google.android.gms.drive.k changeSet = new com.google.android.gms.drive.k.a_2().b(backupFolder.getName()).a();
            com.google.android.gms.drive.e.b_2 changeSetResult = (com.google.android.gms.drive.e.b_2)
                    folderToBackup.a(getApiClient(), changeSet).a();

            if (changeSetResult.e().c()) {
                com.google.android.gms.drive.e newFolder = changeSetResult.a();
                // Add files to backup
                FilenameFilter filter = new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        String lowercase = name.toLowerCase();
                        return lowercase.endsWith(".bak") || lowercase.endsWith(".shpr");
                    }
                };

                File[] files = backupFolder.listFiles(filter);
                int maxStep = 100 / (files.length + 1);

                for (File backupFile: files) {
                    postLine(String.format(getActivity().getResources().getString(R.string.copy_file), backupFile.getName()));
                    com.google.android.gms.drive.b_2.a_2 result = (com.google.android.gms.drive.b_2.a_2)
                            com.google.android.gms.drive.a_2.h.a(getApiClient()).a();
                    if (!result.e().c()) return false;
                    com.google.android.gms.drive.c outputStream = result.b();
                    OutputStream out = outputStream.c();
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

                    com.google.android.gms.drive.k changeSetFile = new com.google.android.gms.drive.k.a_2()
                            .b(backupFile.getName())
                            .a("application/octet-stream").a();

                    com.google.android.gms.drive.e.a_2 fileResult = (com.google.android.gms.drive.e.a_2)
                            newFolder.a(getApiClient(), changeSetFile,
                                    outputStream).a();
                    if (!fileResult.e().c()) {
                        postLine(String.format(getActivity().getResources().getString(R.string.error_add_file), backupFile.getName()));
                        return false;
                    }
                    com.google.android.gms.drive.g.a_2 content = (com.google.android.gms.drive.g.a_2)
                            fileResult.a().b(getApiClient()).a();
                    if (!content.e().c()) return false;
                    addProgress(maxStep);
                }
                return uploadImages(AppConfig.imagesDir, newFolder);
            } else {
                postLine(String.format(getActivity().getResources().getString(R.string.error_add_folder), backupFolder.getName()));
                return false;
            }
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
            if (!success) {
                Toast.makeText(context, R.string.backup_error, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, R.string.backup_ok, Toast.LENGTH_LONG).show();
            }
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

        boolean uploadImages(String path, com.google.android.gms.drive.e folder) {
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
                com.google.android.gms.drive.b_2.a_2 result = (com.google.android.gms.drive.b_2.a_2)
                        com.google.android.gms.drive.a_2.h.a(getApiClient()).a();
                if (!result.e().c()) return false;
                com.google.android.gms.drive.c outputStream = result.b();
                OutputStream out = outputStream.c();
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

                com.google.android.gms.drive.k changeSetFile = new com.google.android.gms.drive.k.a_2()
                        .b(backupFile.getName())
                        .a("image/jpg").a();

                com.google.android.gms.drive.e.a_2 fileResult = (com.google.android.gms.drive.e.a_2)
                        folder.a(getApiClient(), changeSetFile,
                                outputStream).a();
                if (!fileResult.e().c()) {
                    postLine(String.format("Error creating %s ", backupFile.getName()));
                    return false;
                }
                com.google.android.gms.drive.g.a_2 content = (com.google.android.gms.drive.g.a_2)
                        fileResult.a().b(getApiClient()).a();
                if (!content.e().c()) return false;
                addProgress(maxStep);
            }
            return true;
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

    //RESTORE
    public class RestoreTask extends BaseDriveTask {
        Context context;
        Handler handler;
        int progress = 0;

        public RestoreTask(Context context) {
            super(context);
            this.context = context;
            this.handler = new Handler(context.getMainLooper());
        }

        @Override
        protected Boolean doInBackground(String... params) {
            //region Initialize (cleanup files)
            MaintenanceUtils.createExternalDir("/CarMaintenance//restore//");
            MaintenanceUtils.deleteFile("/CarMaintenance//restore//db.bak");
            MaintenanceUtils.deleteFile("/CarMaintenance//restore//shared_pref.shpr");
            MaintenanceUtils.resetDirectory(AppConfig.imagesDir);
            //endregion
            com.google.android.gms.drive.b_2.b_3 itemIterator = (com.google.android.gms.drive.b_2.b_3)
                    com.google.android.gms.drive.a_2.h.b(getApiClient(), DriveId.a(params[0]))
                            .a(getApiClient())
                            .a();

            if (!itemIterator.e().c()) {
                postResourceLine(R.string.error_backup_files);
                return false;
            }
            boolean success = true;
            com.google.android.gms.drive.j mdb = null;
            List<Pair<DriveId, String>> toCopy = new ArrayList<>();
            // GET FOLDER
            try {
                mdb = itemIterator.b();
                if (mdb == null || mdb.b() <= 0) {
                    postResourceLine(R.string.no_file_on_drive);
                    success = false;
                } else {
                    int maxStep = (100 / (mdb.b() + 1));

                    for (com.google.android.gms.drive.i file : mdb) {
                        if(file != null ) {
                            if (!file.e()) {
                                String extension = file.b();
                                if (extension != null) {
                                    if (extension.toLowerCase().equals("bak") ||
                                            extension.toLowerCase().equals("shpr")) {
                                        // Restore db or preferences
                                        if (file.a() != null && file.d() != null) {
                                            toCopy.add(new Pair<>(file.a(), file.d()));
                                            if (!downloadFile(file.a(), file.d(), "/CarMaintenance//restore//"))
                                            {
                                                postLine("Error restoring file " + file.d());
                                                success = false;
                                            }
                                        }
                                    } else if (extension.toLowerCase().equals("jpg")) {
                                        // Restore image
                                        if (file.a() != null && file.d() != null) {
                                            if (!downloadFile(file.a(), file.d(), "/CarMaintenance////images//"))
                                            {
                                                postLine("Error restoring file " + file.d());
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
                success = false;
            } finally {
                if (mdb != null) mdb.c();
            }
            // Second round ... for the files to be obtained.
            postResourceLine(R.string.restoring_images);
            resetProgress();
            int maxStep = (100 / (toCopy.size() + 1));
            if (!toCopy.isEmpty()) {
                for (Pair<DriveId, String> pair : toCopy) {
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

        boolean downloadFile(DriveId driveId, String name, String filePath) {
            boolean success = true;
            FileOutputStream fos = null;
            com.google.android.gms.drive.c downloadedFile = null;
            com.google.android.gms.drive.d file = com.google.android.gms.drive.a_2.h.a(getApiClient(), driveId);
            // 268435456: open the file read-only
            com.google.android.gms.drive.b_2.a_2 result = (com.google.android.gms.drive.b_2.a_2)
                    file.a(getApiClient(), 268435456, null).a();

            if (!result.e().c()) {
                postLine(String.format(getActivity().getResources().getString(R.string.error_reading_file), file.toString()));
                success = false;
            } else {
                try {
                    // open output stream for the file
                    downloadedFile = result.b();
                    String baseName = Environment.getExternalStorageDirectory() + "/" + filePath;
                    String fileName = baseName + name;
                    File localFile = new File(fileName);
                    String basePath = new File(baseName).getCanonicalPath();
                    if (!localFile.getCanonicalPath().startsWith(basePath + File.separator)) {
                        throw new IOException("Invalid file name: " + name);
                    }
                    if (!localFile.exists())
                        localFile.createNewFile();
                    fos = new FileOutputStream(localFile, false);
                    InputStream is = downloadedFile.b();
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
                    if (downloadedFile != null) downloadedFile.a(getApiClient());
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
