/*
 * Slides the floating menu window horizontally: each frame's animated value, which must be an
 * Integer, becomes the window x and is applied through the window manager, printing any
 * IllegalArgumentException from the update.
 */
package com.valtetro.controlcenterios.screenrecording.view;

import android.animation.ValueAnimator;

class HorizontalAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    private final FloatingMenuView overlay;

    HorizontalAnimationListener(FloatingMenuView overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        overlay.layoutParams.x = (int) animation.getAnimatedValue();
        try {
            overlay.windowManager.updateViewLayout(overlay, overlay.layoutParams);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

}
