package com.valtetro.controlcenterios.activities;

import android.view.View;
import android.widget.AdapterView;

import utils.PermissionHelper;

/**
 * Binds the tapped list entry i to the fixed control slot position, saves the whole control list,
 * notifies, then closes the picker.
 */
class AppSelectListener implements AdapterView.OnItemClickListener {

    final AllApplicationsActivity activity;
    final int position;

    AppSelectListener(AllApplicationsActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The slot key takes getAlbum of the entry and the summary takes getTitle.
        activity.controls.get(position).setKey(activity.apps.get(i).getAlbum());
        activity.controls.get(position).setSummary(activity.apps.get(i).getTitle());
        activity.app.saveControls(activity.controls);
        PermissionHelper.notifyAppChanged(activity);
        activity.finish();
    }
}
