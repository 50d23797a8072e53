/*
 * Activity that shows the quit layout and posts a QuitFinishRunnable to the main thread 1.5 s
 * later.
 */
package com.valtetro.controlcenterios.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.valtetro.controlcenterios.R;

/**
 * Goodbye screen opened when the settings screen quits. It closes itself after a short delay.
 */
public class QuitActivity extends Activity {
    /**
     * The delay is in milliseconds.
     */
    private static final long FINISH_DELAY = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quit);
        // The runnable is posted on the main looper, so it runs on the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(new QuitFinishRunnable(this), FINISH_DELAY);
    }
}
