/*
 * Reads the current volume step of an AudioManager stream type such as AudioManager.STREAM_RING.
 */
package app.controlcenter.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;

public class VolumeReader {

    private AudioManager audioManager;
    private int maxRingVolume;
    private int maxMusicVolume;

    @SuppressLint("WrongConstant")
    public VolumeReader(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Maximums for the music and ring streams are read once, when the object is built.
        maxMusicVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        maxRingVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
    }

    public int getVolume(int type) {
        return audioManager.getStreamVolume(type);
    }

}
