/*
 * A quit tap first shows an ad; going on to the quit screen waits for QuitAdCloseListener's close
 * callback.
 */
package com.valtetro.controlcenterios.activities;

import android.view.View;

class QuitClickListener implements View.OnClickListener {
   final MainActivity activity;

   QuitClickListener(MainActivity activity) {
      this.activity = activity;
   }

   public void onClick(View v) {
      this.activity.adManager.showAd(new QuitAdCloseListener(this));
   }
}
