package com.valtetro.controlcenterios.activities;

/**
 * Creates a new SaveWallpaperTask on every run, so no instance is executed twice.
 */
class BlurTaskStarter implements Runnable {
    final ChangeBackgroundActivity activity;
    BlurTaskStarter(ChangeBackgroundActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.new SaveWallpaperTask().execute();
    }
}
