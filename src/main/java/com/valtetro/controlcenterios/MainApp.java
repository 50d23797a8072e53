/*
 * Keeps the user's chosen list of control-center items, stored as JSON under the "list_key_app"
 * preference, and turns it into AppInfo objects for the UI. loadControls reads the stored list
 * into savedItems, or writes a four-item default when none exists, and then calls buildControls.
 * buildControls maps each entry's id either to an object held in ControlItems or, for id 2000, to
 * an installed app found by package name. saveControls goes the other way, turning AppInfo objects
 * back into ItemInfo records. onCreate must run ControlItems.init and fetch the PackageManager
 * before buildControls runs, because both are read there.
 */
package com.valtetro.controlcenterios;

import com.google.gson.Gson;

import app.controlcenter.AppPreferences;
import app.controlcenter.ControlItems;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import com.valtetro.controlcenterios.model.AppInfo;
import com.valtetro.controlcenterios.model.ItemInfo;

import utils.DisplayUtils;

import generator.SdkInitializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

public class MainApp extends Application {
    /**
     * Set in onCreate and used only by buildControls to resolve id 2000 entries.
     */
    private PackageManager packageManager;
    /**
     * The same list instance is cleared and refilled in place, so a caller holding the result of
     * getControls sees each rebuild.
     */
    private ArrayList<AppInfo> controls = new ArrayList<>();
    /**
     * In-memory copy of the persisted records; loadControls replaces it with the parsed list.
     */
    private ArrayList<ItemInfo> savedItems = new ArrayList<>();

    /**
     * Resets savedItems to ids 1010, 1000, 1001 and 1028 with empty name and description, then
     * persists them; buildControls maps these to flashlight, clock, calculator and camera.
     */
    private void saveDefaults() {
        savedItems.clear();
        savedItems.add(new ItemInfo(1010, "", ""));
        savedItems.add(new ItemInfo(1000, "", ""));
        savedItems.add(new ItemInfo(1001, "", ""));
        savedItems.add(new ItemInfo(1028, "", ""));
        AppPreferences.getInstance(this).setString("list_key_app", new Gson().toJson(savedItems));
    }

    public ArrayList<AppInfo> getControls() {
        return controls;
    }

    public void loadControls() {
        this.controls.clear();
        // The TypeToken subclass keeps the generic type ArrayList<ItemInfo>, so Gson creates
        // ItemInfo elements rather than generic maps.
        Type type = new SavedItemsTypeToken(this).getType();
        String json = AppPreferences.getInstance(this).getString("list_key_app", null);
        // A null value means nothing has been saved yet.
        if (json == null) {
            Log.d("TEST", "INIT List Action");
            saveDefaults();
        } else {
            this.savedItems = new Gson().<ArrayList<ItemInfo>>fromJson(json, type);
            Log.d("TEST", "GET List Action KEY " + this.savedItems.size());
        }
        buildControls();
    }

    public void buildControls() {
        this.controls.clear();
        Iterator<ItemInfo> it = this.savedItems.iterator();
        while (it.hasNext()) {
            ItemInfo next = it.next();
            int id = next.getId();
            String name = next.getName();
            String description = next.getDescription();
            Log.d("TEST", "Restore " + id + " name: " + name + " " + description);
            // Ids not matched below leave this null, so the entry is skipped.
            AppInfo appInfo = null;
            if (id == 1010) {
                // This is the object held in ControlItems, not a copy, so setKey and later
                // setSummary change it; if an id repeats, the same object is added twice with the
                // last entry's values.
                appInfo = ControlItems.flashlight;
                appInfo.setKey(name);
            } else if (id == 1021) {
                appInfo = ControlItems.screenshot;
                appInfo.setKey(name);
            } else if (id == 1028) {
                appInfo = ControlItems.camera;
                appInfo.setKey(name);
            } else if (id == 1032) {
                appInfo = ControlItems.screenRecording;
                appInfo.setKey(name);
            } else if (id == 2000) {
                // A null or empty package name yields no control.
                if (name != null && !name.equals("")) {
                    ApplicationInfo applicationInfo = null;
                    try {
                        applicationInfo = this.packageManager.getApplicationInfo(name, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        // An uninstalled package leaves applicationInfo null, so the entry is
                        // dropped from controls but stays in savedItems.
                        e.printStackTrace();
                    }
                    if (applicationInfo != null) {
                        // Label and icon come from the named package; a fresh AppInfo is made per
                        // entry, unlike the other ids.
                        appInfo = new AppInfo(2000, applicationInfo.loadLabel(this.packageManager).toString(), DisplayUtils.loadIcon(this, name, next.getDescription()), true, name);
                    }
                }
            } else if (id == 1000) {
                appInfo = ControlItems.clock;
                appInfo.setKey(name);
            } else if (id == 1001) {
                appInfo = ControlItems.calculator;
                appInfo.setKey(name);
            }
            if (appInfo != null) {
                appInfo.setSummary(description);
                appInfo.setEnabled(true);
                this.controls.add(appInfo);
            }
        }
        Log.d("TEST", "Restore Action " + this.controls.size());
    }

    @Override // android.app.Application
    public void onCreate() {
        // ControlItems must be initialised and packageManager set before anything calls
        // buildControls.
        super.onCreate();
        ControlItems.init(this);
        this.packageManager = getPackageManager();
        initOnCreate();
    }

    /**
     * Writes only to preferences and leaves savedItems unchanged; e.g. the flashlight item with
     * key "" and summary "x" is stored as ItemInfo(1010, "", "x"), restored by the next
     * loadControls.
     */
    public void saveControls(ArrayList<AppInfo> apps) {
        ArrayList items = new ArrayList();
        Iterator<AppInfo> it = apps.iterator();
        while (it.hasNext()) {
            AppInfo next = it.next();
            Log.d("TEST", "Save: " + next.getId() + " " + next.getKey());
            items.add(new ItemInfo(next.getId(), next.getKey(), next.getSummary()));
        }
        Log.d("TEST", "Save list size: " + items.size());
        AppPreferences.getInstance(this).setString("list_key_app", new Gson().toJson(items));
    }

    public void initOnCreate() {
        super.onCreate();
        new FlurryAgent.Builder().withLogEnabled(false).build(this, "YOUR_FLURRY_API_KEY");
        SdkInitializer.init(this, "YOUR_APP_ID");
    }
}
