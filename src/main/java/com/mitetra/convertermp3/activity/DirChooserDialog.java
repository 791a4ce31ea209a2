package com.mitetra.convertermp3.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mitetra.convertermp3.activity.videoCrop.VideoCutActivity;
import com.mitetra.perferences.SharedPreferencesUtil;
import com.mitetra.video.converter.mp3.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Folder chooser for VideoCutActivity's save path. It opens at the folder of the old path (or the
 * nearest folder above it that exists), lists the visible sub-folders, goes into one on a tap and
 * up with the up button, no higher than the storage root. Choosing keeps the current folder,
 * ending with "/", as the default save folder (table "MusicDefaultPath", key "MyMusicSavePath",
 * which VideoCutActivity reads on start), puts it into the activity's newPathString and calls
 * its updatePath().
 */
public class DirChooserDialog extends Dialog {

    /** The same table and key VideoCutActivity reads the default folder from. */
    private static final String kSaveTable = "MusicDefaultPath";
    private static final String kMusicSaveKey = "MyMusicSavePath";

    private Context context;
    private File rootDir;
    private File currentDir;
    private List<String> folderNames = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;
    private Button upButton;

    /**
     * type and exts are the caller's "folders only" request (2 and {""}); newName is the file
     * name that will be saved in the folder. Only folders are listed.
     */
    public DirChooserDialog(Context context, int type, String[] exts, String oldPath, String newName) {
        super(context, R.style.SelectFiledialog);
        this.context = context;
        this.rootDir = Environment.getExternalStorageDirectory();

        File dir = new File(oldPath).getParentFile();
        while (dir != null && !dir.isDirectory()) {
            dir = dir.getParentFile();
        }
        this.currentDir = dir != null ? dir : rootDir;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dir_chooser);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        pathView = (TextView) findViewById(R.id.dir_path);

        ListView listView = (ListView) findViewById(R.id.dir_list);
        listView.setEmptyView(findViewById(R.id.dir_empty));
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, folderNames) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                // The dialog is white; the theme's list text colour is meant for a dark one.
                row.setTextColor(Color.BLACK);
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showDir(new File(currentDir, folderNames.get(position)));
            }
        });

        upButton = (Button) findViewById(R.id.dir_up);
        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDir(currentDir.getParentFile());
            }
        });

        findViewById(R.id.dir_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        findViewById(R.id.dir_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseCurrentDir();
            }
        });

        showDir(currentDir);
    }

    private void showDir(File dir) {
        currentDir = dir;
        pathView.setText(dir.getAbsolutePath());
        upButton.setEnabled(dir.getParentFile() != null && !dir.equals(rootDir));

        folderNames.clear();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() && !file.isHidden()) {
                    folderNames.add(file.getName());
                }
            }
        }
        Collections.sort(folderNames, String.CASE_INSENSITIVE_ORDER);
        adapter.notifyDataSetChanged();
    }

    private void chooseCurrentDir() {
        String path = currentDir.getAbsolutePath();
        if (!path.endsWith("/")) {
            path = path + "/";
        }
        SharedPreferencesUtil.save(context, kSaveTable, kMusicSaveKey, path);

        VideoCutActivity activity = (VideoCutActivity) context;
        activity.newPathString = path;
        activity.updatePath();
        dismiss();
    }
}
