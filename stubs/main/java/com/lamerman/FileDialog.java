/*

    A small replacement for the com.lamerman FileDialog library, written for
    this project.

    Lists the folders and the files whose names end with one of FORMAT_FILTER
    under START_PATH. Tapping a folder opens it ("../" goes up); tapping a file
    returns RESULT_OK with the file's absolute path in RESULT_PATH. Back gives
    RESULT_CANCELED.
*/

package com.lamerman;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrifen.t3i.operate.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileDialog extends ListActivity
{
    public static final String START_PATH = "START_PATH";
    public static final String FORMAT_FILTER = "FORMAT_FILTER";
    public static final String RESULT_PATH = "RESULT_PATH";

    private TextView pathView;
    private String[] formatFilter;
    private List<File> entries = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_dialog_main);
        pathView = (TextView) findViewById(R.id.path);
        formatFilter = getIntent().getStringArrayExtra(FORMAT_FILTER);
        String startPath = getIntent().getStringExtra(START_PATH);
        setResult(RESULT_CANCELED);
        showFolder(new File(startPath == null ? "/" : startPath));
    }

    private void showFolder(File folder)
    {
        List<String> names = new ArrayList<String>();
        entries.clear();
        pathView.setText(folder.getAbsolutePath());
        if (folder.getParentFile() != null)
        {
            entries.add(folder.getParentFile());
            names.add("../");
        }
        File[] files = folder.listFiles();
        if (files != null)
        {
            Arrays.sort(files);
            for (File file : files)
            {
                if (file.isDirectory())
                {
                    entries.add(file);
                    names.add(file.getName() + "/");
                }
            }
            for (File file : files)
            {
                if (file.isFile() && matchesFilter(file.getName()))
                {
                    entries.add(file);
                    names.add(file.getName());
                }
            }
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    private boolean matchesFilter(String name)
    {
        if (formatFilter == null)
            return true;
        for (String ending : formatFilter)
        {
            if (name.toLowerCase().endsWith(ending.toLowerCase()))
                return true;
        }
        return false;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        File file = entries.get(position);
        if (file.isDirectory())
        {
            showFolder(file);
        }
        else
        {
            setResult(RESULT_OK, new Intent().putExtra(RESULT_PATH, file.getAbsolutePath()));
            finish();
        }
    }
}
