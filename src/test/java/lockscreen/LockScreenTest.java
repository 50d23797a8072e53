/*
 * Robolectric checks of the charging lock screen. battery() posts a sticky battery-changed
 * broadcast that both the background service and LockScreenActivity read, so it must come before
 * plugIn() or openScreen(). A power-connected broadcast is expected to start LockScreenActivity
 * 200 ms later, but only while KeepAliveService runs, the lock-screen setting is on, the user is
 * not premium and the assistive-touch package is absent. startControlCenter() fills the keepAlive
 * field, which later steps destroy. The activity tests then check the battery page, the clock and
 * the two ways of closing.
 */
package lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.text.format.DateFormat;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.controlcenter.AppPreferences;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.valtetro.controlcenterios.LaunchFlow;
import com.valtetro.controlcenterios.R;
import com.valtetro.controlcenterios.service.ControlCenterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    /**
     * Sticky broadcasts, started activities and started services are all recorded on this
     * application, which Robolectric builds fresh for each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by startControlCenter(), so a test must call that before using or destroying this
     * field.
     */
    private ServiceController<KeepAliveService> keepAlive;

    /**
     * Temperature and voltage are fixed. The battery page is expected to show 287 tenths of a
     * degree as "28°C", so the fraction is dropped rather than rounded to 29, and 4150 mV as
     * "4.15V".
     */
    private void battery(int plugged, int status, int level) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 287)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4150);
        // A sticky broadcast replaces the previous one with the same action, so each call fully
        // sets the battery state that later receivers see.
        app.sendStickyBroadcast(intent);
    }

    /** Plugs in, waits past the 200 ms delay and answers the activity started, if any. */
    private Intent plugIn() {
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // One second is well past the 200 ms delay. If nothing was started, the next line gives
        // null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The oldest unread start is removed from the queue, so successive plugIn() calls each see
        // their own result.
        return shadowOf(app).getNextStartedActivity();
    }

    @Before
    public void setUp() throws Exception {
        LaunchFlow.resetAppState();
    }

    private LockScreenActivity openScreen() {
        // setup() runs create, start and resume. Idling then runs work the activity posted, so its
        // views hold the sticky battery values.
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void plugInWithServiceRunningOpensChargingScreenAfter200ms() {
        LaunchFlow.grantSpecialAccess();
        startControlCenter();
        battery(BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING, 40);
        // Lets the service's receivers handle the battery broadcast before power is connected.
        shadowOf(Looper.getMainLooper()).idle();

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // At 199 ms nothing has started, and one more millisecond starts the screen, which pins
        // the delay at exactly 200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), screen.getComponent().getClassName());
        // Exact equality, so any extra or missing flag on the launch intent fails.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT, screen.getFlags());
    }

    /** Starts the control-center service as the app does, and the KeepAliveService it starts. */
    private ServiceController<ControlCenterService> startControlCenter() {
        // Flags 0 and start id 1 mirror a first plain start of the service.
        ServiceController<ControlCenterService> controlCenter = Robolectric.buildService(ControlCenterService.class,
                new Intent(app, ControlCenterService.class)).create().startCommand(0, 1);
        Intent started;
        // Robolectric only records startService calls, so the queue is drained until the
        // KeepAliveService intent appears. Other services are skipped, and started is null if it
        // never appears.
        while ((started = shadowOf(app).getNextStartedService()) != null
                && !started.getComponent().equals(new ComponentName(app, KeepAliveService.class))) {
        }
        assertNotNull("control-center service starts KeepAliveService", started);
        // The service is built from the very intent the app sent, because Robolectric does not run
        // started services itself.
        keepAlive = Robolectric.buildService(KeepAliveService.class, started).create().startCommand(0, 1);
        return controlCenter;
    }

    @Test
    public void chargingScreenOpensAfterControlCenterOffAndOn() {
        LaunchFlow.grantSpecialAccess();
        ServiceController<ControlCenterService> controlCenter = startControlCenter();
        // The stop-foreground action arrives as start id 2. The service is expected to stop itself
        // in response.
        controlCenter.withIntent(new Intent("com.valtetro.controlcenterios.action.stopforeground")).startCommand(0, 2);
        assertTrue(shadowOf(controlCenter.get()).isStoppedBySelf());
        controlCenter.destroy();
        // The system ends the KeepAliveService whose stop was asked.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(KeepAliveService.class.getName(), stopped.getComponent().getClassName());
        // Robolectric only records the stop, so the test destroys the old KeepAliveService itself,
        // as the system would.
        keepAlive.destroy();

        // A second start must bring a fresh KeepAliveService that again reacts to plugging in.
        startControlCenter();
        battery(BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING, 40);
        assertNotNull(plugIn());
    }

    @Test
    public void chargingScreenOnlyWhenChargingEnabledFreeAndNoAssistiveTouch() {
        // KeepAliveService is built alone, without the control-center service, to show that it
        // alone decides on the charging screen.
        ServiceController<KeepAliveService> service = Robolectric.buildService(KeepAliveService.class).create();
        // USB and wireless count as charging; unplugged does not.
        battery(BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING, 40);
        assertNotNull(plugIn());
        battery(BatteryManager.BATTERY_PLUGGED_WIRELESS, BatteryManager.BATTERY_STATUS_CHARGING, 40);
        assertNotNull(plugIn());
        // A plugged value of 0 means no power source.
        battery(0, BatteryManager.BATTERY_STATUS_DISCHARGING, 40);
        assertNull(plugIn());

        battery(BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING, 40);
        AppPreferences.setLockScreen(app, false);
        assertNull("lock-screen setting off", plugIn());
        AppPreferences.setLockScreen(app, true);

        AppPreferences.getInstance(app).setBoolean("is_premium", true);
        try {
            assertNull("premium user", plugIn());
        } finally {
            // Premium is switched off again so the package checks below run as a free user.
            AppPreferences.getInstance(app).setBoolean("is_premium", false);
        }

        PackageInfo assistiveTouch = new PackageInfo();
        assistiveTouch.packageName = "com.att.assistivetouch2";
        shadowOf(app.getPackageManager()).installPackage(assistiveTouch);
        assertNull("com.att.assistivetouch2 installed", plugIn());
        // After the package is removed, plugging in opens the screen again, so the package is
        // checked at each plug-in rather than once.
        shadowOf(app.getPackageManager()).deletePackage("com.att.assistivetouch2");
        assertNotNull(plugIn());

        // Once the service stops, plugging in opens nothing.
        service.destroy();
        assertNull(plugIn());
    }

    @Test
    public void batteryPageShowsBroadcastValuesAndShimmerByLevel() {
        battery(BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING, 42);
        LockScreenActivity activity = openScreen();
        ViewPager pager = activity.findViewById(R.id.pager);
        // The pager opens on page 1. Page 0 closes the screen, as the swipe test shows.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("42%", ((TextView) activity.findViewById(R.id.battery_level_text)).getText().toString());
        assertEquals("28°C", ((TextView) activity.findViewById(R.id.temperature_text)).getText().toString());
        assertEquals("4.15V", ((TextView) activity.findViewById(R.id.voltage_text)).getText().toString());
        // The same pattern in the default locale is expected, so the check holds whatever locale
        // the run uses.
        assertEquals(new SimpleDateFormat("EEE, d MMMM").format(new Date()),
                ((TextView) activity.findViewById(R.id.date_text)).getText().toString());

        // Charging levels below 80 use the first shimmer, 80 to 94 the second and 95 and up the
        // third, so 94 gives 2 and 95 gives 3. Full or discharging starts none. Only discharging
        // dims the info texts, to 7/10 = 0.7.
        int[][] cases = {
                // status, level, started shimmer (0 = none), expected info alpha x10
                {BatteryManager.BATTERY_STATUS_CHARGING, 79, 1, 10},
                {BatteryManager.BATTERY_STATUS_CHARGING, 80, 2, 10},
                {BatteryManager.BATTERY_STATUS_CHARGING, 94, 2, 10},
                {BatteryManager.BATTERY_STATUS_CHARGING, 95, 3, 10},
                {BatteryManager.BATTERY_STATUS_FULL, 100, 0, 10},
                {BatteryManager.BATTERY_STATUS_DISCHARGING, 60, 0, 7},
        };
        int[] shimmers = {R.id.shimmer_first, R.id.shimmer_second, R.id.shimmer_third};
        int[] infos = {R.id.info_text_1, R.id.info_text_2, R.id.info_text_3};
        for (int[] c : cases) {
            battery(BatteryManager.BATTERY_PLUGGED_AC, c[0], c[1]);
            // All running before the broadcast, so the page must stop the unused ones.
            for (int id : shimmers) ((ShimmerFrameLayout) activity.findViewById(id)).startShimmer();
            // Robolectric ends endlessly repeating animations when the looper idles: run only the delivery.
            shadowOf(Looper.getMainLooper()).runOneTask();
            String label = "status " + c[0] + " level " + c[1];
            assertEquals(label, c[1] + "%", ((TextView) activity.findViewById(R.id.battery_level_text)).getText().toString());
            for (int i = 0; i < 3; i++) {
                assertEquals(label + " shimmer " + (i + 1), c[2] == i + 1,
                        ((ShimmerFrameLayout) activity.findViewById(shimmers[i])).isShimmerStarted());
                // The tolerance of 0.001 absorbs float error, for example 7 / 10f giving 0.7.
                assertEquals(label, c[3] / 10f, activity.findViewById(infos[i]).getAlpha(), 0.001f);
            }
            // Runs the remaining queued work only after the shimmer states are read, so the next
            // case starts from a quiet looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String now() {
        // Uses the same HH:mm form the clock is expected to show, in the current default zone.
        return DateFormat.format("HH:mm", Calendar.getInstance()).toString();
    }

    @Test
    public void clockFollowsTimeTicks() {
        // The default zone is global to the JVM and is restored in finally, so it does not leak
        // into other tests.
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
            battery(BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING, 42);
            LockScreenActivity activity = openScreen();
            TextView clock = activity.findViewById(R.id.clock_text);
            String start = clock.getText().toString();
            assertTrue(start, start.matches("\\d\\d:\\d\\d"));

            // Half an hour and more away: the shown time must change on the next tick.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
            String before = now();
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            shadowOf(Looper.getMainLooper()).idle();
            String shown = clock.getText().toString();
            // The minute may roll over between reading before and delivering the tick, so either
            // value is accepted.
            assertTrue(shown, shown.equals(before) || shown.equals(now()));
            // GMT+05:30 is 330 minutes from GMT, which is never a whole number of days, so the
            // same HH:mm text cannot reappear.
            assertFalse(shown.equals(start));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void swipeToFirstPageOrUnlockClosesScreen() {
        battery(BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING, 42);
        LockScreenActivity swiped = openScreen();
        assertFalse(swiped.isFinishing());
        ((ViewPager) swiped.findViewById(R.id.pager)).setCurrentItem(0);
        assertTrue(swiped.isFinishing());

        // A second, separate activity is opened, so the unlock button is tested on a screen that
        // has not been swiped.
        LockScreenActivity unlocked = openScreen();
        assertFalse(unlocked.isFinishing());
        unlocked.findViewById(R.id.unlock).performClick();
        assertTrue(unlocked.isFinishing());
    }
}
