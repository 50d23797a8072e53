/*
 * Stand-in for the ad network's splash ad screen (com.wqcpwc ad SDK). It shows no ad and finishes at once.
 */
package com.wqcpwc.adx.service.activity;

import android.app.Activity;
import android.os.Bundle;

public class SplashAdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
