/*
 * Item listener that stores the tapped entry of SelectMusicAppActivity.items as the music app and
 * closes that screen. The entry's artist, album and title are written to music_app_name,
 * music_app_package and music_app_activity. The tap position indexes items directly, so the list
 * shown must follow the order of items.
 */
package com.valtetro.controlcenterios.activities;

import android.view.View;
import android.widget.AdapterView;

import app.controlcenter.AppPreferences;

class MusicAppClickListener implements AdapterView.OnItemClickListener {
    final SelectMusicAppActivity musicActivity;

    MusicAppClickListener(SelectMusicAppActivity activity) {
        musicActivity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        AppPreferences.getInstance(musicActivity).setString("music_app_name", musicActivity.items.get(pos).getArtist());
        AppPreferences.getInstance(musicActivity).setString("music_app_package", musicActivity.items.get(pos).getAlbum());
        AppPreferences.getInstance(musicActivity).setString("music_app_activity", musicActivity.items.get(pos).getTitle());
        musicActivity.finish();
    }
}
