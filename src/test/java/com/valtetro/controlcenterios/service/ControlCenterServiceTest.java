/*
 * Checks the floating bar service under Robolectric: a start puts up a styled bar window, a parked
 * panel window and a foreground notification whose Show and Hide actions go through small
 * activities back to the service, and a stop intent removes every window. Other tests cover the
 * boot receiver's conditions, the bar's tap, double tap and long press turned into accessibility
 * global actions or other targets, hiding in full screen, and the bar's shape per side. Each test
 * resets app state, starts the service with start() and sends later intents to the same instance
 * with deliver().
 */
package com.valtetro.controlcenterios.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import app.controlcenter.AppPreferences;
import app.ui.DraggableFloatView;
import app.ui.SystemUiWatcher;

import com.valtetro.controlcenterios.LaunchFlow;
import com.valtetro.controlcenterios.R;
import com.valtetro.controlcenterios.activities.ControlCenterView;
import com.valtetro.controlcenterios.activities.NotificationHideIconActivity;
import com.valtetro.controlcenterios.activities.NotificationShowIconActivity;
import com.valtetro.controlcenterios.activities.RequestPermissionActivity;
import com.valtetro.controlcenterios.activities.ScreenCaptureActivity;
import com.valtetro.controlcenterios.activities.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The bar service: start and stop, the notification's Show/Hide, boot, the bar's gestures, full-screen hiding. */
@RunWith(RobolectricTestRunner.class)
public class ControlCenterServiceTest {
    /**
     * The start and stop actions: boot must send START, and delivering STOP plays the settings
     * switch turning off.
     */
    private static final String START = "com.valtetro.controlcenterios.action.startforeground";
    private static final String STOP = "com.valtetro.controlcenterios.action.stopforeground";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start(); deliver() needs it, so start() must run first.
     */
    private ServiceController<ControlCenterService> controller;

    @Before
    public void freshSettings() throws Exception {
        LaunchFlow.resetAppState();
    }

    @After
    public void disconnectAccessibility() {
        // The accessibility service is reached through a static field; clearing it keeps one
        // test's connection out of the next.
        NavigationService.instance = null;
    }

    private AppPreferences prefs() {
        return AppPreferences.getInstance(app);
    }

    private ControlCenterService start() {
        // Start id 1 for the first start; deliver() uses 2 for every later one.
        controller = Robolectric.buildService(ControlCenterService.class, new Intent(START)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private void deliver(Intent intent) {
        controller.withIntent(intent).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next start of this service asked for (the service itself also starts its keep-alive service). */
    private Intent nextServiceStart() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Starts of other services along the way are consumed and skipped; null means no start
            // of this service was queued.
            if (intent.getComponent().getClassName().equals(ControlCenterService.class.getName())) return intent;
        }
        return null;
    }

    private static List<View> windows() {
        WindowManager windowManager = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        // The shadow also lists a view whose second add the window manager refused; the attached ones are the windows.
        List<View> attached = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            // Only attached views count, each once, so a view listed twice appears once.
            if (view.getParent() != null && !attached.contains(view)) attached.add(view);
        }
        return attached;
    }

    private static <T extends View> T window(Class<T> type) {
        for (View view : windows()) if (type.isInstance(view)) return type.cast(view);
        return null;
    }

    private int dp(int value) {
        // Converts dp to pixels at the test display's density, rounded to whole pixels; at density
        // 2 a value of 5 gives 10.
        return Math.round(value * app.getResources().getDisplayMetrics().density);
    }

    private static void touch(View view, long downTime, int action) {
        // Every event lands on the same fixed point (20, 10) in the view, so the down and up of a
        // press are at the same place.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 20, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void press(View view) {
        // Down and up with no time between them; tap, doubleTap and longPress differ only in what
        // comes between and after.
        long downTime = SystemClock.uptimeMillis();
        touch(view, downTime, MotionEvent.ACTION_DOWN);
        touch(view, downTime, MotionEvent.ACTION_UP);
    }

    /** A tap counts once no second one follows within 200 ms. */
    private static void tap(View view) {
        press(view);
        settle();
    }

    private static void doubleTap(View view) {
        // Two presses with no idle between them fall inside the 200 ms window, so they count as
        // one double tap.
        press(view);
        press(view);
        settle();
    }

    private static void longPress(View view) {
        long downTime = SystemClock.uptimeMillis();
        touch(view, downTime, MotionEvent.ACTION_DOWN);
        // Held down 800 ms before lifting, long enough for the bar to take it as a long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        touch(view, downTime, MotionEvent.ACTION_UP);
        settle();
    }

    /** Past the 200 ms in which a second tap would make a double tap. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The app's accessibility service, connected as the system does once the user enables it. */
    private static NavigationService connectNavigation() {
        // The tests rely on the connection making the service reachable through
        // NavigationService.instance, which is why clearing that field later makes navigation
        // actions open the accessibility settings.
        NavigationService navigation = Robolectric.setupService(NavigationService.class);
        navigation.onServiceConnected();
        return navigation;
    }

    @Test
    public void startShowsStyledBarAndNotificationWhoseHideShowAndStopWork() throws Exception {
        LaunchFlow.grantSpecialAccess();
        // Position 1 is a vertical left bar, so the stored width 60 scales the bar's length into
        // the window height and height 40 its thickness into the window width; opacity 80 becomes
        // alpha 0.8 and margin 20 a 20% inset, as the assertions below check.
        prefs().setInt("floatingview_width", 60);
        prefs().setInt("floatingview_height", 40);
        prefs().setInt("floatingview_opacity", 80);
        prefs().setInt("floatingview_margin", 20);
        prefs().setInt("color", Color.RED);
        prefs().setInt("bar_position", 1);
        ControlCenterService service = start();

        DraggableFloatView bar = window(DraggableFloatView.class);
        assertNotNull("bar window added", bar);
        assertNotNull("panel window added (parked)", window(ControlCenterView.class));
        WindowManager.LayoutParams params = bar.getWindowLayoutParams();
        assertEquals(0.8f, params.alpha, 0.001f);
        // Left bar: 40% of the bar thickness plus the touch padding each side across, 60% of the bar length along.
        Resources res = app.getResources();
        int padding = dp(res.getInteger(R.integer.floating_bar_padding));
        // Example: a 20 px thickness and 4 px padding give (int) 8 + 8 = 16 px across.
        assertEquals((int) (res.getDimension(R.dimen.floating_bar_thickness) * 0.4f) + 2 * padding, params.width);
        assertEquals((int) (res.getDimension(R.dimen.floating_bar_length) * 0.6f), params.height);
        assertEquals("in from the left edge by 20% of the bar length, less the padding",
                (int) (res.getDimension(R.dimen.floating_bar_length) * 0.2f) - padding, params.x);
        ImageView icon = bar.findViewById(R.id.football_bar_icon);
        GradientDrawable shape = (GradientDrawable) icon.getDrawable();
        assertEquals(Color.RED, shape.getColor().getDefaultColor());
        float[] radii = shape.getCornerRadii();
        // Radii come as x,y pairs per corner starting top-left, then top-right, so a larger
        // top-right radius means the right side is rounded.
        assertTrue("left bar is rounded on its inner (right) side", radii[2] > radii[0]);

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull("foreground notification", notification);
        assertEquals("Show", notification.actions[0].title.toString());
        assertEquals("Hide", notification.actions[1].title.toString());
        assertNotNull("its channel exists", app.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));
        // Tapping the notification body opens the splash screen.
        assertEquals(SplashActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Hide: the bar and panel go, the notification stays.
        notification.actions[1].actionIntent.send();
        // Hide reaches the service in two hops: the pending intent opens
        // NotificationHideIconActivity, which queues a service start; the test builds the activity
        // and then delivers that start.
        Intent hide = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationHideIconActivity.class.getName(), hide.getComponent().getClassName());
        Robolectric.buildActivity(NotificationHideIconActivity.class, hide).create();
        deliver(nextServiceStart());
        assertNull("bar hidden", window(DraggableFloatView.class));
        assertNull("panel removed", window(ControlCenterView.class));
        // Hiding keeps the service in the foreground.
        assertFalse(shadowOf(service).isForegroundStopped());

        // Show: the bar comes back.
        notification.actions[0].actionIntent.send();
        Intent show = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationShowIconActivity.class.getName(), show.getComponent().getClassName());
        Robolectric.buildActivity(NotificationShowIconActivity.class, show).create();
        deliver(nextServiceStart());
        assertNotNull("bar shown again", window(DraggableFloatView.class));
        assertNotNull("full-screen watcher back too", window(SystemUiWatcher.class));
        assertNotNull("panel window back", window(ControlCenterView.class));
        // Without the overlay access neither action reaches the service.
        ShadowSettings.setCanDrawOverlays(false);
        Robolectric.buildActivity(NotificationHideIconActivity.class, hide).create();
        Robolectric.buildActivity(NotificationShowIconActivity.class, show).create();
        // Neither activity queued a service start once overlay drawing was withdrawn.
        assertNull(nextServiceStart());

        // Stop (the settings screen's switch turned off): every window goes and the service stops.
        deliver(new Intent(STOP));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Robolectric only records stopSelf, so destroy() runs the teardown that must remove the
        // windows.
        controller.destroy();
        assertTrue("no window left: " + windows(), windows().isEmpty());
    }

    /** The panel window is brought on screen and made focusable when it opens (parked off-screen otherwise). */
    private static boolean isOpen(View panel) {
        // FLAG_NOT_FOCUSABLE cleared means open; set means parked.
        return (((WindowManager.LayoutParams) panel.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0;
    }

    @Test
    public void bootStartsServiceOnlyWhenEnabledWithBothAccesses() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Only drawing over apps granted, not changing system settings: nothing starts.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        app.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        // With both accesses granted, the same broadcast now starts the service with the START
        // action.
        LaunchFlow.grantSpecialAccess();
        app.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("service started on boot", started);
        assertEquals(ControlCenterService.class.getName(), started.getComponent().getClassName());
        assertEquals(START, started.getAction());

        // Turned off in the settings screen: nothing starts.
        prefs().setBoolean("is_enable", false);
        app.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void barTapDoubleTapAndLongPressRunTheirStoredActions() {
        LaunchFlow.grantSpecialAccess();
        // The settings screen turns the tap gestures on at every start; the actions are the stored choices.
        prefs().setBoolean("is_one_click", true);
        prefs().setBoolean("is_double_click", true);
        prefs().setInt("action_down", 1022);       // Back
        prefs().setInt("action_left", 1019);       // Recent
        prefs().setInt("action_long_click", 1030); // Home
        start();
        NavigationService navigation = connectNavigation();
        DraggableFloatView bar = window(DraggableFloatView.class);

        // Each gesture ends with a settle, so the three arrive as separate gestures and the global
        // actions are recorded in that order.
        tap(bar);
        doubleTap(bar);
        longPress(bar);

        List<Integer> expected = new ArrayList<>();
        expected.add(AccessibilityService.GLOBAL_ACTION_BACK);
        expected.add(AccessibilityService.GLOBAL_ACTION_RECENTS);
        expected.add(AccessibilityService.GLOBAL_ACTION_HOME);
        assertEquals(expected, shadowOf(navigation).getGlobalActionsPerformed());
    }

    @Test
    public void gesturesDefaultToNothingAndOtherActionsReachTheirTargets() {
        LaunchFlow.grantSpecialAccess();
        prefs().setBoolean("is_one_click", true);
        prefs().setBoolean("is_double_click", true);
        start();
        NavigationService navigation = connectNavigation();
        DraggableFloatView bar = window(DraggableFloatView.class);
        ControlCenterView panel = window(ControlCenterView.class);

        // Nothing stored: tap, double tap and long press do nothing.
        tap(bar);
        doubleTap(bar);
        longPress(bar);
        assertTrue(shadowOf(navigation).getGlobalActionsPerformed().isEmpty());
        // No activity, no open panel and no dialog: an unset gesture has no fallback action.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse("panel not opened", isOpen(panel));
        assertNull("no dialog shown", ShadowDialog.getLatestDialog());

        // Notifications, quick settings and the power menu map to their global actions.
        prefs().setInt("action_down", 1018);
        tap(bar);
        prefs().setInt("action_down", 1031);
        tap(bar);
        prefs().setInt("action_down", 1023);
        tap(bar);
        List<Integer> expected = new ArrayList<>();
        expected.add(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
        expected.add(AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS);
        expected.add(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
        assertEquals(expected, shadowOf(navigation).getGlobalActionsPerformed());

        // Screenshot asks for storage access first, then starts the capture flow; "Show Control Center" opens the panel.
        prefs().setInt("action_down", 1021);
        tap(bar);
        // Without storage access the tap opens RequestPermissionActivity for
        // WRITE_EXTERNAL_STORAGE; after the grant the same tap starts ScreenCaptureActivity.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(RequestPermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.getStringExtra("permission_extra"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(bar);
        Intent capture = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenCaptureActivity.class.getName(), capture.getComponent().getClassName());
        prefs().setInt("action_down", 1026);
        tap(bar);
        assertTrue("panel opened", isOpen(panel));

        // Without the accessibility service a navigation action sends the user to enable it.
        NavigationService.instance = null;
        prefs().setInt("action_down", 1022);
        tap(bar);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // Taps act only once the settings screen has turned them on.
        prefs().setBoolean("is_one_click", false);
        tap(bar);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A phone's status bar: 24 px over the top of the visible frame while shown (Robolectric's frame always starts at 0). */
    @Implements(View.class)
    public static class StatusBarShadow extends ShadowView {
        /**
         * Static so a test can flip it between system UI changes; the test using it resets it to
         * true first, since the field outlives a test.
         */
        static boolean shown = true;

        @Implementation
        protected void getWindowVisibleDisplayFrame(Rect outRect) {
            // The default shadow fills the frame first, then only its top moves to 24 while shown,
            // so a top of 0 reads as no status bar.
            super.getWindowVisibleDisplayFrame(outRect);
            if (shown) outRect.top = 24;
        }
    }

    @Test
    @Config(shadows = StatusBarShadow.class)
    public void barHidesWhileAppIsFullScreenOnlyWithTheFlag() {
        StatusBarShadow.shown = true;
        LaunchFlow.grantSpecialAccess();
        prefs().setBoolean("hide_in_full_screen", true);
        start();
        DraggableFloatView bar = window(DraggableFloatView.class);
        // An app goes full screen and back: the status bar hides and the system tells the watcher window. (The state
        // right after the start is not checked: Robolectric lets the parked panel window's full-screen flags rule the bars.)
        View.OnSystemUiVisibilityChangeListener systemUi = shadowOf(window(SystemUiWatcher.class)).getOnSystemUiVisibilityChangeListener();
        StatusBarShadow.shown = false;
        // The full-screen flag together with the status bar gone from the frame makes the bar
        // GONE; the flag cleared with the bar back makes it VISIBLE again.
        systemUi.onSystemUiVisibilityChange(View.SYSTEM_UI_FLAG_FULLSCREEN);
        assertEquals(View.GONE, bar.getVisibility());
        StatusBarShadow.shown = true;
        systemUi.onSystemUiVisibilityChange(0);
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Flag off (the service restarts after the setting changed): the bar stays in full screen.
        prefs().setBoolean("hide_in_full_screen", false);
        // Redelivering START makes the service read the preference again.
        deliver(new Intent(START));
        StatusBarShadow.shown = false;
        systemUi.onSystemUiVisibilityChange(View.SYSTEM_UI_FLAG_FULLSCREEN);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void barIconAndSideFollowPositionAndMissingAccessStopsService() {
        LaunchFlow.grantSpecialAccess();
        // Position 2 is a right bar: the mirror of the left one, rounded on its left side and
        // placed past the screen's middle.
        prefs().setInt("bar_position", 2);
        start();
        DraggableFloatView bar = window(DraggableFloatView.class);
        float[] radii = ((GradientDrawable) ((ImageView) bar.findViewById(R.id.football_bar_icon)).getDrawable()).getCornerRadii();
        assertTrue("right bar is rounded on its inner (left) side", radii[0] > radii[2]);
        assertTrue("right edge", bar.getWindowLayoutParams().x > app.getResources().getDisplayMetrics().widthPixels / 2);

        // Position 0 is the bottom bar: one pill with no per-corner radii and a window wider than
        // tall.
        prefs().setInt("bar_position", 0);
        deliver(new Intent(START));
        GradientDrawable middle = (GradientDrawable) ((ImageView) bar.findViewById(R.id.football_bar_icon)).getDrawable();
        assertNull("bottom bar is one pill", middle.getCornerRadii());
        assertTrue("wider than tall at the bottom", bar.getWindowLayoutParams().width > bar.getWindowLayoutParams().height);
        // The first service is destroyed so the start below builds a fresh instance.
        controller.destroy();

        // Overlay access withdrawn: the start puts up nothing and the service stops.
        ShadowSettings.setCanDrawOverlays(false);
        // The fresh instance gets START without overlay access, adds no window and stops itself.
        ControlCenterService service = start();
        assertTrue(windows().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
