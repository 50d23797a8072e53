package com.valtetro.controlcenterios.activities;

import android.view.View;
import android.widget.AdapterView;

import utils.PermissionHelper;

/**
 * Binds the tapped list entry appIndex to the fixed control slot position, saves the whole control
 * list, notifies, then closes the picker.
 */
class AppSelectListener implements AdapterView.OnItemClickListener {

    final AllApplicationsActivity activity;
    final int slotPosition;

    AppSelectListener(AllApplicationsActivity activity, int slotPosition) {
        this.activity = activity;
        this.slotPosition = slotPosition;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int appIndex, long id) {
        // The slot key takes getAlbum of the entry and the summary takes getTitle.
        activity.controls.get(slotPosition).setKey(activity.apps.get(appIndex).getAlbum());
        activity.controls.get(slotPosition).setSummary(activity.apps.get(appIndex).getTitle());
        activity.app.saveControls(activity.controls);
        PermissionHelper.notifyAppChanged(activity);
        activity.finish();
    }
}
