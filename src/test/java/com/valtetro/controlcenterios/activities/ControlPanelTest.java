/*
 * Robolectric tests that start the control-center service, open its floating panel by replaying
 * touch gestures on the bar window, and check that tiles, sliders, media buttons and shortcut
 * slots change system state, launch the expected screens and redraw. Every test follows one order:
 * preset system state and saved preferences, call startService, open the panel with a drag, act
 * through clicks, touches or keys, then idle the main looper so posted work and animations finish
 * before asserting. The fields app, service, panel and audio are shared by all helpers. The
 * service and panel are set only once startService has run, so any helper that reads the panel
 * must come after it.
 */
package com.valtetro.controlcenterios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtetro.controlcenterios.LaunchFlow;
import com.valtetro.controlcenterios.R;
import com.valtetro.controlcenterios.screenrecording.view.RecordingFloatingTouchService;
import com.valtetro.controlcenterios.service.ControlCenterService;
import com.valtetro.controlcenterios.view.VerticalSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowMediaSessionManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.controlcenter.AppPreferences;
import app.controlcenter.ControlItems;
import app.controlcenter.device.ControllerRegistry;
import app.controlcenter.device.WallpaperCapture;
import app.ui.DraggableFloatView;

/** The control-center panel, driven through the running service. */
@RunWith(RobolectricTestRunner.class)
public class ControlPanelTest {
    /**
     * Action put on the intent that starts the service in startService; a second action is later
     * sent through onStartCommand to make it reload saved controls.
     */
    private static final String START = "com.valtetro.controlcenterios.action.startforeground";
    private Application app;
    private ControlCenterService service;
    /**
     * Set from the running service in startService and null before it, so every view lookup
     * depends on the service having started.
     */
    private ControlCenterView panel;
    /**
     * Tests read and write it directly to preset stream volumes and to check what the sliders and
     * the silent tile store.
     */
    private AudioManager audio;

    @Before
    public void setUp() throws Exception {
        // Runs before access is granted and settings are written, so the grant and the preset
        // values below apply on top of it.
        LaunchFlow.resetAppState();
        // AsyncTask work runs inline on the calling thread, so anything the panel loads in the
        // background is done when the triggering call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        audio = app.getSystemService(AudioManager.class);
        LaunchFlow.grantSpecialAccess();
        // Known starting values: rotation unlocked and brightness mode manual, which the tile and
        // brightness-toggle assertions expect to flip to locked and automatic.
        putSystem(Settings.System.ACCELEROMETER_ROTATION, 1);
        putSystem(Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
    }

    private void startService() {
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, keeping the instance
        // so later tests can call onStartCommand again with higher ids.
        service = Robolectric.buildService(ControlCenterService.class, new Intent(START)).create().startCommand(0, 1).get();
        panel = service.getControlCenterView();
        // Two seconds of main-looper time let the panel and bar windows finish their setup before
        // the first assertion.
        idle();
    }

    private static void idle() {
        // Advances the paused main looper by two seconds, running every message due in that span;
        // this covers animations, long-press timeouts and posted refreshes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private DraggableFloatView bar() {
        // Searches the views the shadow window manager holds for the service and returns the first
        // DraggableFloatView, the bar that receives opening swipes.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(service.getWindowManager())).getViews()) {
            if (view instanceof DraggableFloatView) return (DraggableFloatView) view;
        }
        // Reached when the service has added no bar window, for example when startService has not
        // run.
        throw new AssertionError("no bar window");
    }

    /** Down at the first point, moves through the others at the given times, up at the last. */
    private void dragBar(long[] times, float[] xs, float[] ys) {
        // All events of one drag share this down time, and each event time is down plus its
        // offset, so the gesture's speed comes from the times array.
        long down = SystemClock.uptimeMillis();
        // The length of ys sets the gesture length; times and xs need at least as many entries,
        // and times[0] is ignored because the down is always sent at offset 0.
        int last = ys.length - 1;
        touchBar(down, 0, MotionEvent.ACTION_DOWN, xs[0], ys[0]);
        for (int i = 1; i <= last; i++) touchBar(down, times[i], MotionEvent.ACTION_MOVE, xs[i], ys[i]);
        // The lift comes 10 ms after the last move at the last point, so the velocity at release
        // is the one built by the final moves.
        touchBar(down, times[last] + 10, MotionEvent.ACTION_UP, xs[last], ys[last]);
        idle();
    }

    private void touchBar(long down, long at, int action, float x, float y) {
        // The bar is looked up again for every event, so each event goes to whichever bar window
        // is current at that moment.
        bar().dispatchTouchEvent(MotionEvent.obtain(down, down + at, action, x, y, 0));
    }

    private void openPanel() {
        // Up from the bottom edge.
        dragBar(new long[]{0, 20, 40, 60}, new float[]{160, 160, 160, 160}, new float[]{465, 420, 300, 200});
        // After 60 ms of upward moves from y 465 to 200 the panel must report itself showing,
        // otherwise the calling test stops here.
        assertTrue(panel.isShowing());
    }

    private boolean onScreen() {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) panel.getLayoutParams();
        // Counts as on screen only when the window sits at y 0 and is focusable; a window at
        // another y or still flagged not-focusable fails even if isShowing is true.
        return params.y == 0 && (params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0;
    }

    private void back() {
        // Back goes to the panel as a key down followed by a key up, and idling afterwards lets
        // any close animation finish before the caller checks.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) panel.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private View view(int id) {
        return panel.findViewById(id);
    }

    private void click(int id) {
        // Fails the test when the view has no click listener, since performClick then returns
        // false; idling lets the click's posted effects land.
        assertTrue(view(id).performClick());
        idle();
    }

    private void touch(View view, int action, float fromBottom) {
        // Converts a fraction measured from the bottom into a view y: for a view 200 pixels high,
        // 0.75 gives y 50 and 0.2 gives y 160.
        float y = view.getHeight() * (1 - fromBottom);
        // The touch lands at the horizontal centre; every event from this helper uses down time 0
        // and the current clock as event time.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, view.getWidth() / 2f, y, 0));
    }

    /** Drags a slider to the given fraction of its height from the bottom; answers its progress. */
    private int slide(int id, float fromBottom) {
        View slider = view(id);
        // Down and up at the same spot with no idle between, so the slider sees a tap at that
        // height and no long press.
        touch(slider, MotionEvent.ACTION_DOWN, fromBottom);
        touch(slider, MotionEvent.ACTION_UP, fromBottom);
        idle();
        // Progress is read after idling, so updates posted by the slider's listener are included.
        return ((VerticalSeekBar) slider).getProgress();
    }

    private void longPress(int id) {
        View slider = view(id);
        touch(slider, MotionEvent.ACTION_DOWN, 0.5f);
        // Idling two seconds between down and up lets the long-press timeout fire while the finger
        // is still down.
        idle();
        touch(slider, MotionEvent.ACTION_UP, 0.5f);
        idle();
    }

    private int progress(int id) {
        return ((VerticalSeekBar) view(id)).getProgress();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void putSystem(String name, int value) {
        Settings.System.putInt(app.getContentResolver(), name, value);
    }

    private int imageRes(int id) {
        // Identifies the drawable by the resource id the shadow recorded when it was created, so
        // tests compare against R.drawable constants.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private int systemInt(String name) throws Settings.SettingNotFoundException {
        return Settings.System.getInt(app.getContentResolver(), name);
    }

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    private boolean startedService(String className) {
        // Drains the shadow's queue of started services until it is empty or a matching component
        // appears; entries read here are consumed and a later call will not see them.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() != null && className.equals(intent.getComponent().getClassName())) return true;
        }
        return false;
    }

    /** The level of the first image inside a tile. */
    private int iconLevel(int tileId) {
        View view = view(tileId);
        // Descends into the first child that is an image or a group at each level until an image
        // is reached; each group on the way must hold such a child.
        while (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int i = 0;
            while (!(group.getChildAt(i) instanceof ImageView || group.getChildAt(i) instanceof ViewGroup)) i++;
            view = group.getChildAt(i);
        }
        // The assertions using this read level 1 as the on state and 0 as off.
        return ((ImageView) view).getDrawable().getLevel();
    }

    private void installApp(String packageName) {
        // Registers a launcher activity named after the package so the package manager resolves it
        // as installed and launchable; packages not registered this way count as not installed in
        // the slot tests.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private void saveControls(String... items) {
        StringBuilder json = new StringBuilder("[");
        for (String item : items) {
            // The split limit -1 keeps empty trailing parts; "1001:com.example.calc" gives id 1001
            // and name com.example.calc, while an entry with no colon gets an empty name.
            String[] parts = item.split(":", -1);
            if (json.length() > 1) json.append(',');
            // The id is written unquoted, so each entry must start with numeric text, and the name
            // is written without escaping, so it must hold no quotes; "2000:com.example.notes"
            // yields {"id":2000,"name":"com.example.notes","description":""}.
            json.append("{\"id\":").append(parts[0]).append(",\"name\":\"").append(parts.length > 1 ? parts[1] : "")
                    .append("\",\"description\":\"\"}");
        }
        // Every test saves before calling startService or sending the update action, so the panel
        // reads this list at that point.
        AppPreferences.getInstance(app).setString("list_key_app", json.append(']').toString());
    }

    // Job 3: a swipe on the bar opens the panel; Back, a tap outside the controls and a fling close it.
    @Test
    public void swipeOpensPanelAndBackTapOrFlingCloseIt() {
        startService();
        // Freshly started, the panel exists but is neither showing nor placed on screen.
        assertFalse(panel.isShowing());
        assertFalse(onScreen());

        openPanel();
        assertTrue(onScreen());
        // Zero translation on the control holder shows the opening animation has reached its end
        // within the idle.
        assertEquals(0f, view(R.id.main_control_holder).getTranslationY(), 0.5f);
        back();
        assertFalse(panel.isShowing());
        assertFalse(onScreen());

        openPanel();
        // A tap on the free area above the controls.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 5, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 160, 5, 0));
        idle();
        assertFalse(onScreen());

        // Up, a pause, then flung back down before lifting.
        dragBar(new long[]{0, 20, 40, 60, 300, 310, 320, 330}, new float[]{160, 160, 160, 160, 160, 160, 160, 160},
                new float[]{465, 420, 300, 200, 230, 300, 380, 460});
        // After rising to 200 and pausing about 240 ms, the finger falls 260 pixels in 30 ms; that
        // downward speed at release must close the panel although the drag had opened it.
        assertFalse(panel.isShowing());
        assertFalse(onScreen());

        // From a sub-panel, Back first returns to the main panel.
        openPanel();
        // This tile opens the settings grid sub-panel, which the first Back below only hides.
        click(R.id.tile7);
        assertEquals(View.VISIBLE, view(R.id.settings_grid).getVisibility());
        back();
        assertTrue(onScreen());
        assertEquals(View.INVISIBLE, view(R.id.settings_grid).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.main_control_holder).getVisibility());
        back();
        assertFalse(onScreen());
    }

    // Job 3, side bar: the panel follows a sideways drag, springs open, and a fling back closes it.
    @Test
    public void sideBarOpensPanelSideways() {
        // Stored before startService so the service builds the side bar this test drags sideways.
        AppPreferences.getInstance(app).setInt("bar_position", 1);
        startService();
        long down = SystemClock.uptimeMillis();
        touchBar(down, 0, MotionEvent.ACTION_DOWN, 2, 235);
        touchBar(down, 20, MotionEvent.ACTION_MOVE, 40, 235);
        touchBar(down, 40, MotionEvent.ACTION_MOVE, 120, 235);
        assertTrue(onScreen());
        // Mid-drag the holder follows the finger: at x 120 it is expected at 120 - 320 = -200,
        // trailing the touch point by a fixed 320.
        assertEquals(120 - 320, view(R.id.main_control_holder).getTranslationX(), 0.5f);
        touchBar(down, 60, MotionEvent.ACTION_MOVE, 200, 235);
        touchBar(down, 70, MotionEvent.ACTION_UP, 200, 235);
        idle();
        assertTrue(panel.isShowing());
        // After release at x 200 it springs fully open to zero translation.
        assertEquals(0f, view(R.id.main_control_holder).getTranslationX(), 0.5f);
        back();
        assertFalse(onScreen());

        // The finger goes out to x 120, rests until 300 ms, then moves back 110 pixels in 30 ms to
        // x 10; that leftward speed must close the panel.
        dragBar(new long[]{0, 20, 40, 300, 310, 320, 330}, new float[]{2, 40, 120, 100, 70, 40, 10},
                new float[]{235, 235, 235, 235, 235, 235, 235});
        assertFalse(panel.isShowing());
        assertFalse(onScreen());
    }

    // Job 5: each tile drives its controller and shows the new state.
    @Test
    public void tilesToggleTheirSettingAndShowTheNewState() throws Exception {
        startService();
        openPanel();

        click(R.id.tile9);
        // The rotation tile flips the stored value from setUp's 1 to 0, which the alert reports as
        // lock on.
        assertEquals(0, systemInt(Settings.System.ACCELEROMETER_ROTATION));
        assertEquals("Rotation lock: On", text(R.id.alert_title));
        assertEquals(1, iconLevel(R.id.tile9));

        click(R.id.tile8);
        // The error-path test shows the same tap leaves the ringer normal when notification-policy
        // access is off.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals("Silent mode: On", text(R.id.alert_title));
        click(R.id.tile8);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals("Silent mode: Off", text(R.id.alert_title));

        // Bluetooth starts off in the shadow, so the tap must switch it on.
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        click(R.id.tile4);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals("Bluetooth: On", text(R.id.alert_title));
        assertEquals(1, iconLevel(R.id.tile4));

        WifiManager wifi = app.getSystemService(WifiManager.class);
        // Wi-Fi is switched off first so the tap has a known state to turn on.
        wifi.setWifiEnabled(false);
        click(R.id.tile5);
        assertTrue(wifi.isWifiEnabled());
        assertEquals("Wi-Fi: On", text(R.id.alert_title));
        assertEquals(1, iconLevel(R.id.tile5));

        click(R.id.toggle_icon);
        // The brightness toggle switches the mode from setUp's manual to automatic and shows it as
        // drawable level 1.
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, systemInt(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(1, ((ImageView) view(R.id.toggle_icon)).getDrawable().getLevel());

        click(R.id.tile2);
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, nextActivity().getAction());
        // Tiles that open system settings also close the panel, so nothing covers the started
        // activity.
        assertFalse(onScreen());
        click(R.id.tile3);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextActivity().getAction());
        // A long press opens the settings and does not also tap.
        longPress(R.id.tile4);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, nextActivity().getAction());
        // Bluetooth is still on, showing the long press did not also run the toggle.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // performLongClick calls the long-click listener directly, without the touch timing used
        // for tile4.
        view(R.id.tile5).performLongClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextActivity().getAction());
    }

    // A device without Bluetooth: a tap on its tile leaves the panel running.
    @Test
    public void bluetoothTileOnDeviceWithoutBluetooth() {
        // Static shadow state set before the service starts, so the panel is built on a device
        // without Bluetooth support; the test only checks the panel survives the tap.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        startService();
        openPanel();
        click(R.id.tile4);
        assertTrue(panel.isShowing());
    }

    // Rule: each tile's id, its icon and its controller agree (the state read back on open).
    @Test
    public void eachTileIconShowsItsOwnController() {
        // Every state is set before startService, so the levels asserted are those the panel reads
        // when it opens, not ones it wrote.
        airplaneMode(1);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        app.getSystemService(WifiManager.class).setWifiEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        putSystem(Settings.System.ACCELEROMETER_ROTATION, 0);
        startService();
        openPanel();
        // Each message names the controller, so a mismatch points at the tile showing another
        // controller's state.
        assertEquals("airplane", 1, iconLevel(R.id.tile2));
        assertEquals("location", 0, iconLevel(R.id.tile3));
        assertEquals("Wi-Fi", 1, iconLevel(R.id.tile5));
        assertEquals("Bluetooth", 0, iconLevel(R.id.tile4));
        assertEquals("rotation locked", 1, iconLevel(R.id.tile9));
    }

    /** Devices answer Settings.System reads of this moved key from Settings.Global; Robolectric does not. */
    private void airplaneMode(int on) {
        // Written to both tables so the value is found whichever table the panel reads.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on);
        putSystem(Settings.Global.AIRPLANE_MODE_ON, on);
    }

    // Job 6: sliders start at the current values and set brightness and volumes; long press opens the big panels.
    @Test
    public void slidersSetBrightnessAndVolumes() throws Exception {
        // Sliders work on a 0 to 200 scale and the tests convert with integer division, so with a
        // maximum of 15 a volume of 3 expects progress 3*200/15 = 40.
        int musicMax = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        putSystem(Settings.System.SCREEN_BRIGHTNESS, 100);
        // Automatic mode at start, so the later check shows that dragging the brightness slider
        // switches the mode to manual.
        putSystem(Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        startService();
        openPanel();
        // The brightness slider's progress equals the raw stored brightness, with no scaling.
        assertEquals(100, progress(R.id.brightness_seek));
        assertEquals(3 * 200 / musicMax, progress(R.id.music_seek));

        int brightness = slide(R.id.brightness_seek, 0.75f);
        assertTrue(brightness > 150);
        assertEquals(brightness, systemInt(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, systemInt(Settings.System.SCREEN_BRIGHTNESS_MODE));
        int volume = slide(R.id.music_seek, 0.5f);
        // Converting back truncates: progress 100 with a maximum of 15 gives 1500/200 = 7.
        assertEquals(volume * musicMax / 200, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 3);

        // Moving on after the long press drives the large slider and the brightness.
        touch(view(R.id.brightness_seek), MotionEvent.ACTION_DOWN, 0.5f);
        idle();
        assertEquals(View.VISIBLE, view(R.id.settings_orientation).getVisibility());
        touch(view(R.id.brightness_seek), MotionEvent.ACTION_MOVE, 0.9f);
        touch(view(R.id.brightness_seek), MotionEvent.ACTION_UP, 0.9f);
        assertTrue(systemInt(Settings.System.SCREEN_BRIGHTNESS) > brightness);
        // The large slider volumn_seek mirrors the stored brightness after the drag.
        assertEquals(systemInt(Settings.System.SCREEN_BRIGHTNESS), progress(R.id.volumn_seek));
        brightness = slide(R.id.volumn_seek, 0.2f);
        assertEquals(brightness, systemInt(Settings.System.SCREEN_BRIGHTNESS));
        back();
        assertEquals(View.INVISIBLE, view(R.id.settings_orientation).getVisibility());

        // Ring at its maximum and notification at zero give the extreme values checked on
        // ring_seek and alarm_seek.
        audio.setStreamVolume(AudioManager.STREAM_RING, audio.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
        longPress(R.id.music_seek);
        assertEquals(View.VISIBLE, view(R.id.slider_panel).getVisibility());
        assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), progress(R.id.sound_seek) * musicMax / 200);
        assertEquals(0, progress(R.id.ring_seek));
        assertEquals(200, progress(R.id.alarm_seek));
        // Pairs each slider with the stream the panel drives: ring_seek sets the notification
        // stream and alarm_seek the ring stream, matching the 0 and 200 read above.
        int[][] sliders = {{R.id.sound_seek, AudioManager.STREAM_MUSIC}, {R.id.ring_seek, AudioManager.STREAM_NOTIFICATION},
                {R.id.alarm_seek, AudioManager.STREAM_RING}};
        for (int[] slider : sliders) {
            // At 0.3 from the bottom, each stream's stored volume must equal the progress scaled
            // by that stream's own maximum.
            int set = slide(slider[0], 0.3f);
            int max = audio.getStreamMaxVolume(slider[1]);
            assertEquals(set * max / 200, audio.getStreamVolume(slider[1]));
        }
        back();
        assertEquals(View.INVISIBLE, view(R.id.slider_panel).getVisibility());
        // Back from the volume panel returns to the main panel, which stays on screen.
        assertTrue(onScreen());
    }

    // Job 7: the timeout list marks the current value; picking one stores it.
    @Test
    public void timeoutListMarksCurrentValueAndStoresThePickedOne() throws Exception {
        // One minute preset, which the grid must mark when it opens.
        putSystem(Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        startService();
        openPanel();
        click(R.id.tile7);
        assertEquals(View.VISIBLE, view(R.id.settings_grid).getVisibility());
        assertEquals("1 minute", markedTimeout());

        // This label must store 300000 ms and close the grid.
        click(R.id.tv_screen_timeout_75);
        assertEquals(300000, systemInt(Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals("5 minutes", markedTimeout());
        assertEquals(View.INVISIBLE, view(R.id.settings_grid).getVisibility());

        back();
        // A value with no matching choice, written while the panel is closed; after reopening no
        // label may be marked.
        putSystem(Settings.System.SCREEN_OFF_TIMEOUT, 45000);
        openPanel();
        assertEquals(null, markedTimeout());
    }

    /**
     * Their order does not matter to markedTimeout, which compares all six.
     */
    private static final int[] TIMEOUT_LABELS = {R.id.tv_screen_timeout_15, R.id.tv_screen_timeout_30,
            R.id.tv_screen_timeout_45, R.id.tv_screen_timeout_60, R.id.tv_screen_timeout_75, R.id.tv_screen_timeout_90};

    /** The text of the one label drawn larger, or null when none is. */
    private String markedTimeout() {
        String marked = null;
        // The smallest text size among the labels counts as normal, and any label larger than it
        // counts as marked.
        float normal = ((TextView) view(TIMEOUT_LABELS[0])).getTextSize();
        for (int id : TIMEOUT_LABELS) normal = Math.min(normal, ((TextView) view(id)).getTextSize());
        for (int id : TIMEOUT_LABELS) {
            TextView label = (TextView) view(id);
            if (label.getTextSize() > normal) {
                // A second enlarged label fails here, so at most one value can be marked.
                assertEquals(null, marked);
                marked = label.getText().toString();
            }
        }
        // When all six share one size, none exceeds the minimum and the answer is null.
        return marked;
    }

    // Job 8: the active player's title, artist and state show; the buttons send media keys; the title opens the music app.
    @Test
    public void mediaBlockFollowsThePlayerAndSendsKeys() throws Exception {
        final List<Integer> keys = new ArrayList<>();
        // A real session's controller, whose transport is replaced below so the media keys sent to
        // it can be observed.
        MediaController controller = new MediaSession(app, "player").getController();
        recordMediaButtons(controller, keys);
        // The package matches the saved music_app_package and the installed launcher app, so the
        // title bar can launch it.
        shadowOf(controller).setPackageName("com.example.music");
        shadowOf(controller).setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Song").putString(MediaMetadata.METADATA_KEY_ARTIST, "Singer").build());
        shadowOf(controller).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1).build());
        // Registered before the service starts, so it is the active session when the panel opens.
        shadowOf(app.getSystemService(MediaSessionManager.class)).addController(controller);
        installApp("com.example.music");
        AppPreferences.getInstance(app).setString("music_app_package", "com.example.music");

        startService();
        openPanel();
        assertEquals("Song", text(R.id.song_title));
        assertEquals("Singer", text(R.id.game_title));
        // While playing, the button shows the pause image.
        assertEquals(R.drawable.ic_media_pause, imageRes(R.id.player_icon));

        shadowOf(controller).executeOnPlaybackStateChanged(new PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 0, 1).build());
        idle();
        assertEquals(R.drawable.ic_media_play, imageRes(R.id.player_icon));
        // A null state keeps the play image instead of clearing it.
        shadowOf(controller).executeOnPlaybackStateChanged(null);
        idle();
        assertEquals(R.drawable.ic_media_play, imageRes(R.id.player_icon));

        click(R.id.tool_row1);
        click(R.id.tool_row2);
        click(R.id.tool_row3);
        // Keys are recorded only on ACTION_UP, so each click counts once, in the order previous,
        // play/pause, next.
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
                KeyEvent.KEYCODE_MEDIA_NEXT), keys);

        // Another player becomes the first active session: the one before no longer updates the block.
        MediaController next = new MediaSession(app, "next").getController();
        shadowOf(next).setPackageName("com.example.music");
        shadowOf(next).setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Next").build());
        ShadowMediaSessionManager sessions = shadowOf(app.getSystemService(MediaSessionManager.class));
        // Replaces the active session list; the old controller then fires a metadata change that
        // must not reach the block.
        sessions.clearControllers();
        sessions.addController(next);
        shadowOf(controller).executeOnMetadataChanged(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Old").build());
        idle();
        assertEquals("Next", text(R.id.song_title));

        click(R.id.media_title_bar);
        // The title bar launches the saved package and closes the panel.
        assertEquals("com.example.music", nextActivity().getComponent().getPackageName());
        assertFalse(onScreen());
    }

    /** Stands in for the player's side of the session: records the keys that reach it. */
    private static void recordMediaButtons(MediaController controller, final List<Integer> keys) throws Exception {
        // The binder interface behind MediaController is loaded by name because it is not in the
        // public SDK.
        Class<?> binderType = Class.forName("android.media.session.ISessionController");
        Object binder = Proxy.newProxyInstance(binderType.getClassLoader(), new Class<?>[]{binderType}, (proxy, method, args) -> {
            // The KeyEvent is the second argument of sendMediaButton; down events are skipped so
            // each press records one key.
            if (method.getName().equals("sendMediaButton") && ((KeyEvent) args[1]).getAction() == KeyEvent.ACTION_UP) {
                keys.add(((KeyEvent) args[1]).getKeyCode());
            }
            // asBinder answers a fresh Binder so callers that ask for the binder get a non-null
            // object.
            if (method.getName().equals("asBinder")) return new Binder();
            // Boolean methods answer true so the controller treats calls as accepted; everything
            // else returns null.
            return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
        });
        // Setting the private field routes the controller's transport calls to the proxy; it
        // happens before the controller is registered and clicked.
        Field field = MediaController.class.getDeclaredField("mSessionBinder");
        field.setAccessible(true);
        field.set(controller, binder);
    }

    // Job 9: each saved control's slot does its job; long press opens the picker to rebind.
    @Test
    public void shortcutSlotsRunTheirControls() {
        installApp("com.example.calc");
        installApp("com.example.notes");
        // Camera and storage permissions plus a camera with id 0 let the flashlight slot switch
        // the torch without asking for access.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraManager cameras = app.getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", Shadow.newInstanceOf(CameraCharacteristics.class));
        // Seven saved controls, two of them naming installed apps; the slots below are checked in
        // this saved order.
        saveControls("1010", "1000", "1001:com.example.calc", "1028", "2000:com.example.notes", "1021", "1032");
        startService();
        openPanel();
        // The same instances as ControlItems' icons, so the slot shows those items' drawables
        // directly.
        assertSame(ControlItems.flashlight.getIcon(), ((ImageView) view(R.id.grid_icon1)).getDrawable());
        assertSame(ControlItems.camera.getIcon(), ((ImageView) view(R.id.grid_icon4)).getDrawable());

        // The flashlight slot switches the torch and keeps the panel open, unlike the slots that
        // launch something.
        click(R.id.slot1);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertTrue(onScreen());
        assertEquals(R.drawable.ic_flashlight_on, imageRes(R.id.grid_icon1));
        click(R.id.slot1);
        assertFalse(shadowOf(cameras).getTorchMode("0"));

        click(R.id.slot2);
        Intent picker = nextActivity();
        assertEquals(AllApplicationsActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("Clock", picker.getStringExtra("all_app_title"));
        // index_click is the zero-based slot index: slot2 gives 1 here and slot3 gives 2 below.
        assertEquals(1, picker.getIntExtra("index_click", -1));
        click(R.id.slot3);
        assertEquals("com.example.calc", nextActivity().getComponent().getPackageName());
        assertFalse(onScreen());
        click(R.id.slot4);
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, nextActivity().getAction());
        click(R.id.slot5);
        assertEquals("com.example.notes", nextActivity().getComponent().getPackageName());
        click(R.id.slot6);
        assertEquals(ScreenCaptureActivity.class.getName(), nextActivity().getComponent().getClassName());
        click(R.id.slot7);
        // Screen recording starts a service, not an activity, so the started-service queue is
        // searched.
        assertTrue(startedService(RecordingFloatingTouchService.class.getName()));

        // A long press opens the picker to rebind slot3, titled with that app's label.
        view(R.id.slot3).performLongClick();
        picker = nextActivity();
        assertEquals("Calculator", picker.getStringExtra("all_app_title"));
        assertEquals(2, picker.getIntExtra("index_click", -1));
    }

    // Error paths: a control whose access is missing asks for it and changes nothing.
    @Test
    public void controlsWithoutAccessAskForItAndChangeNothing() throws Exception {
        // No camera permission is granted in this test, so the flashlight slot must ask for it.
        saveControls("1010", "1000", "1001", "1028");
        startService();
        openPanel();
        // Access is removed after the panel is open, so the tile's tap meets the missing access.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(false);
        click(R.id.tile8);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        click(R.id.slot1);
        Intent request = nextActivity();
        assertEquals(RequestPermissionActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(Manifest.permission.CAMERA, request.getStringExtra("permission_extra"));
        assertFalse(onScreen());

        openPanel();
        putSystem(Settings.System.SCREEN_BRIGHTNESS, 100);
        // Write-settings is denied after brightness is preset to 100, so the slide below must
        // leave it at 100.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_ERRORED);
        slide(R.id.brightness_seek, 0.75f);
        assertEquals(100, systemInt(Settings.System.SCREEN_BRIGHTNESS));
        // Instead of writing, the slide opens the system screen for granting write-settings
        // access.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, nextActivity().getAction());
    }

    // Rule: slots 1-4 always show; 5-8 show only as many as there are saved controls beyond four.
    @Test
    public void extraSlotsShowOnlyForSavedControls() {
        // Four controls fill exactly slots 1 to 4.
        saveControls("1010", "1000", "1001", "1028");
        startService();
        openPanel();
        assertSlotsVisible(4);
        back();

        saveControls("1010", "1000", "1001", "1028", "1021", "1032");
        // The update action with a new start id makes the service reload the saved list; the panel
        // is reopened after it so it shows the new count.
        service.onStartCommand(new Intent("com.valtetro.controlcenterios.action.updatedata"), 0, 2);
        openPanel();
        assertSlotsVisible(6);
        back();

        // An app that is not installed is left out.
        installApp("com.example.notes");
        // Eight entries, one for an app never installed, so seven slots show.
        saveControls("1010", "1000", "1001", "1028", "1021", "1032", "2000:com.example.notes", "2000:com.example.none");
        service.onStartCommand(new Intent("com.valtetro.controlcenterios.action.updatedata"), 0, 3);
        openPanel();
        assertSlotsVisible(7);
    }

    private void assertSlotsVisible(int count) {
        int[] slots = {R.id.slot1, R.id.slot2, R.id.slot3, R.id.slot4, R.id.slot5, R.id.slot6, R.id.slot7, R.id.slot8};
        for (int i = 0; i < slots.length; i++) {
            // Slots before count must be VISIBLE and the rest GONE, not INVISIBLE; the message
            // names the slot that fails.
            assertEquals("slot " + (i + 1), i < count ? View.VISIBLE : View.GONE, view(slots[i]).getVisibility());
        }
    }
}
