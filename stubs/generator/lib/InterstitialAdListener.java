/*
 * Stand-in for the ad SDK's interstitial listener. The only event the stand-in loader gives is
 * failed-to-load, which it passes on as the local broadcast the ad splash screen waits for.
 */
package generator.lib;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import generator.InterstitialAdHolder;

public class InterstitialAdListener {

    public static final String ACTION_AD_FAILED_TO_LOAD = "InterstitialAdsManager.ACTION_AD_FAILED_TO_LOAD";

    private final InterstitialAdHolder holder;

    public InterstitialAdListener(InterstitialAdHolder holder) {
        this.holder = holder;
    }

    public void onAdFailedToLoad(int errorCode) {
        LocalBroadcastManager.getInstance(holder.activity)
                .sendBroadcast(new Intent(ACTION_AD_FAILED_TO_LOAD));
    }
}
