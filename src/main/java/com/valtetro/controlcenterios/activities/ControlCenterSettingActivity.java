/*
 * Shows one list for arranging the Control Center: active controls first, then a null divider row,
 * then available controls. The user drags items to reorder them and taps to move them across the
 * divider. onCreate loads the active controls from MainApp, binds ControlCenterAdapter to
 * displayedItems and starts LoadAppsTask. That task gathers launcher apps in the background, then
 * on the UI thread adds the ControlItems not already active, sorts the list and builds it.
 * toggleApp moves an item between activeApps and availableApps, rebuilds the list and saves.
 * Saving goes through collectSelectedApps, which reads the active set from displayedItems by
 * divider position, so the dragged order is what gets stored. toggleApp only adds while fewer than
 * 8 are active and only removes while more than 4 are.
 */
package com.valtetro.controlcenterios.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtetro.controlcenterios.MainApp;
import com.valtetro.controlcenterios.R;
import com.valtetro.controlcenterios.model.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import adapters.ControlCenterAdapter;
import app.controlcenter.ControlItems;
import app.touch.SwipeCallback;
import app.touch.ViewHolderClearListener;
import utils.ActivityInitializer;
import utils.PermissionHelper;

/**
 * Allows the user to change order, add and remove the apps and the function in the ControlCenter
 */

public class ControlCenterSettingActivity extends Activity implements ViewHolderClearListener {
    private ControlCenterAdapter appAdapter;
    private ItemTouchHelper touchHelper;
    private RecyclerView recyclerView;
    /**
     * The list returned by app.getControls() until saveSelection replaces it. contains and remove
     * on it compare through AppInfo.equals.
     */
    private ArrayList<AppInfo> activeApps;
    /**
     * Handed to the adapter in onCreate; rebuildDisplayList refills this same object in place
     * rather than assigning a new list.
     */
    private ArrayList<AppInfo> displayedItems = new ArrayList<>();
    private ArrayList<AppInfo> availableApps = new ArrayList<>();
    private MainApp app;
    private RelativeLayout loadingLayout;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splits);
        ActivityInitializer.init();
        loadingLayout = findViewById(R.id.loading_view);

        app = (MainApp) getApplicationContext();
        // Must run before getControls so that activeApps holds the stored controls.
        app.loadControls();
        activeApps = app.getControls();

        appAdapter = new ControlCenterAdapter(this, this, displayedItems);

        recyclerView = findViewById(R.id.split);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(appAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Instanciamos nuestro touchHelper
        touchHelper = new ItemTouchHelper(new SwipeCallback(appAdapter));
        // One helper drives swipes and drags through SwipeCallback and also handles the manual
        // drags started in onItemClear.
        touchHelper.attachToRecyclerView(recyclerView);

        // displayedItems stays empty until LoadAppsTask's onPostExecute builds it and hides the
        // loading overlay.
        new LoadAppsTask().execute();
    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder viewHolder) {
        // Starts a drag of the given row through the same ItemTouchHelper.
        touchHelper.startDrag(viewHolder);
    }

    public void rebuildDisplayList() {
        displayedItems.clear();
        for (AppInfo item : activeApps) {
            displayedItems.add(item);
        }
        // The null row marks the divider, and its index equals activeApps.size(); for example,
        // with 5 active items, 0 to 4 are active, 5 is the divider and 6 onward are available.
        displayedItems.add(null);
        for (AppInfo item : availableApps) {
            displayedItems.add(item);
        }
    }

    public void saveSelection() {
        // Reads displayedItems, so the drag order is saved, and enabled flags are set from each
        // item's side of the divider.
        activeApps = collectSelectedApps();
        app.saveControls(activeApps);
        PermissionHelper.notifyChange(this);

    }

    public ArrayList<AppInfo> collectSelectedApps() {
        ArrayList<AppInfo> selectedItems = new ArrayList<>();
        // Used only as a flag: null until the divider row has been passed.
        Integer dividerSeen = null;

        for (AppInfo item : displayedItems) {
            if (item == null) {
                dividerSeen = 1;
            } else if (dividerSeen == null) {
                item.setEnabled(true);
                selectedItems.add(item);
            } else {
                item.setEnabled(false);
            }
        }

        Log.d("TEST", "SPLIT : " + selectedItems.size());
        return  selectedItems;
    }

    public void toggleApp(int position) {
        AppInfo selected = displayedItems.get(position);

        // The position is compared with the active count, which is the divider's index. With 5
        // active items, tapping 7 takes the add branch and tapping 2 takes the remove branch.
        if (position > getActiveCount()) {
            if (activeApps.size() >= 8) {
                return;
            }
            selected.setEnabled(true);
            activeApps.add(selected);
            // Added items go to the end of the active list; removed ones are re-sorted into the
            // available list below.
            availableApps.remove(selected);
            rebuildDisplayList();
        } else {
            if (activeApps.size() <= 4) {
                return;
            }
            selected.setEnabled(false);
            availableApps.add(selected);
            activeApps.remove(selected);
            // Keeps the available section in comparator order after an item returns to it.
            Collections.sort(availableApps, new AppOrderComparator());

            for (AppInfo item : availableApps) {
                Log.d("TEST", "Remove: " + item.getId() + " " + item.getTitle());
            }
            rebuildDisplayList();
        }
        // The full refresh must follow the rebuild, and saveSelection then persists the rebuilt
        // order.
        appAdapter.notifyDataSetChanged();
        saveSelection();
    }

    /*get the number of app that can be shown in the ControlCenter*/
    public int getActiveCount() {
        return activeApps.size();
    }

    /**
     * compare function for order apps: items with an id other than 2000 first, then by title
     */
    class AppOrderComparator implements Comparator<AppInfo> {
        /**
         * Every launcher app gets id 2000 in LoadAppsTask, so items with other ids (such as
         * ControlItems) sort before installed apps. Within each group, items sort by
         * case-sensitive title.
         */
        public int compare(AppInfo o1, AppInfo o2) {
            if (o1.getId() != 2000 && o2.getId() == 2000) {
                return -1;
            } else if (o1.getId() == 2000 && o2.getId() != 2000) {
                return 1;
            }
            return o1.getTitle().compareTo(o2.getTitle());
        }
    }

    /**
     * allow loading Apps to avoid using the Main Thread
     */
    class LoadAppsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Runs off the UI thread and only appends to availableApps; the ControlItems merge,
            // the sort and the list build wait for onPostExecute.
            PackageManager packageManager = getApplicationContext().getPackageManager();

            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> allApps = getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);

            for (final ResolveInfo resolveInfo : allApps) {
                AppInfo appInfo = new AppInfo();
                // Each launcher entry gets id 2000, its package name as key and its activity class
                // name as summary, and starts disabled.
                appInfo.setId(2000);
                appInfo.setTitle(resolveInfo.loadLabel(packageManager).toString());
                appInfo.setIcon(resolveInfo.loadIcon(packageManager));

                appInfo.setKey(resolveInfo.activityInfo.packageName);
                appInfo.setSummary(resolveInfo.activityInfo.name);
                appInfo.setEnabled(false);

                // Only add if app is not in the list
                if (!activeApps.contains(appInfo)) {
                    availableApps.add(appInfo);
                    // Triggers onProgressUpdate, which does nothing beyond the superclass call.
                    publishProgress();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Built-in items that are not already active are added on the UI thread, after all
            // launcher apps.
            for (AppInfo item : ControlItems.getItems()) {
                if (!activeApps.contains(item)) {
                    availableApps.add(item);
                }
            }

            // The merged list must be sorted before the divider layout is built.
            Collections.sort(availableApps, new AppOrderComparator());
            rebuildDisplayList();

            appAdapter.notifyDataSetChanged();
            loadingLayout.setVisibility(View.GONE);
        }
    }
}
