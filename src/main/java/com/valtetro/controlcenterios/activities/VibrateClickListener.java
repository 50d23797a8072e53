package com.valtetro.controlcenterios.activities;

import android.content.Context;
import android.os.Vibrator;

import com.valtetro.controlcenterios.R;
import com.valtetro.controlcenterios.view.BaseSeekBar;

/**
 * A long press on the brightness or volume seek bar vibrates for 30 ms, then opens the shortcut
 * or toggle panel. Other seek bars are ignored.
 */
class VibrateClickListener implements BaseSeekBar.OnLongPressListener {

    final ControlCenterView screen;

    VibrateClickListener(ControlCenterView screen) {
        this.screen = screen;
    }
    @Override
    public void onLongPress(BaseSeekBar seekBar) {
        int id = seekBar.getId();
        switch (id) {
            case R.id.brightness_seek:
                // Vibrating needs the VIBRATE permission. This switch assumes the service is
                // available.
                ((Vibrator) screen.service.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
                screen.openBrightnessPanel();
                break;
            case R.id.music_seek:
                ((Vibrator) screen.service.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
                screen.openVolumePanel();
                break;
        }
    }
}
