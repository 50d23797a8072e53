/*
 * Animator listener bound to one screen and one sub-panel; when the main panel's property
 * animation ends, it removes itself and makes that sub-panel INVISIBLE.
 */
package com.valtetro.controlcenterios.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Once the main panel has faded back in, hides the sub-panel it returned from, also when that
 * sub-panel's own exit animation never ran (a view animation runs only while its view is drawn).
 * The panel's animator keeps its listener for later animations, so this one takes itself off.
 */
class SubPanelHideListener extends AnimatorListenerAdapter {

    final ControlCenterView screen;
    final View subPanel;

    SubPanelHideListener(ControlCenterView screen, View subPanel) {
        this.screen = screen;
        this.subPanel = subPanel;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        screen.controlPanel.animate().setListener(null);
        // INVISIBLE keeps the sub-panel's layout space, unlike GONE.
        subPanel.setVisibility(View.INVISIBLE);
    }
}
