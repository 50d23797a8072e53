/*
 * Runnable that moves from the splash screen to MainActivity: it starts MainActivity, finishes
 * SplashActivity so Back does not return to it, then records an event with EventTracker.
 */
package com.valtetro.controlcenterios.activities;

import android.content.Intent;

import tracking.EventTracker;

class SplashToMainRunnable implements Runnable {
    final SplashActivity splashActivity;

    SplashToMainRunnable(SplashActivity activity) {
        splashActivity = activity;
    }

    @Override
    public void run() {

        Intent intent = new Intent(splashActivity, MainActivity.class);
        splashActivity.startActivity(intent);
        splashActivity.finish();

        EventTracker.track(splashActivity);
    }
}
