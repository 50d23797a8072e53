/*
 * Runs after the 200 ms delay that DoubleClickListener posts, and reports a single click only if
 * no second click has reset the shared counter in the meantime.
 */
package com.valtetro.controlcenterios.model;

import android.view.View;

import app.ui.DraggableFloatView;

class DelayedClickRunnable implements Runnable {

    final DoubleClickListener listener;
    final View view;

    DelayedClickRunnable(DoubleClickListener listener, View view) {
        this.listener = listener;
        this.view = view;
    }

    @Override
    public void run() {
        if (listener.clickCount != 0) {
            listener.clickCount = 0;
            // The clicked view must be a DraggableFloatView or this cast throws.
            listener.onSingleClick((DraggableFloatView) view);
        }
    }
}
