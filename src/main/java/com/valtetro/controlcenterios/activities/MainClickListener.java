package com.valtetro.controlcenterios.activities;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import app.controlcenter.AppPreferences;
import dialogs.FeedbackDialog;
import dialogs.OptionsDialog;
import utils.PermissionHelper;
import tracking.EventTracker;

import com.valtetro.controlcenterios.screenrecording.activity.ScreenRecordingSetupActivity;

/**
 * Routes clicks from the main settings screen by view id.
 */
class MainClickListener implements View.OnClickListener {
   final MainActivity activity;

   MainClickListener(MainActivity activity) {
      this.activity = activity;
   }

   public void onClick(View v) {
      switch(v.getId()) {
      // This id is handled deliberately as a no-op.
      case 2131296458:
         break;
      case 2131296772:
      case 2131296776:
         // Both ids flip the same switch. The code below reads its new state.
         this.activity.enableSwitch.setChecked(!this.activity.enableSwitch.isChecked());
         Log.d("TEST", "ONCLICK " + this.activity.enableSwitch.isChecked());
         if(this.activity.enableSwitch.isChecked()) {
            // Enabling needs both overlay and write-settings permission. Without them, the switch
            // is forced back off before "is_enable" is saved.
            if(MainActivity.hasOverlayPermission(this.activity) && PermissionHelper.canWriteSettings(this.activity)) {
               this.activity.startControlService(true);
            } else {
               this.activity.enableSwitch.setChecked(false);
               this.activity.requestOverlayPermission();
            }

            this.activity.autoStart = true;
         } else {
            this.activity.stopControlService();
            this.activity.autoStart = false;
         }
         // Stored for both states, so an enabled bar comes back on the next start and a disabled one stays off.
         AppPreferences.getInstance(this.activity).setBoolean("is_enable", this.activity.enableSwitch.isChecked());
         break;
      case 2131296461:
         this.activity.startActivity(new Intent(this.activity, ControlCenterSettingActivity.class));
         break;
      case 2131296466:
         this.activity.showWallpaperDialog();
         break;
      case 2131296472:
         this.activity.startActivity(new Intent(this.activity, SelectMusicAppActivity.class));
         break;
      case 2131296477:
         // Positions 0, 1 and 2 are shown, then stored under "bar_position". The service is
         // restarted only after the write, so it reads the new value.
         MainActivity.showBarPosition(this.activity, 0);
         AppPreferences.getInstance(this.activity).setInt("bar_position", 0);
         this.activity.startServiceIfEnabled();
         Log.e("TEST", "XXXXXXXXXX notifi service 4");
         break;
      case 2131296481:
         MainActivity.showBarPosition(this.activity, 1);
         AppPreferences.getInstance(this.activity).setInt("bar_position", 1);
         this.activity.startServiceIfEnabled();
         Log.e("TEST", "XXXXXXXXXX notifi service 2");
         break;
      case 2131296485:
         MainActivity.showBarPosition(this.activity, 2);
         AppPreferences.getInstance(this.activity).setInt("bar_position", 2);
         this.activity.startServiceIfEnabled();
         Log.e("TEST", "XXXXXXXXXX notifi service 3");
         break;
      case 2131296489:
         if(this.activity.checkStoragePermission()) {
            this.activity.startActivity(new Intent(this.activity, ScreenRecordingSetupActivity.class));
         }
         break;
      case 2131296671:
         // setChecked triggers any checked-change listener on the switch. That listener, not this
         // one, applies the change.
         this.activity.lockScreenSwitch.setChecked(!this.activity.lockScreenSwitch.isChecked());
         break;
      case 2131296687:
         this.activity.showColorPicker();
         break;
      case 2131296700:
      case 2131296701:
         this.activity.hideInFullScreenCheck.setChecked(!this.activity.hideInFullScreenCheck.isChecked());
         break;
      case 2131296713:
         Intent sharingIntent = new Intent();
         sharingIntent.setAction("android.intent.action.SEND");
         // The link is built from the running package name, so it follows the installed app id.
         sharingIntent.putExtra("android.intent.extra.TEXT", "#Best touch app :D \nhttps://play.google.com/store/apps/details?id=" + this.activity.getPackageName());
         sharingIntent.setType("text/plain");
         this.activity.startActivity(Intent.createChooser(sharingIntent, "Share via"));
         EventTracker.trackShare(this.activity);
         break;
      case 2131296716:
      case 2131296746:
         new FeedbackDialog(this.activity);
         break;
      case 2131296717:
         this.activity.showLanguageDialog();
         break;
      case 2131296742:
         this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://sites.google.com/view/example-policy")));
         break;
      case 2131296750:
         this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
         break;
      case 2131296754:
         (new OptionsDialog(this.activity, android.R.style.Theme_Holo_Dialog_NoActionBar)).show();
         break;
      case 2131296785:
      case 2131296786:
         this.activity.vibrationCheck.setChecked(!this.activity.vibrationCheck.isChecked());
         break;
      case 2131296998:
         // 8 is View.GONE, so the hint layer also stops taking touches.
         this.activity.launchHintLayer.setVisibility(8);
      }

   }
}
