package com.valtetro.controlcenterios.activities;


import com.valtetro.controlcenterios.R;

import jp.wasabeef.blurry.Blurry;

/**
 * Applies the same blur as the check_blur toggle and sets blurApplied, so the next toggle tap
 * removes the blur.
 */
class BlurAnimationRunnable implements Runnable {
    final ChangeBackgroundActivity activity;
    BlurAnimationRunnable(ChangeBackgroundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Blurry.Composer builder = Blurry.with(activity);
        builder.radius(20);
        builder.sampling(7);
        builder.async();
        builder.animate(200);
        builder.onto(activity.findViewById(R.id.wallpaper_view));
        activity.blurApplied = true;
    }
}
