/*
 * Stand-in for the AppLovin ad SDK (com.applovin:applovin-sdk). Initialising it does nothing.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {

    public static void initializeSdk(Context context) {
    }
}
