/*
 * Separates single clicks from double clicks by counting clicks in a field that
 * DelayedClickRunnable reads after a 200 ms window.
 */
package com.valtetro.controlcenterios.model;

import android.os.Handler;
import android.view.View;

import app.ui.DraggableFloatView;

abstract public class DoubleClickListener implements View.OnClickListener {
    int clickCount;

    @Override
    public void onClick(final View view) {
        clickCount++;
        Handler handler = new Handler();
        DelayedClickRunnable runnable = new DelayedClickRunnable(this, view);
        // Example: clicks at 0 and 150 ms reach count 2 and fire onDoubleClick at once; the
        // runnable then fires at 200 ms, finds 0 and does nothing.
        if (clickCount == 1) {
            handler.postDelayed(runnable, 200);
        } else if (clickCount == 2) {
            clickCount = 0;
            onDoubleClick((DraggableFloatView) view);
        }

    }


    abstract public void onSingleClick(DraggableFloatView v);

    abstract public void onDoubleClick(DraggableFloatView v);
}
