/*
 * The background step packs the model's title and artist into a two-slot array, title first, and
 * the main-thread step writes them into the panel's song views.
 */
package com.valtetro.controlcenterios.activities;

import android.os.AsyncTask;

import com.valtetro.controlcenterios.R;

/**
 * Reads the playing title and artist off the main thread, then shows them on it.
 */
class DeviceInfoLoadTask extends AsyncTask<String, Void, String[]> {
   final ControlCenterView panel;

   DeviceInfoLoadTask(ControlCenterView panel) {
      this.panel = panel;
   }

   protected String[] doInBackground(String... args) {
      return new String[]{this.panel.service.getModel().getTitle(), this.panel.service.getModel().getArtist()};
   }

   protected void onPostExecute(String[] result) {
      super.onPostExecute(result);
      // Skipped if either view is absent; a null title shows the not-playing string, while the
      // artist is set as it comes, null included.
      if(this.panel.songTitle != null && this.panel.songArtist != null) {
         if(result[0] == null) {
            this.panel.songTitle.setText(this.panel.service.getString(R.string.media_not_playing));
         } else {
            this.panel.songTitle.setText(result[0]);
         }

         this.panel.songArtist.setText(result[1]);
         this.panel.songArtist.setSelected(true);
      }

   }
}
