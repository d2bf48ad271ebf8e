/*
 * Shows a folder browser over external storage, starting at its root, that lists visible
 * subfolders and .mp3 files in sorted order. Tapping a folder descends into it and the up button
 * climbs to the parent. Tapping a file hands it to the host activity through Communicator.addFile.
 * The select-folder button passes the shown folder to the host and asks it to scan and recount
 * songs. currentFolder is shared state written by listDir and read by the listeners, and the host
 * activity must implement Communicator or the casts fail.
 */
package com.norlerio.henterimusic.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.norlerio.henterimusic.R;
import com.norlerio.henterimusic.adapters.Communicator;
import com.norlerio.henterimusic.classes.ListFileAdapter;
import com.norlerio.henterimusic.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class AddFilesDialog extends DialogFragment {

    private ListView dialogListView;
    private TextView txtFolder;
    private Button btnSelectFolder;
    private Button btnUp;
    private Activity activityOn;
    private File currentFolder;
    private List<String> fileList = new ArrayList<>();
    private View view;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));

        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_files, Utils.getViewGroup(), false);
        // Kept for the listeners, which cast it to Communicator.
        activityOn = getActivity();

        setViewComponents();
        setListeners();

        final File rootPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        listDir(rootPath);

        builder.setView(view);
        return builder.create();
    }

    private void setViewComponents() {
        btnUp = view.findViewById(R.id.btnUp);
        btnSelectFolder = view.findViewById(R.id.btnSelectFolder);
        txtFolder = view.findViewById(R.id.txtFolder);
        dialogListView = view.findViewById(R.id.dialogList);
    }

    private void setListeners() {
        // getParentFile is null only at the root, where listDir has disabled this button, so
        // requireNonNull does not throw on a normal click.
        btnUp.setOnClickListener(v -> listDir(Objects.requireNonNull(currentFolder.getParentFile())));

        btnSelectFolder.setOnClickListener(v -> {
            if (!txtFolder.getText().equals("")) {
                currentFolder = new File(txtFolder.getText().toString());
                ((Communicator) activityOn).setCurrentFolder(currentFolder);
            }
            ((Communicator) activityOn).findForFiles();
            ((Communicator) activityOn).updateCountSongs();
            dismiss();
        });

        dialogListView.setOnItemClickListener((parent, view1, position, id) -> {
            // The name is looked up by position in fileList, so it relies on the adapter showing
            // the list in the same order listDir left it.
            File newPath = new File(currentFolder + "/" + fileList.get(position));
            // Non-directories in the list are always .mp3 names from listDir, so this branch adds
            // a single song file and closes the dialog.
            if (newPath.isDirectory() && !newPath.isHidden()) {
                listDir(newPath);

            } else {
                ((Communicator) activityOn).addFile(newPath);
                dismiss();
            }
        });
    }

    private void listDir(File path) {
        String parentFolder = path.getParent();
        // A null parent means the filesystem root, so the up button is disabled there.
        btnUp.setEnabled(parentFolder != null);

        currentFolder = path;
        txtFolder.setText(path.getPath());

        // listFiles returns null when the folder cannot be read; the list then shows empty.
        File[] files = path.listFiles();
        fileList.clear();

        if (files != null) {
            for (File file : files) {
                // A hidden folder falls to the else branch and is kept only if its name ends in
                // .mp3; the suffix match is case-sensitive, so .MP3 files are skipped.
                if (file.isDirectory() && !file.isHidden()) {
                    fileList.add(file.getName());
                } else {
                    String fileName = file.getName();
                    if (fileName.endsWith(".mp3")) {
                        fileList.add(file.getName());
                    }
                }
            }
        }

        // Plain String order mixes folders with files and puts uppercase names before lowercase.
        Collections.sort(fileList);

        ListFileAdapter listAdapter = new ListFileAdapter(getContext(), fileList);
        dialogListView.setAdapter(listAdapter);
        dialogListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }
}
