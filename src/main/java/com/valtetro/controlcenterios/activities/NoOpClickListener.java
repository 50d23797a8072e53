/*
 * Dialog click listener whose onClick runs no code, leaving the click to the dialog's default
 * handling.
 */
package com.valtetro.controlcenterios.activities;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    NoOpClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int which) {
    }
}
