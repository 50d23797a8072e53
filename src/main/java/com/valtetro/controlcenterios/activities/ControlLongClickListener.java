/*
 * Handles long presses in the control panel. Tiles 2 to 5 open the matching system settings screen
 * and dismiss the panel. Slots 0 to 7 open the app picker for their AppInfo id, so another app can
 * be bound to that slot. The media title bar returns false and every other view returns true.
 */
package com.valtetro.controlcenterios.activities;

import android.view.View;

import com.valtetro.controlcenterios.R;

class ControlLongClickListener implements View.OnLongClickListener {

    final ControlCenterView screen;

    ControlLongClickListener(ControlCenterView screen) {
        this.screen = screen;
    }
    @Override
    public boolean onLongClick(View view) {
        int appPosition = -1;
        // Checked before the switch: returning false leaves the long press unconsumed, so the
        // title bar's normal click still fires on release.
        if (view.getId() == R.id.media_title_bar) {
            return false;
        }
        switch (view.getId()) {
            case R.id.slot1:
                appPosition = 0;
                break;
            case R.id.slot2:
                appPosition = 1;
                break;
            case R.id.slot3:
                appPosition = 2;
                break;
            case R.id.slot4:
                appPosition = 3;
                break;
            case R.id.slot5:
                appPosition = 4;
                break;
            case R.id.slot6:
                appPosition = 5;
                break;
            case R.id.slot7:
                appPosition = 6;
                break;
            case R.id.slot8:
                appPosition = 7;
                break;
            case R.id.tile2:
                screen.settingsManager.getAirplane().openAirplaneSettings();
                screen.dismissPanel();
                break;
            case R.id.tile3:
                screen.settingsManager.getLocation().openLocationSettings();
                screen.dismissPanel();
                break;
            case R.id.tile4:
                screen.settingsManager.getBluetooth().openBluetoothSettings();
                screen.dismissPanel();
                break;
            case R.id.tile5:
                screen.settingsManager.getWifi().openWifiSettings();
                screen.dismissPanel();
                break;
        }

            // Slots past the end of the app list and ids other than the four listed do nothing,
            // but the press is still consumed.
            if (appPosition != -1 && screen.service.getApps().size() > appPosition) {
                int id = screen.service.getApps().get(appPosition).getId();
                switch (id) {
                    case 1028:
                        // The label and slot position let the picker's result be stored back into
                        // this slot.
                        screen.openAllApplications("Camera", appPosition);
                        break;

                    case 1000:
                        screen.openAllApplications("Clock", appPosition);
                        break;

                    case 1001:
                        screen.openAllApplications("Calculator", appPosition);
                        break;

                    case 2000:
                        screen.openAllApplications("one", appPosition);
                        break;
                }
            }
            // Consumed, so no click follows the long press.
            return true;
    }
}
