/*
 * Stand-in for the ad network's entry activity (com.wqcpwc ad SDK). StartupActivity starts it on the live start path;
 * it finishes at once, so StartupActivity resumes again and goes on to SplashActivity.
 */
package com.wqcpwc.adx.service.activity;

import android.app.Activity;
import android.os.Bundle;

public class EntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
