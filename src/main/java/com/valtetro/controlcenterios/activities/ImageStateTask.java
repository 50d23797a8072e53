package com.valtetro.controlcenterios.activities;

import android.os.AsyncTask;

class ImageStateTask extends AsyncTask<Void, Void, Boolean> {
   final ControlCenterView panel;

   ImageStateTask(ControlCenterView panel) {
      this.panel = panel;
   }

   /**
    * Queries the state off the main thread. Boolean.valueOf never yields null, so onPostExecute
    * can unbox safely.
    */
   protected Boolean doInBackground(Void... args) {
      return Boolean.valueOf(this.panel.service.getModel().isPlaying());
   }

   protected void onPostExecute(Boolean result) {
      super.onPostExecute(result);
      if(result.booleanValue()) {
         this.panel.mediaIcon.setImageResource(2131230927);
      } else {
         this.panel.mediaIcon.setImageResource(2131230928);
      }

   }
}
