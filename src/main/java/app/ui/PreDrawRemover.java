/*
 * One-shot pre-draw listener that cancels the first draw pass of a floating view and then
 * unregisters itself.
 */
package app.ui;

import android.view.ViewTreeObserver;

class PreDrawRemover implements ViewTreeObserver.OnPreDrawListener {

    final OverlayManager owner;
    final DraggableFloatView view;

    PreDrawRemover(OverlayManager owner, DraggableFloatView view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public boolean onPreDraw() {
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        // Returning false cancels the current draw pass.
        return false;
    }
}
