/*
 * Passes media-controller callbacks on to a MediaSessionHandler. New metadata goes through
 * unchanged, and the playback state is reduced to a playing flag. The handler does the model
 * updates, so this class keeps no state besides that reference.
 */
package com.valtetro.controlcenterios.receiver;

import app.controlcenter.device.MediaSessionHandler;

import android.annotation.SuppressLint;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;

@SuppressLint("NewApi")
public class PlaybackCallback extends MediaController.Callback {

    /**
     * Receives every forwarded update; assigned once, in the constructor.
     */
    private MediaSessionHandler updater;

    public PlaybackCallback(MediaSessionHandler updater) {
        this.updater = updater;
    }

    @Override
    public void onMetadataChanged(MediaMetadata metadata) {
        super.onMetadataChanged(metadata);
        // Metadata is passed exactly as received, without a null check of its own.
        updater.updateMetadata(metadata);
    }

    @Override
    public void onPlaybackStateChanged(PlaybackState state) {
        super.onPlaybackStateChanged(state);
        // Only paused and playing change the flag; a null state, buffering, stopped and other
        // states keep the last value.
        if (state != null && state.getState() == PlaybackState.STATE_PAUSED) {
            updater.setPlaying(false);
        } else if (state != null && state.getState() == PlaybackState.STATE_PLAYING) {
            updater.setPlaying(true);
        }
    }
}
