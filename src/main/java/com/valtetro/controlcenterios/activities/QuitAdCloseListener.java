/*
 * Once the ad closes, starts QuitActivity in a new task from the activity held by the click
 * listener, then finishes that activity.
 */
package com.valtetro.controlcenterios.activities;

import android.content.Intent;

import helpers.AdManager;

class QuitAdCloseListener implements AdManager.AdCloseListener {
   final QuitClickListener host;

   QuitAdCloseListener(QuitClickListener host) {
      this.host = host;
   }

   public void onAdClosed() {
      Intent intent = new Intent(this.host.activity, QuitActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      this.host.activity.startActivity(intent);
      this.host.activity.finish();
   }
}
