/*
 * Reports whether the ringer is silent and flips it through AudioManager. A silent ringer is set
 * to normal; any other mode is set to silent. The AudioManager is fetched once in the constructor.
 */
package app.controlcenter.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;

public class RingerController {
    private AudioManager audioManager;

    @SuppressLint("WrongConstant")
    public RingerController(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean isSilent() {
        // Vibrate counts as not silent, so toggling from vibrate goes to silent.
        return (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT);
    }

    public void toggleRingerMode() {

        if (isSilent()) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        } else {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
    }
}
