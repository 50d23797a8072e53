/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android:analytics). Its builder starts
 * nothing and sends nothing.
 */
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {

    public static class Builder {

        /**
         * The flag is ignored and only this is returned, whereas the Flurry builder records it to
         * turn SDK logging on or off.
         */
        public Builder withLogEnabled(boolean logEnabled) {
            return this;
        }

        public void build(Context context, String apiKey) {
        }
    }
}
