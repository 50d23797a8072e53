/*
 * Shows a choice list of installed apps that have a broadcast receiver for ACTION_MEDIA_BUTTON,
 * with the previously saved music app highlighted. AppLoadTask queries the package manager in the
 * background into installedApps. On the main thread it sorts them by label and copies them into
 * items, which the SelectableListAdapter displays. MusicInfo fields are reused: artist holds the
 * receiver label, album the package name and title the receiver class name. Saved preferences give
 * the stored choice, and clicks go to MusicAppClickListener.
 */
package com.valtetro.controlcenterios.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtetro.controlcenterios.MainApp;
import com.valtetro.controlcenterios.R;
import com.valtetro.controlcenterios.model.MusicInfo;

import adapters.SelectableListAdapter;
import app.controlcenter.AppPreferences;
import utils.ActivityInitializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SelectMusicAppActivity extends Activity {
    private ListView listView;
    private MainApp mainApp;
    private RelativeLayout loadingLayout;

    private String appName, packageName, activityName;
    private SelectableListAdapter adapter;
    private ArrayList<MusicInfo> installedApps = new ArrayList<>();
    /**
     * This is the list the adapter shows; installedApps is only a working list that the task fills
     * and then copies from.
     */
    ArrayList<MusicInfo> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.fragment_fastapps);
        this.mainApp = (MainApp) getApplicationContext();
        this.mainApp.loadControls();
        this.loadingLayout = findViewById(R.id.loadingLayout);
        ((TextView) findViewById(R.id.title)).setText("Choose music app");
        listView = findViewById(R.id.listView);


        adapter = new SelectableListAdapter(this, R.layout.layout_selectable_app, items);
        listView.setAdapter(adapter);
        // The stored preferences below are read before onPostExecute uses packageName, because
        // onPostExecute runs on the main thread only after onCreate has returned.
        new AppLoadTask().execute();

        this.appName = AppPreferences.getInstance(this).getString("music_app_name", "");
        this.packageName = AppPreferences.getInstance(this).getString("music_app_package", "");
        // Each missing preference defaults to an empty string, so when nothing is saved no row
        // matches and none is selected.
        this.activityName = AppPreferences.getInstance(this).getString("music_app_activity", "");

        this.listView.setOnItemClickListener(new MusicAppClickListener(this));
        ActivityInitializer.onScreenOpened();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    class AppLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            PackageManager packageManager = getApplicationContext().getPackageManager();
            // One entry is added for each matching receiver, so a package with several
            // media-button receivers shows up more than once.
            for (ResolveInfo resolveInfo : getApplicationContext().getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_MEDIA_BUTTON), 0)) {
                MusicInfo musicInfo = new MusicInfo();
                musicInfo.setArtist(resolveInfo.loadLabel(packageManager).toString());
                musicInfo.setIcon(resolveInfo.loadIcon(packageManager));
                musicInfo.setAlbum(resolveInfo.activityInfo.packageName);
                musicInfo.setTitle(resolveInfo.activityInfo.name);
                installedApps.add(musicInfo);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... params) {
            super.onProgressUpdate(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the query, so entries from an earlier run don't pile
            // up.
            installedApps.clear();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Collections.sort(installedApps, new TitleComparator());

            for (int i = 0; i < installedApps.size(); i++) {
                MusicInfo info = installedApps.get(i);
                items.add(info);
                // The index i points at the same row in items because items starts empty and only
                // this loop adds to it. If several rows share the saved package, the last one
                // stays selected.
                if (packageName.equals(info.getAlbum()))
                    adapter.setSelectedPosition(i);
            }
            adapter.notifyDataSetChanged();
            loadingLayout.setVisibility(View.GONE);
        }

    }

    class TitleComparator implements Comparator<MusicInfo> {
        @Override
        public int compare(MusicInfo first, MusicInfo second) {
            // String.compareTo is case-sensitive, so labels starting with uppercase letters sort
            // before lowercase ones.
            return first.getArtist().compareTo(second.getArtist());
        }
    }
}
