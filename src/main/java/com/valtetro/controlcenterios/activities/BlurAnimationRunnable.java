package com.valtetro.controlcenterios.activities;

import android.view.ViewGroup;

import com.valtetro.controlcenterios.R;

import blur.BlurEffect;

/**
 * Applies the same blur as the check_blur toggle and sets imageChanged, so the next toggle tap
 * removes the blur.
 */
class BlurAnimationRunnable implements Runnable {
    final ChangeBackgroundActivity activity;
    BlurAnimationRunnable(ChangeBackgroundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        BlurEffect.BlurBuilder builder = BlurEffect.createBuilder(activity);
        builder.setRadius(20);
        builder.setSampling(7);
        builder.prepare();
        builder.setDuration(200);
        builder.into((ViewGroup) activity.findViewById(R.id.wallpaper_view));
        activity.imageChanged = true;
    }
}
