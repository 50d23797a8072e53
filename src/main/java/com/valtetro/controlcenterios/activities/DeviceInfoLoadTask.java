package com.valtetro.controlcenterios.activities;

import android.os.AsyncTask;

/**
 * Reads the device name and details off the main thread, then shows them on it.
 */
class DeviceInfoLoadTask extends AsyncTask<String, Void, String[]> {
   final ControlCenterView panel;

   DeviceInfoLoadTask(ControlCenterView panel) {
      this.panel = panel;
   }

   protected String[] doInBackground(String... args) {
      return new String[]{this.panel.service.getStatusHelper().getName(), this.panel.service.getStatusHelper().getDetails()};
   }

   protected void onPostExecute(String[] result) {
      super.onPostExecute(result);
      // If either view is null, the result is dropped.
      if(this.panel.deviceNameText != null && this.panel.deviceInfoText != null) {
         if(result[0] == null) {
            this.panel.deviceNameText.setText(this.panel.service.getString(2131689670));
         } else {
            this.panel.deviceNameText.setText(result[0]);
         }

         this.panel.deviceInfoText.setText(result[1]);
         // The selected state lets a marquee TextView scroll long details.
         this.panel.deviceInfoText.setSelected(true);
      }

   }
}
