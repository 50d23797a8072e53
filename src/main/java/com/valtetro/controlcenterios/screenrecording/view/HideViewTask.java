package com.valtetro.controlcenterios.screenrecording.view;

import android.util.Log;

class HideViewTask implements Runnable {

    private final FloatingMenuView overlay;

    HideViewTask(FloatingMenuView overlay) {
        this.overlay = overlay;
    }

    @Override
    public void run(){
        try {
            Log.d("TEST", "Set hide");
            // dimmedAlpha is applied to the window params. Exceptions from updateViewLayout, such
            // as when the view is not attached, are logged.
            overlay.layoutParams.alpha = overlay.dimmedAlpha;
            overlay.windowManager.updateViewLayout(overlay, overlay.layoutParams);
        } catch ( Exception e) {
            e.printStackTrace();
        }
    }
}
