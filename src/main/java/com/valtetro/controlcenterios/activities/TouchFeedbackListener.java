/*
 * Gives pressed controls on the panel a visual response and closes the panel from its background.
 * On touch down, the view or a block containing it is enlarged, scaled or faded depending on the
 * view's id; up or cancel undoes it and sets alpha back to 1. Taps on background areas close the
 * panel on release, unless the panel has flagged the next touch to be ignored. Outside those early
 * exits the method returns false so the views' own touch handling still runs.
 */
package com.valtetro.controlcenterios.activities;

import android.view.MotionEvent;
import android.view.View;

import com.valtetro.controlcenterios.R;

class TouchFeedbackListener implements View.OnTouchListener {
   final ControlCenterView panel;

   TouchFeedbackListener(ControlCenterView panel) {
      this.panel = panel;
   }

   public boolean onTouch(View v, MotionEvent event) {
      int action = event.getAction();
      int id = v.getId();
      // Releasing a touch on the background closes the panel
      if(id == R.id.short_cut_holder || id == R.id.main_control_holder || id == R.id.dismiss_area) {
         // A one-shot skip: the first event on a background area clears the flag and is consumed
         // without closing.
         if(this.panel.ignoreNextTouch) {
            this.panel.ignoreNextTouch = false;
            return true;
         }

         // Returning true on ACTION_DOWN keeps the touch stream coming, so ACTION_UP
         // arrives and can close the panel.
         if(action == MotionEvent.ACTION_DOWN) {
            return true;
         }

         if(action == MotionEvent.ACTION_UP) {
            this.panel.hidePanel();
         }
      }

      // Cancel must restore too, or a view stays enlarged.
      if(action == MotionEvent.ACTION_DOWN) {
         // Groups on down: tool rows and the media title bar enlarge the media block and shrink
         // the view to 0.8 at alpha 0.6. Tiles 2 to 5 enlarge the connectivity block, timeout
         // labels grow to 1.5, tile6 is only enlarged, and the brightness and music sliders
         // enlarge their parent. volumn_seek gets no effect, and anything else is enlarged and
         // dimmed.
         if(id != R.id.tool_row2 && id != R.id.tool_row1 && id != R.id.tool_row3 && id != R.id.media_title_bar) {
            if(id != R.id.tile2 && id != R.id.tile3 && id != R.id.tile4 && id != R.id.tile5) {
               if(id != R.id.tv_screen_timeout_15 && id != R.id.tv_screen_timeout_30 && id != R.id.tv_screen_timeout_45 && id != R.id.tv_screen_timeout_60 && id != R.id.tv_screen_timeout_75 && id != R.id.tv_screen_timeout_90) {
                  if(id == R.id.tile6) {
                     this.panel.enlargeView(v);
                  } else if(id != R.id.brightness_seek && id != R.id.music_seek) {
                     if(id != R.id.volumn_seek) {
                        this.panel.enlargeView(v);
                        this.panel.dimView(v);
                     }
                  } else {
                     this.panel.enlargeView((View)v.getParent());
                  }
               } else {
                  this.panel.scaleView(v, 1.5F);
               }
            } else {
               this.panel.enlargeView(this.panel.connectivityBlock);
               v.setAlpha(0.8F);
            }
         } else {
            this.panel.enlargeView(this.panel.mediaBlock);
            this.panel.scaleView(v, 0.8F);
            v.setAlpha(0.6F);
         }
      } else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
         if(id != R.id.tool_row2 && id != R.id.tool_row1 && id != R.id.tool_row3 && id != R.id.media_title_bar) {
            if(id != R.id.tile2 && id != R.id.tile3 && id != R.id.tile4 && id != R.id.tile5) {
               if(id != R.id.tv_screen_timeout_15 && id != R.id.tv_screen_timeout_30 && id != R.id.tv_screen_timeout_45 && id != R.id.tv_screen_timeout_60 && id != R.id.tv_screen_timeout_75 && id != R.id.tv_screen_timeout_90) {
                  if(id == R.id.brightness_seek || id == R.id.music_seek) {
                     this.panel.restoreView((View)v.getParent());
                  } else {
                     this.panel.restoreView(v);
                  }
               } else {
                  this.panel.restoreView(v);
               }
            } else {
               this.panel.restoreView(this.panel.connectivityBlock);
            }
         } else {
            this.panel.restoreView(this.panel.mediaBlock);
            this.panel.restoreView(v);
         }

         v.setAlpha(1.0F);
      }

      // Returning false leaves the event to the view's own handling, so clicks and slider drags
      // still work.
      return false;
   }
}
