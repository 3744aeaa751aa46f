/*
 * Lists the bare file names found in the app's private files/downloads folder and hands the tapped
 * name to SocietyActivity.openPdf, which gets only the name, not a path.
 */
package obvira.appsociety;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import app.common.SocietyActivity;

import base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the files the user has downloaded (files/downloads) and opens the one tapped.
 */
public class UserDownloads extends BaseActivity {

    SocietyActivity appUtils = new SocietyActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_downloads);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final ArrayList<String> fileNames = new ArrayList<>();
        // File.list gives null when the folder doesn't exist yet or can't be read; the null check
        // leaves the list empty so the txtNoDownloads empty view shows instead.
        String[] names = new File(getFilesDir().getPath() + "/downloads").list();
        if (names != null) fileNames.addAll(Arrays.asList(names));

        ListView lvDownloads = findViewById(R.id.lvDownloads);
        lvDownloads.setEmptyView(findViewById(R.id.txtNoDownloads));
        lvDownloads.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, fileNames));
        // position indexes fileNames, the same list the adapter shows, so the tapped row and the
        // opened name agree.
        lvDownloads.setOnItemClickListener((parent, view, position, id) -> appUtils.openPdf(this, fileNames.get(position)));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
