/*
 * Animator listener for the control panel's spring back; when it ends, the listener removes itself
 * from the panel's property animator and calls resetAlphas on the screen.
 */
package com.valtetro.controlcenterios.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Ends the spring back to the open position after a drag: the drag left the panel, wallpaper and
 * overlay at partial alphas, which are restored in full. The panel's animator keeps its listener
 * for later animations, so this one takes itself off.
 */
class PanelOpenListener extends AnimatorListenerAdapter {

    final ControlCenterView screen;

    PanelOpenListener(ControlCenterView screen) {
        this.screen = screen;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        screen.controlPanel.animate().setListener(null);
        screen.resetAlphas();
    }
}
