/*
 * Checks that a cold start from the launcher, with singletons cleared and special access granted,
 * comes to rest on MainActivity with its main layout inflated.
 */
package com.valtetro.controlcenterios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.valtetro.controlcenterios.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupFlowTest {

    @Test
    public void launcherEndsOnSettingsScreen() throws Exception {
        // The reset comes first so that no singleton holds a Context from an earlier test.
        LaunchFlow.resetAppState();
        LaunchFlow.grantSpecialAccess();
        Activity activity = new LaunchFlow().launch();
        assertEquals(MainActivity.class, activity.getClass());
        assertNotNull(activity.findViewById(R.id.main_layout));
    }
}
