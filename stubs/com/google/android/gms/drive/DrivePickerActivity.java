// Stand-in for the Drive file picker of Google Play services (local Drive replacement): lists the
// folders of the local Drive (or its files, when no folder MIME type is asked for) by path; a tap
// answers RESULT_OK with the item's DriveId in "response_drive_id".
package com.google.android.gms.drive;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DrivePickerActivity extends ListActivity {
    static final String EXTRA_MIME_TYPES = "mime_types";
    public static final String EXTRA_RESPONSE_DRIVE_ID = "response_drive_id";

    private final List<DriveId> ids = new ArrayList<DriveId>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] mimeTypes = getIntent().getStringArrayExtra(EXTRA_MIME_TYPES);
        boolean folders = mimeTypes != null && Arrays.asList(mimeTypes).contains(LocalDrive.FOLDER_MIME_TYPE);
        setTitle(folders ? "Select a folder" : "Select a file");
        File root = LocalDrive.root(this);
        List<String> paths = new ArrayList<String>();
        collect(root, root, folders, paths);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, paths));
    }

    private void collect(File root, File folder, boolean folders, List<String> paths) {
        File[] children = folder.listFiles();
        if (children == null) return;
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory() == folders) {
                DriveId id = LocalDrive.idOf(root, child);
                ids.add(id);
                paths.add(id.path);
            }
            if (child.isDirectory()) collect(root, child, folders, paths);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESPONSE_DRIVE_ID, ids.get(position)));
        finish();
    }
}
