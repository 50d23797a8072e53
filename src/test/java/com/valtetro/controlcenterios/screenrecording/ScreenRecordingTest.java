/*
 * Drives the screen-recording feature under Robolectric: a settings row or a panel slot opens the
 * floating recorder menu, taps on that menu pass through the consent activity to the recorder
 * service, and results are read back from broadcasts, notifications, toasts and the menu's status
 * text. Each test starts the overlay service first, since every tap and status read looks the menu
 * up among the window manager's views; startRecording keeps the recorder controller and the
 * projection callback that later steps use. The started-activity and started-service queues are
 * consumed as they are read, and the main looper is idled by hand.
 */
package com.valtetro.controlcenterios.screenrecording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.valtetro.controlcenterios.LaunchFlow;
import com.valtetro.controlcenterios.R;
import com.valtetro.controlcenterios.activities.MainActivity;
import com.valtetro.controlcenterios.model.ItemInfo;
import com.valtetro.controlcenterios.screenrecording.activity.ScreenRecordRequestActivity;
import com.valtetro.controlcenterios.screenrecording.activity.ScreenRecordingSetupActivity;
import com.valtetro.controlcenterios.screenrecording.service.RecorderService;
import com.valtetro.controlcenterios.screenrecording.view.FloatingMenuView;
import com.valtetro.controlcenterios.screenrecording.view.RecordingFloatingTouchService;
import com.valtetro.controlcenterios.service.ControlCenterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.controlcenter.AppPreferences;
import com.google.gson.Gson;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecordingTest {
    private Application app;
    private WindowManager windowManager;
    /**
     * Controller built by startOverlay; the quit and no-access tests check through it whether the
     * overlay service stopped itself.
     */
    private ServiceController<RecordingFloatingTouchService> overlay;
    /**
     * Set only by startRecording; tests that later deliver pause, resume or stop intents reuse it
     * so those reach the same service instance and its notification.
     */
    private ServiceController<RecorderService> recorder;
    /** The callback the recorder's projection gave the system; onStop() is the system ending it. */
    private IMediaProjectionCallback projectionCallback;
    /**
     * Read by the projection proxy in consentData when the recorder calls start, so setting it
     * before startRecording makes that start throw SecurityException.
     */
    private boolean projectionRefused;

    @Before
    public void setUp() throws Exception {
        // Reset first so state left by an earlier test does not reach this one.
        LaunchFlow.resetAppState();
        app = RuntimeEnvironment.getApplication();
        windowManager = (WindowManager) app.getSystemService(WindowManager.class);
        // Granted before any screen is built; withoutOverlayAccessNoOverlay turns overlay drawing
        // back off to reach the refusal path.
        LaunchFlow.grantSpecialAccess();
        // Storage write access is granted up front, so no test here runs into a request for it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void settingsRowOpensRecorderOverlay() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.screen_record_button).performClick();
        // The click only queues the setup activity; the test pulls it from the queue and builds it
        // by hand, and setup in turn queues the overlay service, which startOverlay then creates.
        Intent setup = nextStartedActivity(ScreenRecordingSetupActivity.class);
        Robolectric.buildActivity(ScreenRecordingSetupActivity.class, setup).setup();
        startOverlay(nextStartedService(RecordingFloatingTouchService.class));

        // isShown needs the view and every parent visible, so these checks prove the menu is on
        // screen, not just inflated.
        assertTrue(menu().findViewById(R.id.recordButton).isShown());
        assertTrue(menu().findViewById(R.id.controlLayout).isShown());
        assertEquals("Start", status());
        assertTrue(LaunchFlow.visibleTexts(menu()).contains("Quit"));
    }

    @Test
    public void panelSlotOpensRecorderOverlay() {
        // One stored item saved as JSON under list_key_app, so the panel the service builds has
        // something in slot1.
        ArrayList<ItemInfo> saved = new ArrayList<>();
        saved.add(new ItemInfo(1032, "", ""));
        AppPreferences.getInstance(app).setString("list_key_app", new Gson().toJson(saved));
        Robolectric.buildService(ControlCenterService.class).create().startCommand(0, 1);
        View panel = null;
        // The service adds several windows; the panel is the one holding slot1, and the loop keeps
        // the last match.
        for (View view : windowViews()) {
            if (view.findViewById(R.id.slot1) != null) panel = view;
        }
        assertNotNull(panel);
        panel.findViewById(R.id.slot1).performClick();

        startOverlay(nextStartedService(RecordingFloatingTouchService.class));
        assertEquals("Start", status());
    }

    @Test
    public void grantedConsentRecordsAndCounts() {
        startOverlay(new Intent(app, RecordingFloatingTouchService.class));
        startRecording();

        // The recorder must have gone foreground with a notification before capturing.
        Notification notification = shadowOf(recorder.get()).getLastForegroundNotification();
        assertNotNull(notification);
        boolean mirrored = false;
        // A display named ScreenRecorder among the system's displays shows the projection was
        // turned into a virtual display.
        for (Display display : app.getSystemService(DisplayManager.class).getDisplays()) {
            mirrored |= display.getName().equals("ScreenRecorder");
        }
        assertTrue(mirrored);
        // Checks the start broadcast is limited to this package, so only the app's own receivers
        // hear it.
        Intent started = lastBroadcast(RecorderService.ACTION_START);
        assertEquals(app.getPackageName(), started.getPackage());

        // Right after starting the counter already reads 00:01 and two idle seconds later 00:03:
        // one tick per second from a first value of one.
        assertEquals("00:01", status());
        assertFalse(menu().findViewById(R.id.controlLayout).isShown());
        idleSeconds(2);
        assertEquals("00:03", status());
        // The menu window is half transparent while recording; recordButtonStopsAndSavesRecording
        // checks it returns to 1.
        assertEquals(0.5f, windowAlpha(), 0f);
    }

    @Test
    public void refusedConsentRecordsNothing() {
        startOverlay(new Intent(app, RecordingFloatingTouchService.class));
        tap(R.id.recordButton);
        ActivityController<ScreenRecordRequestActivity> request = openConsent();
        Intent capture = shadowOf(app).getNextStartedActivity();
        // RESULT_CANCELED with no data is what the consent dialog returns when the user refuses.
        shadowOf(request.get()).receiveResult(capture, Activity.RESULT_CANCELED, null);

        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertTrue(request.get().isFinishing());
        // started consumes the service queue, so this also proves no recorder start was queued at
        // all.
        assertFalse(started(RecorderService.class));
        // Idling two seconds shows no counter was started behind the unchanged label.
        idleSeconds(2);
        assertEquals("Start", status());
    }

    @Test
    public void recordButtonStopsAndSavesRecording() {
        startOverlay(new Intent(app, RecordingFloatingTouchService.class));
        startRecording();
        idleSeconds(3);

        tap(R.id.recordButton);
        // The tap only queues a stop intent; the test delivers it to the same recorder with the
        // next start id, as the system would.
        recorder.withIntent(nextStartedService(RecorderService.class)).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();

        // The saved file is announced to the media scanner, and its path carries the recordings
        // folder, the Record_ prefix and the .mp4 ending.
        Intent scan = lastBroadcast(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        assertTrue(scan.getData().getPath().contains("Screen Recordings by ControlCenter/Record_"));
        assertTrue(scan.getData().getPath().endsWith(".mp4"));
        assertNotNull(lastBroadcast(RecorderService.ACTION_STOP));
        // Stopped by itself and out of the foreground: after saving, the recorder ends its own
        // lifetime.
        assertTrue(shadowOf(recorder.get()).isStoppedBySelf());
        assertTrue(shadowOf(recorder.get()).isForegroundStopped());
        assertEquals("Start", status());
        assertTrue(menu().findViewById(R.id.controlLayout).isShown());
        // Idling after the stop shows the counter stays at Start and the window is back at full
        // opacity.
        idleSeconds(2);
        assertEquals("Start", status());
        assertEquals(1f, windowAlpha(), 0f);
    }

    @Test
    public void notificationPausesAndResumesRecording() throws Exception {
        startOverlay(new Intent(app, RecordingFloatingTouchService.class));
        startRecording();
        idleSeconds(1);
        // 00:02 after one second follows from the 00:01 first value.
        assertEquals("00:02", status());

        // Pause goes through the notification's pending intent, which starts the recorder service;
        // the test hands that intent on with start id 2.
        notificationAction(shadowOf(recorder.get()).getLastForegroundNotification(), "Pause").actionIntent.send();
        recorder.withIntent(nextStartedService(RecorderService.class)).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(lastBroadcast(RecorderService.ACTION_PAUSE));
        assertEquals("Pausing", status());
        idleSeconds(3);
        // The counter is frozen while paused.
        assertEquals("Pausing", status());

        // The paused notification is looked up in the notification manager by its id rather than
        // as the last foreground notification.
        Notification paused = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(103);
        notificationAction(paused, "Resume").actionIntent.send();
        recorder.withIntent(nextStartedService(RecorderService.class)).startCommand(0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(lastBroadcast(RecorderService.ACTION_RESUME));
        // After resuming the counter shows the value it had at pause, 00:02, then goes on ticking:
        // paused seconds are not counted.
        assertEquals("00:02", status());
        idleSeconds(1);
        assertEquals("00:03", status());
    }

    @Test
    public void quitClosesOverlay() {
        startOverlay(new Intent(app, RecordingFloatingTouchService.class));
        // Tapping controlLayout while idle quits the recorder.
        tap(R.id.controlLayout);

        assertEquals("Quit Screen Recorder", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(overlay.get()).isStoppedBySelf());
        // Robolectric only records stopSelf, so the test destroys the service itself to run the
        // teardown that removes the menu window.
        overlay.destroy();
        assertNull(findMenu());
    }

    /** Pausing and a system end of the projection: a tap while paused stops; the system's stop finishes the file. */
    @Test
    public void stopWhilePausedAndProjectionEndedBySystem() throws Exception {
        startOverlay(new Intent(app, RecordingFloatingTouchService.class));
        startRecording();
        // Pause is delivered straight to the recorder here rather than through the notification.
        recorder.withIntent(new Intent(app, RecorderService.class).setAction(RecorderService.ACTION_PAUSE)).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        tap(R.id.recordButton);
        // While paused the record button asks for a stop; that intent is left undelivered, so the
        // projection's end alone must finish and scan the file.
        assertEquals(RecorderService.ACTION_STOP, nextStartedService(RecorderService.class).getAction());

        // Calling onStop on the captured callback plays the system ending the projection.
        projectionCallback.onStop();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(lastBroadcast(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
        assertTrue(shadowOf(recorder.get()).isStoppedBySelf());
        assertEquals("Start", status());
        assertTrue(menu().findViewById(R.id.controlLayout).isShown());
    }

    /** The system refuses the projection (a consent token used twice): the user is told, nothing records. */
    @Test
    public void refusedProjectionRecordsNothing() {
        startOverlay(new Intent(app, RecordingFloatingTouchService.class));
        // Set after the overlay is up but before consent, so only the recorder's projection start
        // fails.
        projectionRefused = true;
        startRecording();

        assertEquals("Screen recording failed", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(recorder.get()).isStoppedBySelf());
        assertTrue(shadowOf(recorder.get()).isForegroundStopped());
        // Not a single start broadcast may have been sent.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertFalse(RecorderService.ACTION_START.equals(sent.getAction()));
        }
        assertEquals("Start", status());
    }

    /** Without drawing over other apps: setup sends the user to that setting, and the overlay service stops itself. */
    @Test
    public void withoutOverlayAccessNoOverlay() {
        // Overrides the overlay access granted in setUp.
        ShadowSettings.setCanDrawOverlays(false);
        Robolectric.buildActivity(ScreenRecordingSetupActivity.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next.getAction());
        assertFalse(started(RecordingFloatingTouchService.class));

        // Started directly anyway, the overlay service stops itself and never adds a menu.
        overlay = Robolectric.buildService(RecordingFloatingTouchService.class).create().startCommand(0, 1);
        assertTrue(shadowOf(overlay.get()).isStoppedBySelf());
        assertNull(findMenu());
    }

    // ---- the user's and the system's part ----

    private void startOverlay(Intent intent) {
        // Start id 1 for this first start; idling lets pending main-thread work run so the menu
        // window exists before the check.
        overlay = Robolectric.buildService(RecordingFloatingTouchService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(findMenu());
    }

    /** Taps record, grants consent as the system dialog would, and starts the recorder it asks for. */
    private void startRecording() {
        tap(R.id.recordButton);
        ActivityController<ScreenRecordRequestActivity> request = openConsent();
        // The capture intent the consent activity started for a result; receiveResult looks the
        // request up by this intent.
        Intent capture = shadowOf(app).getNextStartedActivity();
        shadowOf(request.get()).receiveResult(capture, Activity.RESULT_OK, consentData());
        assertTrue(request.get().isFinishing());
        // Once finished, the consent activity must have queued the recorder with ACTION_START,
        // carrying the consent data on to it.
        Intent start = nextStartedService(RecorderService.class);
        assertEquals(RecorderService.ACTION_START, start.getAction());
        // Kept in the recorder field so later steps address this same instance.
        recorder = Robolectric.buildService(RecorderService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<ScreenRecordRequestActivity> openConsent() {
        Intent request = nextStartedActivity(ScreenRecordRequestActivity.class);
        ActivityController<ScreenRecordRequestActivity> controller =
                Robolectric.buildActivity(ScreenRecordRequestActivity.class, request).setup();
        // peek leaves the for-result entry in place, and the component check proves the system's
        // own capture consent screen was requested.
        Intent capture = shadowOf(controller.get()).peekNextStartedActivityForResult().intent;
        Intent expected = app.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent();
        assertEquals(expected.getComponent(), capture.getComponent());
        return controller;
    }

    /** What the system's consent dialog returns: the projection token that the recorder turns into a MediaProjection. */
    private Intent consentData() {
        // The Binder holds the proxy as its local interface, so a queryLocalInterface on the token
        // from the extra returns the proxy instead of a remote stub.
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    // Only the calls a projection needs are answered: start stores the callback or
                    // throws while projectionRefused is set, asBinder returns the token,
                    // applyVirtualDisplayFlags passes the flags through unchanged, getTaskId gives
                    // -1, and hashCode and equals use identity; other boolean methods answer true,
                    // the rest null.
                    switch (method.getName()) {
                        case "start":
                            if (projectionRefused) throw new SecurityException("Don't re-use the resultData");
                            projectionCallback = (IMediaProjectionCallback) args[0]; return null;
                        case "asBinder": return token;
                        case "applyVirtualDisplayFlags": return args[0];
                        case "getTaskId": return -1;
                        case "hashCode": return System.identityHashCode(proxy);
                        case "equals": return proxy == args[0];
                        default: return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                    }
                });
        token.attachInterface(projection, IMediaProjection.class.getName());
        Intent data = new Intent();
        data.putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        return data;
    }

    private void tap(int id) {
        View item = menu().findViewById(id);
        // Centre of the target in the menu's coordinates: its own offset plus each ancestor's left
        // and top up to the menu. Example: a 40 by 40 button at (10, 20) inside a layout at (0,
        // 50) gives (30, 90).
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        for (View parent = (View) item.getParent(); parent != menu(); parent = (View) parent.getParent()) {
            x += parent.getLeft();
            y += parent.getTop();
        }
        // Down and up share one down time with no idle between them, so the pair arrives as one
        // gesture with no hold.
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        touch(down, MotionEvent.ACTION_UP, x, y);
        // Idles so the handlers the tap triggers run before the test reads the menu.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A touch at (x, y) in the menu, which lies at (100, 300) on the screen. */
    private void touch(long downTime, int action, float x, float y) {
        // Raw coordinates are set at the menu's screen spot, then offsetLocation moves only the
        // local x and y back; a tap at (30, 90) thus has raw position (130, 390) and local
        // position (30, 90).
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 100 + x, 300 + y, 0);
        event.offsetLocation(-100, -300);
        menu().dispatchTouchEvent(event);
        event.recycle();
    }

    private static Notification.Action notificationAction(Notification notification, String title) {
        for (Notification.Action action : notification.actions) {
            // contentEquals compares against the title as a CharSequence, so a styled title
            // matches by its text.
            if (title.contentEquals(action.title)) return action;
        }
        throw new AssertionError("no action " + title);
    }

    // ---- what the user and the system get ----

    private List<View> windowViews() {
        // The views the shadow window manager holds; findMenu and the panel search look through
        // them.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    private FloatingMenuView findMenu() {
        for (View view : windowViews()) {
            // First FloatingMenuView or null; menu() asserts one is there, while findMenu serves
            // checks where absence is the expected answer.
            if (view instanceof FloatingMenuView) return (FloatingMenuView) view;
        }
        return null;
    }

    private FloatingMenuView menu() {
        FloatingMenuView menu = findMenu();
        assertNotNull(menu);
        return menu;
    }

    private String status() {
        return ((TextView) menu().findViewById(R.id.status_text)).getText().toString();
    }

    private float windowAlpha() {
        // Alpha lives on the window's layout params, not on the view, so the window's transparency
        // is read there.
        return ((WindowManager.LayoutParams) menu().getLayoutParams()).alpha;
    }

    private Intent nextStartedActivity(Class<?> type) {
        Intent intent;
        // Intents of other classes are consumed and dropped while searching, so a later call
        // cannot see them; a failed search empties the whole queue.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) return intent;
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    private Intent nextStartedService(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) return intent;
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /**
     * Consumes the service queue up to the first match and turns the not-found AssertionError into
     * false.
     */
    private boolean started(Class<?> type) {
        try {
            nextStartedService(type);
            return true;
        } catch (AssertionError none) {
            return false;
        }
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Searched from the end so the latest broadcast with that action wins.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) return sent.get(i);
        }
        throw new AssertionError(action + " not sent");
    }

    private static void idleSeconds(int seconds) {
        // idleFor advances the main looper's clock and runs tasks falling due meanwhile, which is
        // what moves the per-second counter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
