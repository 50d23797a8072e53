/*
 * Opens the options dialog when the manage layout is clicked, but only while
 * MainActivity.isPremium is false; premium users and every other id get no action.
 */
package com.valtetro.controlcenterios.activities;

import android.view.View;

import com.valtetro.controlcenterios.R;

import dialogs.OptionsDialog;

class OpenDialogClickListener implements View.OnClickListener {
    final MainActivity activity;

    OpenDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        if (!MainActivity.isPremium) {
            switch (v.getId()) {
                case R.id.manage_layout:
                    new OptionsDialog(this.activity, android.R.style.Theme_Holo_Dialog_NoActionBar).show();
                    return;
                default:
                    return;
            }
        }

    }
}
