package com.valtetro.controlcenterios.activities;

import android.view.View;

import com.valtetro.controlcenterios.R;

/**
 * On a bottom slot, a long press opens the app picker to rebind that slot. On a toggle, it either
 * toggles or opens the matching system settings.
 */
class ControlLongClickListener implements View.OnLongClickListener {

    final ControlCenterView screen;

    ControlLongClickListener(ControlCenterView screen) {
        this.screen = screen;
    }
    @Override
    public boolean onLongClick(View view) {
        int appPosition = -1;
        // The music button returns before any handling.
        if (view.getId() == R.id.music_button) {
            return false;
        }
        switch (view.getId()) {
            case R.id.bottom_control_1:
                appPosition = 0;
                break;
            case R.id.bottom_control_2:
                appPosition = 1;
                break;
            case R.id.bottom_control_3:
                appPosition = 2;
                break;
            case R.id.bottom_control_4:
                appPosition = 3;
                break;
            case R.id.bottom_control_5:
                appPosition = 4;
                break;
            case R.id.bottom_control_6:
                appPosition = 5;
                break;
            case R.id.bottom_control_7:
                appPosition = 6;
                break;
            case R.id.bottom_control_8:
                appPosition = 7;
                break;
            case R.id.wifi_toggle:
                screen.settingsManager.wifiSettings().toggle();
                screen.dismissPanel();
                break;
            case R.id.bluetooth_toggle:
                screen.settingsManager.bluetoothSettings().toggle();
                screen.dismissPanel();
                break;
            case R.id.sound_toggle:
                screen.settingsManager.soundSettings().openSettings();
                screen.dismissPanel();
                break;
            case R.id.rotation_toggle:
                screen.settingsManager.rotationSettings().openSettings();
                screen.dismissPanel();
                break;
        }

            // Same bounds rule as the click handler. Toggles leave appPosition at -1, and slot ids
            // not listed do nothing.
            if (appPosition != -1 && screen.service.getSlots().size() > appPosition) {
                int id = screen.service.getSlots().get(appPosition).getId();
                switch (id) {
                    case 1028:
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
            // Always false, so the long press is never reported as consumed.
            return false;
    }
}
