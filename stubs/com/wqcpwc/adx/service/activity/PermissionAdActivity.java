/*
 * Stand-in for the ad network's usage-access permission screen (com.wqcpwc ad SDK). It shows nothing and
 * finishes at once.
 */
package com.wqcpwc.adx.service.activity;

import android.app.Activity;
import android.os.Bundle;

public class PermissionAdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
