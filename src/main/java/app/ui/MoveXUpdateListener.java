/*
 * Update listener that copies each animated int into the window's x and applies it to the window
 * at once.
 */
package app.ui;

import android.animation.ValueAnimator;

/**
 * Moves the window along x with an int animator (the snap animation of moveTo).
 */
class MoveXUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private final DraggableFloatView view;

    MoveXUpdateListener(DraggableFloatView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.layoutParams.x = (int) animation.getAnimatedValue();
        try {
            // The layout is applied on every frame. An IllegalArgumentException, which is thrown
            // when the view is not attached, is printed and the animation keeps running.
            view.windowManager.updateViewLayout(view, view.layoutParams);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
