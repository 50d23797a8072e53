/*
 * Routes taps on the change-background screen: open the image picker, apply and close, go back, or
 * toggle a blur over the wallpaper view and store that state under "is_blur".
 */
package com.valtetro.controlcenterios.activities;

import android.util.Log;
import android.view.View;

import com.valtetro.controlcenterios.R;

import app.controlcenter.AppPreferences;
import jp.wasabeef.blurry.Blurry;

class BackgroundClickListener implements View.OnClickListener {

    final ChangeBackgroundActivity activity;

    BackgroundClickListener(ChangeBackgroundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_image:
                activity.launchImagePicker();
                break;

            case R.id.button_save:
                // The background is applied before finish, so this button always saves the choice
                // as it leaves.
                activity.applyBackground();
                activity.finish();
                break;

            case R.id.nav_back:
                activity.onBackPressed();
                break;

            // blurApplied is the blur state. When it is true, a tap removes the blur.
            // When it is false, a tap applies radius 20 with sampling 7.
            case R.id.check_blur:
                if (activity.blurApplied) {
                    Blurry.delete(activity.findViewById(R.id.wallpaper_view));
                    activity.blurApplied = false;
                } else {
                    // The logged time covers only the builder calls up to onto; the blur is
                    // requested with async and a 200 ms fade.
                    long startTime = System.currentTimeMillis();
                    Blurry.Composer builder = Blurry.with(activity);
                    builder.radius(20);
                    builder.sampling(7);
                    builder.async();
                    builder.animate(200);
                    builder.onto(activity.findViewById(R.id.wallpaper_view));
                    Log.d("BACKGROUND", "TIME " + (System.currentTimeMillis() - startTime) + "ms");
                    activity.blurApplied = true;
                }
                // The stored "is_blur" always matches blurApplied after the toggle.
                AppPreferences.getInstance(activity).setBoolean("is_blur", activity.blurApplied);
                break;
        }
    }
}
