/*
 * Stand-in for the file-picker library com.nbsp.materialfilepicker, which no registry serves:
 * lists the folders and the files matching ARG_FILTER of a folder, from external storage down; a
 * tap on a folder enters it, a tap on a file returns RESULT_OK with its path under
 * RESULT_FILE_PATH, and Back returns RESULT_CANCELED.
 */
package com.nbsp.materialfilepicker.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class FilePickerActivity extends ListActivity {
    public static final String ARG_FILTER = "arg_filter";
    public static final String RESULT_FILE_PATH = "result_file_path";

    private Pattern filter;
    private final List<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filter = (Pattern) getIntent().getSerializableExtra(ARG_FILTER);
        showFolder(Environment.getExternalStorageDirectory());
    }

    private void showFolder(File folder) {
        setTitle(folder.getPath());
        files.clear();
        List<String> names = new ArrayList<>();
        File[] all = folder.listFiles();
        if (all != null) {
            Arrays.sort(all);
            for (File f : all) {
                if (f.isDirectory()) {
                    files.add(f);
                    names.add(f.getName() + "/");
                } else if (filter == null || filter.matcher(f.getName()).matches()) {
                    files.add(f);
                    names.add(f.getName());
                }
            }
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File f = files.get(position);
        if (f.isDirectory()) {
            showFolder(f);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(RESULT_FILE_PATH, f.getAbsolutePath()));
            finish();
        }
    }
}
