package com.valtetro.controlcenterios.screenrecording.view;

import android.animation.ValueAnimator;

class VerticalAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    private final FloatingMenuView overlay;

    VerticalAnimationListener(FloatingMenuView overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast unboxes an Integer, so this listener works only with int-valued animators. A
        // float animator would throw ClassCastException.
        overlay.layoutParams.y = (int) animation.getAnimatedValue();
        try {
            overlay.windowManager.updateViewLayout(overlay, overlay.layoutParams);
        } catch (IllegalArgumentException ignored) {
        }
    }
}
