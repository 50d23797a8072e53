/*
 * Routes moves of the panel's sliders to system settings and keeps each slider's icon in step with
 * its value. onProgressChanged switches on the slider's id. Brightness ids set screen brightness
 * and the other ids set a volume stream as a percent, and each then picks a low, mid or high icon
 * from the value's share of the slider's max. When the enlarged brightness or volume panel is
 * showing, a move on the small slider is copied to the large one and handled again under the large
 * slider's id. onStartTrackingTouch requests a missing write-settings permission and switches
 * automatic brightness off.
 */
package com.valtetro.controlcenterios.activities;

import android.media.AudioManager;
import android.view.View;

import com.valtetro.controlcenterios.R;

import com.valtetro.controlcenterios.view.VerticalSeekBar;

import utils.PermissionHelper;

class ControlSeekBarListener implements VerticalSeekBar.OnSeekBarChangeListener {
   /**
    * Panel whose service, settings manager, sliders and icons every callback goes through; set
    * once in the constructor.
    */
   final ControlCenterView panel;

   ControlSeekBarListener(ControlCenterView panel) {
      this.panel = panel;
   }

   @Override
   public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
      // Without write-settings permission every move is silently dropped. The permission is
      // requested in onStartTrackingTouch instead. Values the panel sets from code (the current
      // state) are not written back: the 0..200 round trip would lower the volume a step. Moves
      // mirrored from the small slider to the large one are passed on as the user's below.
      if(fromUser && PermissionHelper.canWriteSettings(this.panel.service)) {
         switch(seekBar.getId()) {
         case R.id.brightness_seek:
            // With the large brightness panel hidden, the small slider drives brightness itself.
            // The bands use integer division, so with a max of 255, values 0 to 24 show low, 25 to
            // 126 mid and 127 up high.
            if(this.panel.brightnessPanel.getVisibility() != View.VISIBLE) {
               this.panel.settingsManager.getScreen().setBrightness(seekBar.getProgress());
               int brightnessMax = seekBar.getMax();
               if(progress < brightnessMax / 2) {
                  if(progress < brightnessMax / 10 && progress >= 0) {
                     this.panel.brightnessIcon.setImageResource(R.drawable.ic_brightness_low);
                  } else {
                     this.panel.brightnessIcon.setImageResource(R.drawable.ic_brightness_mid);
                  }
               } else {
                  this.panel.brightnessIcon.setImageResource(R.drawable.ic_brightness_high);
               }
            } else {
               // The large slider is moved first and then run through this method as a user move,
               // so whichever case matches its id applies the value.
               this.panel.largeBrightnessSeek.setProgress(progress);
               onProgressChanged(this.panel.largeBrightnessSeek, progress, true);
            }
            break;
         case R.id.volumn_seek:
            // Reads the value back from the slider rather than the progress argument; on the
            // mirrored path the large slider was given that same progress just before.
            this.panel.settingsManager.getScreen().setBrightness(seekBar.getProgress());
            int largeBrightnessMax = seekBar.getMax();
            // Uses the same tenth and half bands as the first brightness slider, but with its own
            // set of icons for the large brightness icon.
            if(progress < largeBrightnessMax / 2) {
               if(progress < largeBrightnessMax / 10 && progress >= 0) {
                  this.panel.largeBrightnessIcon.setImageResource(R.drawable.ic_brightness_large_low);
               } else {
                  this.panel.largeBrightnessIcon.setImageResource(R.drawable.ic_brightness_large_mid);
               }
            } else {
               this.panel.largeBrightnessIcon.setImageResource(R.drawable.ic_brightness_large_high);
            }
            break;
         case R.id.sound_seek:
            // The icon has four states: exactly 0, below a third, below two thirds, and the rest.
            this.panel.settingsManager.getVolumeController().setVolumePercent(AudioManager.STREAM_MUSIC, progress);
            // With a max of 100 the bands split at 66 and 33: 0 is mute, 1 to 32 low, 33 to 65 mid
            // and 66 up high.
            if(progress < seekBar.getMax() * 2 / 3) {
               if(progress < seekBar.getMax() / 3) {
                  if(progress > 0 || progress != 0) {
                     this.panel.mediaVolumeIcon.setImageResource(R.drawable.ic_volume_low);
                  } else {
                     this.panel.mediaVolumeIcon.setImageResource(R.drawable.ic_volume_mute);
                  }
               } else {
                  this.panel.mediaVolumeIcon.setImageResource(R.drawable.ic_volume_mid);
               }
            } else {
               this.panel.mediaVolumeIcon.setImageResource(R.drawable.ic_volume_high);
            }
            break;
         case R.id.ring_seek:
            // It uses the same four icon bands as the music slider.
            this.panel.settingsManager.getVolumeController().setVolumePercent(AudioManager.STREAM_NOTIFICATION, progress);
            if(progress < seekBar.getMax() * 2 / 3) {
               if(progress < seekBar.getMax() / 3) {
                  if(progress > 0 || progress != 0) {
                     this.panel.notificationVolumeIcon.setImageResource(R.drawable.ic_volume_low);
                  } else {
                     this.panel.notificationVolumeIcon.setImageResource(R.drawable.ic_volume_mute);
                  }
               } else {
                  this.panel.notificationVolumeIcon.setImageResource(R.drawable.ic_volume_mid);
               }
            } else {
               this.panel.notificationVolumeIcon.setImageResource(R.drawable.ic_volume_high);
            }
            break;
         case R.id.alarm_seek:
            // The ring stream also needs ringer permission. Without it, neither the volume nor
            // the icon changes.
            if(PermissionHelper.canChangeRingerVolume(this.panel.service)) {
               this.panel.settingsManager.getVolumeController().setVolumePercent(AudioManager.STREAM_RING, progress);
               if(progress < seekBar.getMax() * 2 / 3) {
                  if(progress < seekBar.getMax() / 3) {
                     if(progress > 0 || progress != 0) {
                        this.panel.ringVolumeIcon.setImageResource(R.drawable.ic_volume_low);
                     } else {
                        this.panel.ringVolumeIcon.setImageResource(R.drawable.ic_volume_mute);
                     }
                  } else {
                     this.panel.ringVolumeIcon.setImageResource(R.drawable.ic_volume_mid);
                  }
               } else {
                  this.panel.ringVolumeIcon.setImageResource(R.drawable.ic_volume_high);
               }
            }
            break;
         case R.id.music_seek:
            // It uses setMusicVolumePercent rather than the per-stream call, and with the volume
            // panel open the move is forwarded to the large media slider the same way as
            // brightness.
            if(this.panel.volumePanel.getVisibility() != View.VISIBLE) {
               this.panel.settingsManager.getVolumeController().setMusicVolumePercent(progress);
               int mediaMax = seekBar.getMax();
               if(progress < mediaMax * 2 / 3) {
                  if(progress < mediaMax / 3) {
                     if(progress > 0 || progress != 0) {
                        this.panel.volumeIcon.setImageResource(R.drawable.ic_volume_low);
                     } else {
                        this.panel.volumeIcon.setImageResource(R.drawable.ic_volume_mute);
                     }
                  } else {
                     this.panel.volumeIcon.setImageResource(R.drawable.ic_volume_mid);
                  }
               } else {
                  this.panel.volumeIcon.setImageResource(R.drawable.ic_volume_high);
               }
            } else {
               this.panel.mediaVolumeSeek.setProgress(progress);
               onProgressChanged(this.panel.mediaVolumeSeek, progress, true);
            }
         }
      }

   }

   @Override
   public void onStartTrackingTouch(VerticalSeekBar seekBar) {
      // Checked on every touch start, so a user without the permission is sent to request it each
      // time they grab a slider, and their moves stay ignored until it is granted.
      if(PermissionHelper.canWriteSettings(this.panel.service)) {
         // Touching a brightness slider turns automatic brightness off
         if((seekBar.getId() == R.id.brightness_seek || seekBar.getId() == R.id.volumn_seek) && this.panel.settingsManager.getScreen().isAutoBrightness()) {
            this.panel.settingsManager.getScreen().setAutoBrightness(false);
            // Sets the auto-brightness icon's level to 0 to match the setting just turned off.
            this.panel.autoBrightnessIcon.setImageLevel(0);
         }
      } else {
         PermissionHelper.requestWriteSettings(this.panel.service);
      }

   }

   /**
    * Nothing is done on release; each value is applied live in onProgressChanged.
    */
   @Override
   public void onStopTrackingTouch(VerticalSeekBar seekBar) {
   }
}
