/*
 * Saves each settings toggle as soon as its checked state changes, picking the key by the view's
 * id. The lock-screen switch writes to two stores and does not touch the service. The other three
 * each save one AppPreferences flag and then call startServiceIfEnabled.
 */
package com.valtetro.controlcenterios.activities;

import android.util.Log;
import android.widget.CompoundButton;

import com.valtetro.controlcenterios.R;

import app.controlcenter.AppPreferences;
import app.controlcenter.SharedPreferenceHelper;

class SettingsCheckedListener implements CompoundButton.OnCheckedChangeListener {
   final MainActivity activity;

   SettingsCheckedListener(MainActivity activity) {
      this.activity = activity;
   }

   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      switch(buttonView.getId()) {
      case R.id.lockscreen_switch:
         // Lock-screen state goes into SharedPreferenceHelper under is_lock_screen and also
         // through AppPreferences.setLockScreen.
         SharedPreferenceHelper.getInstance(this.activity).putBoolean("is_lock_screen", isChecked);
         AppPreferences.setLockScreen(this.activity, isChecked);
         break;
      case R.id.hide_in_full_screen_checkbox:
         AppPreferences.getInstance(this.activity).setBoolean("hide_in_full_screen", isChecked);
         this.activity.startServiceIfEnabled();
         Log.e("TEST", "XXXXXXXXXX notifi service 7");
         break;
      case R.id.notification_checkbox:
         AppPreferences.getInstance(this.activity).setBoolean("is_notification", isChecked);
         this.activity.startServiceIfEnabled();
         Log.e("TEST", "XXXXXXXXXX notifi service 5");
         break;
      case R.id.vibration_checkbox:
         AppPreferences.getInstance(this.activity).setBoolean("vibration", isChecked);
         this.activity.startServiceIfEnabled();
         Log.e("TEST", "XXXXXXXXXX notifi service 6");
      }

   }
}
