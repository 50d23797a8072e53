package com.valtetro.controlcenterios.activities;

import android.view.MotionEvent;
import android.view.View;

/**
 * Press and release feedback for panel controls. Each press effect must have a matching restore in
 * the release branch.
 */
class TouchFeedbackListener implements View.OnTouchListener {
   final ControlCenterView panel;

   TouchFeedbackListener(ControlCenterView panel) {
      this.panel = panel;
   }

   public boolean onTouch(View v, MotionEvent event) {
      int action = event.getAction();
      int id = v.getId();
      // Releasing a touch on the background closes the panel
      if(id == 2131296879 || id == 2131296878 || id == 2131296471) {
         // Consumes exactly one event and clears the flag.
         if(this.panel.ignoreNextTouch) {
            this.panel.ignoreNextTouch = false;
            return true;
         }

         // Returning true on ACTION_DOWN (0) keeps the touch stream coming, so ACTION_UP (1)
         // arrives and can close the panel.
         if(action == 0) {
            return true;
         }

         if(action == 1) {
            this.panel.hidePanel();
         }
      }

      // 0 is ACTION_DOWN; 1 and 3 are ACTION_UP and ACTION_CANCEL. Cancel must restore too, or a
      // view stays enlarged.
      if(action == 0) {
         if(id != 2131296634 && id != 2131296632 && id != 2131296636 && id != 2131296826) {
            if(id != 2131296982 && id != 2131296983 && id != 2131296984 && id != 2131296985) {
               if(id != 2131297008 && id != 2131297009 && id != 2131297010 && id != 2131297011 && id != 2131297012 && id != 2131297013) {
                  if(id == 2131296986) {
                     this.panel.enlargeView(v);
                  } else if(id != 2131296884 && id != 2131296889) {
                     if(id != 2131296885) {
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
               this.panel.enlargeView(this.panel.quickTile1);
               v.setAlpha(0.8F);
            }
         } else {
            this.panel.enlargeView(this.panel.quickTile6);
            this.panel.scaleView(v, 0.8F);
            v.setAlpha(0.6F);
         }
      } else if(action == 1 || action == 3) {
         if(id != 2131296634 && id != 2131296632 && id != 2131296636 && id != 2131296826) {
            if(id != 2131296982 && id != 2131296983 && id != 2131296984 && id != 2131296985) {
               if(id != 2131297008 && id != 2131297009 && id != 2131297010 && id != 2131297011 && id != 2131297012 && id != 2131297013) {
                  if(id == 2131296884 || id == 2131296889) {
                     this.panel.restoreView((View)v.getParent());
                  } else {
                     this.panel.restoreView(v);
                  }
               } else {
                  this.panel.restoreView(v);
               }
            } else {
               this.panel.restoreView(this.panel.quickTile1);
            }
         } else {
            this.panel.restoreView(this.panel.quickTile6);
            this.panel.restoreView(v);
         }

         // Every release resets the alpha, undoing the 0.8 or 0.6 set on press.
         v.setAlpha(1.0F);
      }

      // Returning false leaves the event to click listeners on the same view.
      return false;
   }
}
