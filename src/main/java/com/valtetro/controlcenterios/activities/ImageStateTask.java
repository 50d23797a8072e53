/*
 * Reads the playing state from the service's model off the main thread, then on the main thread
 * sets the play/pause button to the pause icon while playing and to the play icon otherwise.
 */
package com.valtetro.controlcenterios.activities;

import android.os.AsyncTask;

import com.valtetro.controlcenterios.R;

class ImageStateTask extends AsyncTask<Void, Void, Boolean> {
   final ControlCenterView panel;

   ImageStateTask(ControlCenterView panel) {
      this.panel = panel;
   }

   protected Boolean doInBackground(Void... args) {
      return Boolean.valueOf(this.panel.service.getModel().isPlaying());
   }

   protected void onPostExecute(Boolean result) {
      super.onPostExecute(result);
      if(result.booleanValue()) {
         this.panel.playPauseIcon.setImageResource(R.drawable.ic_media_pause);
      } else {
         this.panel.playPauseIcon.setImageResource(R.drawable.ic_media_play);
      }

   }
}
