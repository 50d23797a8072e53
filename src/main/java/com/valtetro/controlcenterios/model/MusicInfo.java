/*
 * Carries a track's title, icon, artist and album and can be written to a Parcel, which
 * MusicInfoCreator turns back into an object. Only artist and album go through the parcel, so a
 * recreated object has a null title and icon.
 */
package com.valtetro.controlcenterios.model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class MusicInfo implements Parcelable {
    private String title;
    private Drawable icon;
    /**
     * Package-private so MusicInfoCreator can assign it directly.
     */
    String artist;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public static final Creator<MusicInfo> CREATOR =
            new MusicInfoCreator();

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    String album;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes artist first and album second; MusicInfoCreator reads them in this same order, so
        // both sides have to change together.
        dest.writeString(artist);
        dest.writeString(album);
    }


}
