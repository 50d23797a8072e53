/*
 * A splash screen. On KitKat and later it hides the system bars in immersive mode, then shows its
 * layout and initializes the AppLovin SDK. Premium users go on after 1000 ms; other users first
 * get prepareForFreeUser and wait 3350 ms. In both cases SplashToMainRunnable is then posted on a
 * main-thread Handler.
 */
package com.valtetro.controlcenterios.activities;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.applovin.sdk.AppLovinSdk;
import com.valtetro.controlcenterios.R;

import app.controlcenter.AppPreferences;
import utils.ActivityInitializer;

public class SplashActivity extends Activity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        setContentView(R.layout.splash_activity);
        AppLovinSdk.initializeSdk(this);
        int delay = 3350;
        if (AppPreferences.isPremium(this)) {
            delay = 1000;
        } else {
            ActivityInitializer.prepareForFreeUser(this);
        }
        // The Handler is bound to the main looper, so the runnable runs on the UI thread once the
        // delay has passed.
        new Handler().postDelayed(new SplashToMainRunnable(this), delay);
    }
}
