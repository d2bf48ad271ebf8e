package com.norlerio.henterimusic.classes;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One row per folder or .mp3 name in AddFilesDialog.
 */
public class ListFileAdapter extends ArrayAdapter<String> {

    public ListFileAdapter(Context context, List<String> fileNames) {
        super(context, android.R.layout.simple_list_item_1, fileNames);
    }
}
