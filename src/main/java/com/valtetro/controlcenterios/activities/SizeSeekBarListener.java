/*
 * Drives the four bar-size sliders: height, margin, opacity and width. Each slider step is 5
 * percent. While dragging only the matching label changes; on release the percent is saved to
 * AppPreferences and startServiceIfEnabled is called, so a drag leads to one save and one service
 * call.
 */
package com.valtetro.controlcenterios.activities;

import android.util.Log;
import android.widget.SeekBar;

import com.valtetro.controlcenterios.R;

import app.controlcenter.AppPreferences;

class SizeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
   final MainActivity activity;

   SizeSeekBarListener(MainActivity activity) {
      this.activity = activity;
   }

   /**
    * Runs for code-set progress too, as fromUser is not checked, so labels follow any change.
    */
   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      switch(seekBar.getId()) {
      case R.id.height_seek:
         // Progress 12 is labelled 60%.
         this.activity.heightText.setText(progress * 5 + "%");
         break;
      case R.id.margin_seek:
         this.activity.marginText.setText(progress * 5 + "%");
         break;
      case R.id.opacity_seek:
         this.activity.opacityText.setText(progress * 5 + "%");
         break;
      case R.id.width_seek:
         this.activity.widthText.setText(progress * 5 + "%");
      }

   }

   public void onStartTrackingTouch(SeekBar seekBar) {
   }

   public void onStopTrackingTouch(SeekBar seekBar) {
      switch(seekBar.getId()) {
      case R.id.height_seek:
         // The stored value is the percent, not the step: progress 12 saves 60 under
         // floatingview_height. The label is written again so it matches what was saved.
         AppPreferences.getInstance(this.activity).setInt("floatingview_height", seekBar.getProgress() * 5);
         this.activity.heightText.setText(seekBar.getProgress() * 5 + "%");
         this.activity.startServiceIfEnabled();
         Log.e("TEST", "XXXXXXXXXX notifi service 9");
         break;
      case R.id.margin_seek:
         AppPreferences.getInstance(this.activity).setInt("floatingview_margin", seekBar.getProgress() * 5);
         this.activity.marginText.setText(seekBar.getProgress() * 5 + "%");
         this.activity.startServiceIfEnabled();
         Log.e("TEST", "XXXXXXXXXX notifi service 10");
         break;
      case R.id.opacity_seek:
         AppPreferences.getInstance(this.activity).setInt("floatingview_opacity", seekBar.getProgress() * 5);
         this.activity.opacityText.setText(seekBar.getProgress() * 5 + "%");
         this.activity.startServiceIfEnabled();
         Log.e("TEST", "XXXXXXXXXX notifi service 11");
         break;
      case R.id.width_seek:
         AppPreferences.getInstance(this.activity).setInt("floatingview_width", seekBar.getProgress() * 5);
         this.activity.widthText.setText(seekBar.getProgress() * 5 + "%");
         this.activity.startServiceIfEnabled();
         Log.e("TEST", "XXXXXXXXXX notifi service 8");
      }

   }
}
