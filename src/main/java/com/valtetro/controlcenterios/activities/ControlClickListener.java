/*
 * Handles every tap in the control center panel. Slot views map to positions 0 to 7 in the
 * service's app list, while other views act at once in the first switch: system toggles, media
 * keys, sub-panel open and close, and screen-timeout choices. For a slot, the second switch picks
 * an action by the AppInfo id. Each slot action except the flashlight ends by starting
 * panelHideAnim, which AnimationEndListener chains into the wallpaper fade and dismissPanel;
 * non-slot taps keep appPosition at -1 and return before that step.
 */
package com.valtetro.controlcenterios.activities;

import android.Manifest;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.valtetro.controlcenterios.R;
import com.valtetro.controlcenterios.model.AppInfo;

import app.controlcenter.AppPreferences;
import utils.DisplayUtils;
import utils.PermissionHelper;

class ControlClickListener implements View.OnClickListener {

    final ControlCenterView screen;

    ControlClickListener(ControlCenterView screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {

        // -1 marks a tap that is not on a slot; it makes the method return after the first switch.
        int appPosition = -1;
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
            case R.id.tile7:
                screen.openTimeoutPanel();
                break;
            case R.id.toggle_icon:
                // The level comes from the value before the flip: auto on gives 0, auto off gives
                // 1, so level 1 shows auto brightness as on after the toggle.
                screen.autoBrightnessIcon.setImageLevel(screen.settingsManager.getScreen().isAutoBrightness() ? 0 : 1);
                screen.settingsManager.getScreen().setAutoBrightness(!screen.settingsManager.getScreen().isAutoBrightness());
                break;
            case R.id.tool_row1:
                screen.service.getMediaSessionHandler().sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                break;
            case R.id.tool_row2:
                screen.service.getMediaSessionHandler().sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                break;
            case R.id.tool_row3:
                screen.service.getMediaSessionHandler().sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
                break;
            case R.id.settings_orientation:
                screen.closeBrightnessPanel();
                break;
            case R.id.slider_panel:

                screen.closeVolumePanel();
                break;
            case R.id.media_title_bar: {
                String packageName = AppPreferences.getInstance(screen.service).getString("music_app_package", "");
                // An empty stored package means no music app is set, so the tap does nothing and
                // the panel stays open.
                if(packageName != null && !packageName.equals("")){
                    screen.settingsManager.getAppLauncher().launchApp(packageName);
                    screen.dismissPanel();
                }
                break;
            }
            case R.id.tile9: {
                // Read before the setting changes, so both icons and the choice of animation
                // follow the old value: 1 plays the lock animation because the tap is about to
                // turn auto-rotation off.
                final int autoRotation = screen.settingsManager.getRotation().getAutoRotation();
                screen.rotationWaveIcon.setImageLevel(autoRotation);
                screen.rotationLockIcon.setImageLevel(autoRotation);
                if(autoRotation == 1) {
                    screen.rotationLockIcon.clearAnimation();
                    screen.rotationLockIcon.startAnimation(
                            AnimationUtils.loadAnimation(screen.service, R.anim.rotation_lock));
                }
                else {
                    screen.rotationLockIcon.clearAnimation();
                    screen.rotationLockIcon.startAnimation(
                            AnimationUtils.loadAnimation(screen.service, R.anim.rotation_unlock));
                }
                screen.rotationWaveIcon.clearAnimation();
                screen.rotationWaveIcon.startAnimation(
                        AnimationUtils.loadAnimation(screen.service, R.anim.rotation_wave));

                // Read again here: if the setting is 1 it becomes 0 and the rotation-lock toast is
                // shown as on; otherwise it becomes 1 and the toast is shown as off.
                boolean autoRotationOn = screen.settingsManager.getRotation().getAutoRotation() == 1;
                screen.settingsManager.getRotation().setAutoRotation(autoRotationOn ? 0 : 1);
                if(autoRotationOn) {
                    screen.showToggleToast(screen.service.getString(R.string.toast_rotation_lock), true);
                } else {
                    screen.showToggleToast(screen.service.getString(R.string.toast_rotation_lock), false);
                }
                break;
            }
            case R.id.tile2:
                screen.settingsManager.getAirplane().openAirplaneSettings();
                screen.dismissPanel();
                break;
            case R.id.tile3:
                screen.settingsManager.getLocation().openLocationSettings();
                screen.dismissPanel();
                break;
            case R.id.tile4: {
                // Bluetooth reports 1 for enabled. Example: 1 gives bluetoothOn true, icon level
                // 0, setBluetoothEnabled(0) and an off toast.
                boolean bluetoothOn = screen.settingsManager.getBluetooth().isBluetoothEnabled() == 1;
                screen.bluetoothIcon.setImageLevel(!bluetoothOn ? 1 : 0);
                screen.settingsManager.getBluetooth().setBluetoothEnabled(!bluetoothOn ? 1 : 0);
                if(bluetoothOn){
                    screen.showToggleToast(screen.service.getString(R.string.toast_bluetooth), false);
                } else {
                    screen.showToggleToast(screen.service.getString(R.string.toast_bluetooth), true);
                }
                break;
            }
            case R.id.tile5: {
                // Unlike Bluetooth, Wi-Fi is flipped by toggleWifi, with the icon level and toast
                // chosen from the state read before the call.
                boolean wifiOn = screen.settingsManager.getWifi().isWifiEnabled() == 1;
                screen.wifiIcon.setImageLevel(wifiOn ? 0 : 1);
                screen.settingsManager.getWifi().toggleWifi();
                if(wifiOn){
                    screen.showToggleToast(screen.service.getString(R.string.toast_wifi), false);
                } else {
                    screen.showToggleToast(screen.service.getString(R.string.toast_wifi), true);
                }
                break;
            }
            case R.id.tile8:
                // Without Do Not Disturb access the tap does nothing.
                if (PermissionHelper.isNotificationPolicyAccessGranted(screen.service)) {

                    // Toggled first, so that isSilent, the icon and the toast show the new
                    // mode.
                    screen.settingsManager.getRinger().toggleRingerMode();

                    boolean enabled = screen.settingsManager.getRinger().isSilent();

                    if (enabled) {
                        screen.silentIcon.setImageResource(R.drawable.anim_silent_on);
                        // The cast requires the silent drawables to be frame animations. It is
                        // started after setImageResource, so the new drawable's frames play.
                        AnimationDrawable frameAnimation = (AnimationDrawable) screen.silentIcon.getDrawable();
                        frameAnimation.start();
                        screen.silentTile.setBackgroundResource(R.drawable.bg_tile_on);
                    } else {
                        screen.silentIcon.setImageResource(R.drawable.anim_silent_off);
                        AnimationDrawable frameAnimation = (AnimationDrawable) screen.silentIcon.getDrawable();
                        frameAnimation.start();
                        screen.silentTile.setBackgroundResource(R.drawable.bg_tile_off);
                    }
                    screen.showToggleToast(screen.service.getString(R.string.toast_silent), enabled);
                }
                break;
            // screen timeout options
            case R.id.tv_screen_timeout_15:
                // The six options pass indexes 0 to 5, in the order of their ids from _15 to _90;
                // the same index goes to the setting and to setScreenTimeoutView.
                screen.settingsManager.getScreen().setScreenTimeout(0);
                screen.closeTimeoutPanel();
                screen.setScreenTimeoutView(0);
                break;
            case R.id.tv_screen_timeout_30:
                screen.settingsManager.getScreen().setScreenTimeout(1);
                screen.closeTimeoutPanel();
                screen.setScreenTimeoutView(1);
                break;
            case R.id.tv_screen_timeout_45:
                screen.settingsManager.getScreen().setScreenTimeout(2);
                screen.closeTimeoutPanel();
                screen.setScreenTimeoutView(2);
                break;
            case R.id.tv_screen_timeout_60:
                screen.settingsManager.getScreen().setScreenTimeout(3);
                screen.closeTimeoutPanel();
                screen.setScreenTimeoutView(3);
                break;
            case R.id.tv_screen_timeout_75:
                screen.settingsManager.getScreen().setScreenTimeout(4);
                screen.closeTimeoutPanel();
                screen.setScreenTimeoutView(4);
                break;
            case R.id.tv_screen_timeout_90:
                screen.settingsManager.getScreen().setScreenTimeout(5);
                screen.closeTimeoutPanel();
                screen.setScreenTimeoutView(5);
                break;
            default:
                break;
        }
        // Stops for non-slot taps and for slots past the end of the app list, e.g. slot8 (position
        // 7) when only 6 apps are stored.
        if (appPosition == -1 || screen.service.getApps().size() <= appPosition) {
            return;
        }

        AppInfo info = screen.service.getApps().get(appPosition);
        int id = info.getId();
        // The entry's key is used as the package name and its summary as the class name passed to
        // launchComponent.
        String packageName = info.getKey();
        String className = info.getSummary();

        // For ids 1028, 1000 and 1001 an empty package falls back to a built-in action or the app
        // picker for this slot; id 2000 does nothing until a package is bound.
        switch (id) {
            case 1028:
                if (packageName == null || packageName.equals("")) {
                    // Open an internal camera
                    screen.dismissPanel();
                    DisplayUtils.openCamera(screen.service);
                } else {
                    screen.launchComponent(packageName, className);
                }
                break;

            case 1000:
                if (packageName == null || packageName.equals("")) {
                    // With no bound package the picker opens for this slot, so the user can bind
                    // an app to it.
                    screen.openAllApplications("Clock", appPosition);
                } else {
                    screen.launchComponent(packageName, className);
                }
                break;

            case 1001:
                if (packageName == null || packageName.equals("")) {
                    screen.openAllApplications("Calculator", appPosition);
                } else {
                    screen.launchComponent(packageName, className);
                }
                break;

            case 2000:
                if (packageName != null && !packageName.equals("")) {
                    screen.launchComponent(packageName, className);
                }
                break;

            case 1021:
                // Both branches dismiss the panel. Without storage permission it requests the
                // permission instead of taking the screenshot.
                if (PermissionHelper.hasPermission(screen.service, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    screen.dismissPanel();
                    DisplayUtils.takeScreenshot(screen.service);
                } else {
                    PermissionHelper.requestPermission(screen.service, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    screen.dismissPanel();
                }
                break;

            case 1010:
                // the flashlight toggles in place, the panel stays open
                if (PermissionHelper.hasPermission(screen.service, Manifest.permission.CAMERA)) {
                    boolean torchOn = screen.settingsManager.getTorch().isTorchOn();
                    screen.settingsManager.getTorch().setTorchOn(!torchOn);
                    // The state is read back after setTorchOn rather than assumed, so the tile
                    // shows what the torch reports.
                    int torchLevel = screen.settingsManager.getTorch().isTorchOn() ? 1 : 0;
                    // gridIcons must have more than appPosition entries. Only getApps is
                    // bounds-checked above.
                    screen.gridIcons[appPosition].setImageLevel(torchLevel);
                    if (torchLevel != 0) {
                        view.setBackgroundResource(R.drawable.bg_tile_on);
                        screen.gridIcons[appPosition].setImageResource(R.drawable.ic_flashlight_on);
                        screen.gridIcons[appPosition].getDrawable().setColorFilter(screen.service.getResources().getColor(R.color.flashlight_on_tint), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        view.setBackgroundResource(R.drawable.bg_tile_off);
                        screen.gridIcons[appPosition].setImageResource(R.drawable.ic_flashlight_off);
                        screen.gridIcons[appPosition].getDrawable().setColorFilter(screen.service.getResources().getColor(R.color.flashlight_off_tint), PorterDuff.Mode.SRC_ATOP);
                    }
                } else {
                    PermissionHelper.requestPermission(screen.service, Manifest.permission.CAMERA);
                    screen.dismissPanel();
                }
                // Return, not break, so panelHideAnim never starts here and the panel stays open
                // after a toggle; the permission branch has already dismissed it.
                return;

            case 1032:
                // Screen recording then falls through to the panel hide animation like the other
                // slot actions.
                screen.toggleScreenRecording();
                break;

            default:
                break;
        }
        // Reached by every slot action except the flashlight; through AnimationEndListener this
        // leads to the wallpaper fade and dismissPanel.
        screen.controlPanel.startAnimation(screen.panelHideAnim);
    }
}
