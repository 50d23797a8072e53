/*
 * Saves the color picked under the "color" preference, paints MainActivity's colorCard with it,
 * and then calls the activity's startServiceIfEnabled so the change can take effect.
 */
package com.valtetro.controlcenterios.activities;

import app.controlcenter.AppPreferences;

import android.util.Log;

class ColorSelectListener implements com.larswerkman.holocolorpicker.ColorPicker.OnColorSelectedListener {
    final MainActivity activity;

    ColorSelectListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // com.larswerkman.holocolorpicker.ColorPicker.OnColorSelectedListener
    public void onColorSelected(int color) {
        AppPreferences.getInstance(this.activity).setInt("color", color);
        this.activity.colorCard.setCardBackgroundColor(color);
        this.activity.startServiceIfEnabled();
        Log.e("TEST", "XXXXXXXXXX notifi service 1");
    }
}
