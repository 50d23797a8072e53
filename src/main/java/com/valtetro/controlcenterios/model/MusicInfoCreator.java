/*
 * Rebuilds a MusicInfo from a Parcel by reading artist and then album, the order writeToParcel
 * uses, and assigns them to the package-private fields.
 */
package com.valtetro.controlcenterios.model;

import android.os.Parcel;
import android.os.Parcelable;

final class MusicInfoCreator implements Parcelable.Creator<MusicInfo> {
    @Override
    public MusicInfo createFromParcel(Parcel source) {
        MusicInfo musicInfo = new MusicInfo();
        musicInfo.artist = source.readString();
        musicInfo.album = source.readString();

        return musicInfo;
    }

    @Override
    public MusicInfo[] newArray(int size) {
        return null;
    }
}
