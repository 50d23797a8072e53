/*
 * Stand-in for the analytics SDK's start-up call (app id). It does nothing.
 */
package generator;

import android.content.Context;

public class SdkInitializer {

    public static void init(Context context, String appId) {
    }
}
