/*
 * Animator listener bound to one DraggableFloatView that clears the view's animator field when an
 * animation ends.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Forgets the snap animator once it has ended or was cancelled, so cancelMoveAnimation has
 * nothing left to cancel.
 */
class MoveAnimatorListener extends AnimatorListenerAdapter {

    private final DraggableFloatView view;

    MoveAnimatorListener(DraggableFloatView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The check compares by identity, so an older animator that ends after a newer one has
        // started does not clear the newer one. Animator also calls onAnimationEnd after a cancel.
        if (view.animator == animation) {
            view.animator = null;
        }
    }
}
