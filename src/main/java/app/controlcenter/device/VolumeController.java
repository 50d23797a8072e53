/*
 * Reads stream volumes and sets them from a percent value through AudioManager, converting the
 * value into the stream's volume steps.
 */
package app.controlcenter.device;

import android.content.Context;
import android.media.AudioManager;

public class VolumeController {
    private int maxMusicVolume;
    private int maxRingVolume;
    private AudioManager audioManager;

    public VolumeController(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxMusicVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        maxRingVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
    }

    public boolean isMusicActive() {
        return audioManager != null && audioManager.isMusicActive();
    }

    public int getMaxVolume(int type) {
        return audioManager.getStreamMaxVolume(type);
    }

    public void setMusicVolumePercent(int percent) {
        // The value is divided by 200, so 200 gives the stream maximum and 100 gives half. With a
        // maximum of 15, 100 × 15 / 200 = 7.5, which truncates to 7. Flag 0 changes the volume
        // without showing the system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (percent * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 200f), 0);
    }

    public int getVolume(int type) {
        return audioManager.getStreamVolume(type);
    }

    public void setVolumePercent(int type, int percent) {
        // Same conversion as setMusicVolumePercent, applied to any stream type.
        audioManager.setStreamVolume(type, (int) (percent * audioManager.getStreamMaxVolume(type) / 200f), 0);
    }


}
