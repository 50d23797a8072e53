/*
 * Shows a grid of every launcher activity on the device so one can be picked for a control slot.
 * onCreate loads the saved controls, binds the adapter to apps and then starts LoadAppsTask, which
 * queries the PackageManager in the background and hands each entry to the UI thread one at a
 * time. The loading layout is hidden once the query finishes. Clicks go to AppSelectListener with
 * the slot index taken from the intent. MusicInfo is reused as a record: artist holds the label,
 * album the package name and title the activity class name.
 */
package com.valtetro.controlcenterios.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import adapters.TextIconListAdapter;

import com.valtetro.controlcenterios.MainApp;
import com.valtetro.controlcenterios.R;
import com.valtetro.controlcenterios.model.AppInfo;
import com.valtetro.controlcenterios.model.MusicInfo;

import java.util.ArrayList;

public class AllApplicationsActivity extends Activity {
    MainApp app;
    private TextIconListAdapter appAdapter;
    private GridView appGrid;
    /**
     * Points at MainApp's live controls list after onCreate.
     */
    ArrayList<AppInfo> controls = new ArrayList<>();
    private RelativeLayout loadingLayout;
    /**
     * Backs the adapter; items are added only on the main thread in onProgressUpdate.
     */
    ArrayList<MusicInfo> apps = new ArrayList<>();

    /**
     * Lists launcher activities off the main thread. Each one is added to apps on the main thread
     * and the grid is refreshed per item.
     */
    class LoadAppsTask extends AsyncTask<Void, MusicInfo, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Label and icon loading happen here, off the main thread.
            PackageManager packageManager = AllApplicationsActivity.this.getApplicationContext().getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            for (ResolveInfo resolveInfo : AllApplicationsActivity.this.getApplicationContext().getPackageManager().queryIntentActivities(intent, 0)) {
                MusicInfo musicInfo = new MusicInfo();
                musicInfo.setArtist(resolveInfo.loadLabel(packageManager).toString());
                musicInfo.setIcon(resolveInfo.loadIcon(packageManager));
                musicInfo.setAlbum(resolveInfo.activityInfo.packageName);
                musicInfo.setTitle(resolveInfo.activityInfo.name);
                // Each item is published on its own, so the grid refreshes once per app.
                publishProgress(musicInfo);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(MusicInfo... infos) {
            super.onProgressUpdate(infos);
            // publishProgress is always called with one item, so only index 0 is read.
            apps.add(infos[0]);
            appAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            AllApplicationsActivity.this.loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        setContentView(R.layout.activity_all_app);
        this.app = (MainApp) getApplicationContext();
        // loadControls must run before getControls so the returned list is filled.
        this.app.loadControls();
        this.controls = this.app.getControls();

        this.loadingLayout = findViewById(R.id.loading_layout);
        String title = getIntent().getStringExtra("all_app_title");
        // -1 when the caller passed no slot index.
        int slotIndex = getIntent().getIntExtra("index_click", -1);
        if (title != null) {
            ((TextView) findViewById(R.id.title)).setText("Choose " + title + " app");
        }
        this.appGrid = findViewById(R.id.app_grid);
        this.appAdapter = new TextIconListAdapter(this, R.layout.app_picker_item, this.apps);
        this.appGrid.setAdapter(this.appAdapter);
        // The adapter is already bound, so progress updates have a grid to refresh.
        new LoadAppsTask().execute();
        this.appGrid.setOnItemClickListener(new AppSelectListener(this, slotIndex));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
