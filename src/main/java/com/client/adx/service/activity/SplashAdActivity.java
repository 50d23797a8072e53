/*
 * Shows a full-screen splash with the app icon, a fixed version label, and a description and
 * background color read from PrefsManager. While resumed, it listens through FinishReceiver for
 * local broadcasts carrying the two interstitial-ad action strings and drives a ProgressRunnable
 * tick; pausing stops both. The static accessors give those helper classes the progress counter,
 * bar, runnable and handler, since the helpers hold this activity rather than its fields. Back
 * presses are ignored.
 */
package com.client.adx.service.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.client.adx.service.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import generator.lib.FinishReceiver;
import generator.lib.PrefsManager;
import generator.lib.ProgressRunnable;

public class SplashAdActivity extends Activity {

	private RelativeLayout mainLayout;
	private TextView versionText;
	private ImageView iconView;
	private TextView descText;
	private ProgressBar progressBar;
	/**
	 * Built with this activity at construction, registered in onResume and unregistered in
	 * onPause, so it is only active while the screen is in front.
	 */
	private BroadcastReceiver adReceiver = new FinishReceiver(this);

	private int progress;
	private Handler handler;
	private Runnable progressRunnable;

	/**
	 * The no-argument Handler binds to the constructing thread's looper, which for an activity is
	 * the main thread, so progress ticks run on the UI thread.
	 */
	public SplashAdActivity() {
        this.progress = 0;
        this.handler = new Handler();
        this.progressRunnable = new ProgressRunnable(this);
    }

	// Accessors for the receiver and runnable declared outside this class.
	public static int getAndIncrementProgress(SplashAdActivity activity) {
		// Post-increment: returns the value before adding one, e.g. a progress of 0 is returned as
		// 0 and becomes 1.
		return activity.progress++;
	}

	public static int getProgress(SplashAdActivity activity) {
		return activity.progress;
	}

	public static ProgressBar getProgressBar(SplashAdActivity activity) {
		return activity.progressBar;
	}

	public static Runnable getProgressRunnable(SplashAdActivity activity) {
		return activity.progressRunnable;
	}

	public static Handler getProgressHandler(SplashAdActivity activity) {
		return activity.handler;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash_ad_interstitial);
		
		this.versionText = findViewById(R.id.txt_version);
		this.descText = findViewById(R.id.txt_desc);
		this.progressBar = findViewById(R.id.progressBar);
		this.iconView = findViewById(R.id.icon);

		this.iconView.setBackgroundResource(this.getApplicationInfo().icon);
		this.versionText.setText("2.0");
		this.descText.setText(PrefsManager.getInstance(this).getString("splash_main_description").toUpperCase());

		this.mainLayout = findViewById(R.id.main_layout);

		final String color = PrefsManager.getInstance(this).getString("splash_main_color");
		// An empty stored color falls back to white; any other value must be in a form
		// Color.parseColor accepts, or it throws IllegalArgumentException.
		this.mainLayout.setBackgroundColor(Color.parseColor(color.isEmpty() ? "#FFFFFF" : color));
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops pending progress ticks and the broadcasts while paused. onResume starts them again.
		this.handler.removeCallbacks(this.progressRunnable);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(this.adReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The actions are literal strings, so a sender must use exactly these values for the
		// receiver to fire.
		IntentFilter filter = new IntentFilter("InterstitialAdsManager.ACTION_AD_LOADED");
		filter.addAction("InterstitialAdsManager.ACTION_AD_FAILED_TO_LOAD");

		LocalBroadcastManager.getInstance(this)
			.registerReceiver(this.adReceiver, filter);

		// Runs the first tick directly; any later ticks come from ProgressRunnable itself through
		// the shared handler.
		this.progressRunnable.run();
	}

	/**
	 * The empty body swallows the back key, so back cannot leave this screen.
	 */
	@Override
	public void onBackPressed() {
	}
}
