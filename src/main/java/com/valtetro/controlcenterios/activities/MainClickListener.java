/*
 * Dispatches clicks on the main screen by view id. Most buttons open a screen, dialog or link. The
 * enable control, bar-position buttons and toggles change state held on the activity and in
 * AppPreferences, and the enable and position buttons then start or stop the service, or call
 * startServiceIfEnabled.
 */
package com.valtetro.controlcenterios.activities;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.valtetro.controlcenterios.R;

import app.controlcenter.AppPreferences;
import dialogs.FeedbackDialog;
import dialogs.OptionsDialog;
import utils.PermissionHelper;
import tracking.EventTracker;

import com.valtetro.controlcenterios.screenrecording.activity.ScreenRecordingSetupActivity;

class MainClickListener implements View.OnClickListener {
   final MainActivity activity;

   MainClickListener(MainActivity activity) {
      this.activity = activity;
   }

   public void onClick(View v) {
      switch(v.getId()) {
      case R.id.premium_button:
         break;
      case R.id.enable_button:
      case R.id.enable_icon:
         // The switch is flipped first and its new state drives everything after, so the row and
         // its icon act like a tap on the switch itself.
         this.activity.enableSwitch.setChecked(!this.activity.enableSwitch.isChecked());
         Log.d("TEST", "ONCLICK " + this.activity.enableSwitch.isChecked());
         if(this.activity.enableSwitch.isChecked()) {
            // Both overlay and write-settings permission are needed to start the service; if
            // either is missing the switch goes back off and the overlay permission is requested.
            if(MainActivity.hasOverlayPermission(this.activity) && PermissionHelper.canWriteSettings(this.activity)) {
               this.activity.startControlService(true);
            } else {
               this.activity.enableSwitch.setChecked(false);
               this.activity.requestOverlayPermission();
            }

            // autoStart follows the tap, not the outcome: with a permission missing it is still
            // true while the switch, and so the stored is_enable, are false.
            this.activity.autoStart = true;
         } else {
            this.activity.stopControlService();
            this.activity.autoStart = false;
         }
         // Stored for both states, so an enabled bar comes back on the next start and a disabled one stays off.
         AppPreferences.getInstance(this.activity).setBoolean("is_enable", this.activity.enableSwitch.isChecked());
         break;
      case R.id.setup_button:
         this.activity.startActivity(new Intent(this.activity, ControlCenterSettingActivity.class));
         break;
      case R.id.wallpaper_type_button:
         this.activity.showWallpaperDialog();
         break;
      case R.id.auto_launcher_setting_container:
         this.activity.startActivity(new Intent(this.activity, SelectMusicAppActivity.class));
         break;
      case R.id.top_center_button:
         // Each bar-position button shows the choice, saves it under bar_position as 0, 1 or 2,
         // then calls startServiceIfEnabled.
         MainActivity.showBarPosition(this.activity, 0);
         AppPreferences.getInstance(this.activity).setInt("bar_position", 0);
         this.activity.startServiceIfEnabled();
         Log.e("TEST", "XXXXXXXXXX notifi service 4");
         break;
      case R.id.top_left_button:
         MainActivity.showBarPosition(this.activity, 1);
         AppPreferences.getInstance(this.activity).setInt("bar_position", 1);
         this.activity.startServiceIfEnabled();
         Log.e("TEST", "XXXXXXXXXX notifi service 2");
         break;
      case R.id.bar_position_button:
         MainActivity.showBarPosition(this.activity, 2);
         AppPreferences.getInstance(this.activity).setInt("bar_position", 2);
         this.activity.startServiceIfEnabled();
         Log.e("TEST", "XXXXXXXXXX notifi service 3");
         break;
      case R.id.screen_record_button:
         // When checkStoragePermission returns false nothing more happens on this tap.
         if(this.activity.checkStoragePermission()) {
            this.activity.startActivity(new Intent(this.activity, ScreenRecordingSetupActivity.class));
         }
         break;
      case R.id.lock_screen_button:
         // Only the switch is flipped here; saving is left to its checked-change listener, such as
         // SettingsCheckedListener's lockscreen_switch case when that is attached.
         this.activity.lockScreenSwitch.setChecked(!this.activity.lockScreenSwitch.isChecked());
         break;
      case R.id.color_button:
         this.activity.showColorPicker();
         break;
      case R.id.hide_in_full_screen_button:
      case R.id.hideForFullScreen_icon:
         // Flips the checkbox; any saving comes from its own listener.
         this.activity.hideInFullScreenCheck.setChecked(!this.activity.hideInFullScreenCheck.isChecked());
         break;
      case R.id.share_button:
         // Shares a plain-text line with this package's store link through a chooser, then records
         // the share event.
         Intent sharingIntent = new Intent();
         sharingIntent.setAction(Intent.ACTION_SEND);
         sharingIntent.putExtra(Intent.EXTRA_TEXT, "#Best touch app :D \nhttps://play.google.com/store/apps/details?id=" + this.activity.getPackageName());
         sharingIntent.setType("text/plain");
         this.activity.startActivity(Intent.createChooser(sharingIntent, "Share via"));
         EventTracker.trackShare(this.activity);
         break;
      case R.id.feedback_button:
      // Feedback and rate both lead to the same FeedbackDialog.
      case R.id.rate_button:
         new FeedbackDialog(this.activity);
         break;
      case R.id.language_button:
         this.activity.showLanguageDialog();
         break;
      case R.id.info_button:
         // Opens the policy page in whatever app handles the link.
         this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://sites.google.com/view/example-policy")));
         break;
      case R.id.account_button:
         this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
         break;
      case R.id.about_popup:
         (new OptionsDialog(this.activity, android.R.style.Theme_Holo_Dialog_NoActionBar)).show();
         break;
      case R.id.vibration_button:
      case R.id.vibration_icon:
         // The vibration row and its icon toggle the checkbox the same way.
         this.activity.vibrationCheck.setChecked(!this.activity.vibrationCheck.isChecked());
         break;
      case R.id.launch_hint_layer:
         // Gone, not just invisible, so the hint layer also stops taking touches.
         this.activity.launchHintLayer.setVisibility(View.GONE);
      }

   }
}
