/*
 * Wraps app.ui.OverlayManager for the screen recorder. attach puts a FloatingMenuView on screen
 * with its params, and detach takes the added windows down again.
 */
package com.valtetro.controlcenterios.screenrecording.view;

import android.content.Context;

import app.ui.ControlCenterListener;
import app.ui.OverlayManager;

/**
 * The recorder's name for app.ui.OverlayManager: attach adds the floating menu window, detach
 * removes the windows again.
 */
public class OverlayController extends OverlayManager {

    public OverlayController(Context context, ControlCenterListener listener) {
        super(context, listener);
    }

    public void attach(FloatingMenuView menuView, OverlayParams params) {
        params.shape = params.scale;
        addView(menuView, params);
    }

    public void detach() {
        removeAll();
    }

    public static class OverlayParams extends OverlayManager.PositionConfig {
        /**
         * Defaults to 1.0. attach copies this value into shape before adding the view.
         */
        public float scale = 1.0f;
    }
}
