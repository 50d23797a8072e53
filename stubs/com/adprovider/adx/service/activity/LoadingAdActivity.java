/*
 * Stand-in for the ad network's "loading ad" screen (com.adprovider ad SDK). It shows no ad and
 * finishes at once.
 */
package com.adprovider.adx.service.activity;

import android.app.Activity;
import android.os.Bundle;

public class LoadingAdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
