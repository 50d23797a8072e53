/*
 * Dialog button listener that calls checkStoragePermission on its MainActivity for any button,
 * ignoring the dialog and the button index.
 */
package com.valtetro.controlcenterios.activities;

import android.content.DialogInterface;

class MainDialogClickListener implements DialogInterface.OnClickListener {
    final MainActivity mainActivity;

    MainDialogClickListener(MainActivity activity) {
        mainActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        mainActivity.checkStoragePermission();
    }
}
