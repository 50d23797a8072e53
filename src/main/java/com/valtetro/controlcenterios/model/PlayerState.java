/*
 * Mutable holder for the current media state: artist, title, album, whether playback is running,
 * and a package name. Only title, artist and the playing flag have getters; album and package name
 * can be set here but not read back through this class.
 */
package com.valtetro.controlcenterios.model;

import android.util.Log;

public class PlayerState {

    private String artist;
    private String title;
    private String album;
    private boolean playing;
    /** Package of the media session followed; written by MediaSessionHandler. */
    private String packageName;

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        // Logs each artist change under the tag TEST before storing it.
        Log.d("TEST", "Music set track " + artist);
        this.artist = artist;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
