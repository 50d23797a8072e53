/*
 * Finishes the control center's close and hide sequences when each animation ends, telling
 * animations apart by identity against fields of the shared ControlCenterView. Any of the three
 * panel-hide animations starts the wallpaper fade-out, and that fade-out's end calls dismissPanel,
 * so a close runs panel hide, then wallpaper fade, then dismissal. Sub-panel close animations only
 * make their panel invisible once they finish, and a toast animation's end hides the text and
 * fades the handle icon back in.
 */
package com.valtetro.controlcenterios.activities;

import android.view.View;
import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {

    final ControlCenterView screen;

    AnimationEndListener(ControlCenterView screen) {
        this.screen = screen;
    }
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Compared by reference, so only the exact Animation objects held by the screen match; a
        // freshly loaded copy would fall through every branch.
        if (animation == screen.wallpaperFadeOut) {
            // Alpha is pinned to 0 because a view animation does not keep its end state by
            // default, so the wallpaper would otherwise reappear.
            screen.wallpaperView.setAlpha(0.0f);
            screen.dismissPanel();
        } else if (animation == screen.panelHideAnim
                || animation == screen.panelHideRight
                || animation == screen.panelHideLeft) {
            screen.wallpaperView.startAnimation(screen.wallpaperFadeOut);
            // The panel is made transparent for the same reason, so it does not snap back into
            // view while the wallpaper fades.
            screen.controlPanel.setAlpha(0.0f);
        } else if (animation == screen.timeoutClosePortrait
                || animation == screen.timeoutCloseLandscape
                || animation == screen.timeoutCloseTablet) {
            screen.timeoutPanel.setVisibility(View.INVISIBLE);
        } else if (animation == screen.brightnessClosePortrait
                || animation == screen.brightnessCloseLandscape
                || animation == screen.brightnessCloseTablet) {
            screen.brightnessPanel.setVisibility(View.INVISIBLE);
        } else if (animation == screen.volumeCloseAnim) {
            screen.volumePanel.setVisibility(View.INVISIBLE);
        } else if (animation == screen.handleFadeOut) {
            screen.handleIcon.setVisibility(View.INVISIBLE);
        } else if (animation == screen.toastShowAnim
                || animation == screen.toastChangeAnim) {
            screen.toastText.setVisibility(View.INVISIBLE);
            screen.handleIcon.setVisibility(View.VISIBLE);
            // The handle starts at alpha 0 and animates to 1 over the platform's medium animation
            // time.
            screen.handleIcon.setAlpha(0.0f);
            screen.handleIcon.animate().alpha(1.0f).setDuration(
                    screen.service.getResources().getInteger(android.R.integer.config_mediumAnimTime))
                    .start();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
