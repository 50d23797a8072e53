/*
 * Drives MainActivity through Robolectric, with the tests grouped under numbered jobs. open builds
 * the screen, runs posted work and empties the started-activity and started-service queues, so
 * each test sees only what its own clicks start. The activity talks to ControlCenterService
 * through the START and STOP actions; tests take those intents from the queue, feed them to a
 * service built with ServiceController and count the bar windows in the shadow window manager.
 * Settings are checked in AppPreferences and SharedPreferenceHelper. Access is switched per test
 * through LaunchFlow, the AppOpsManager shadow and ShadowSettings.
 */
package com.valtetro.controlcenterios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.valtetro.controlcenterios.LaunchFlow;
import com.valtetro.controlcenterios.R;
import app.ui.DraggableFloatView;
import com.valtetro.controlcenterios.screenrecording.activity.ScreenRecordingSetupActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.controlcenter.AdConfig;
import app.controlcenter.AppPreferences;
import app.controlcenter.SharedPreferenceHelper;
import colorpicker.ColorPickerDialog;
import dialogs.FeedbackDialog;
import dialogs.OptionsDialog;
import dialogs.PermissionDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Actions the activity sends to ControlCenterService; tests replay them on a built service to
     * see the bar window appear, restyle or go away.
     */
    private static final String START = "com.valtetro.controlcenterios.action.startforeground";
    private static final String STOP = "com.valtetro.controlcenterios.action.stopforeground";

    private Application app;
    /**
     * Replaced by every open, so a reopened screen is a new instance that can show only what was
     * stored.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LaunchFlow.resetAppState();
    }

    private void open() {
        // setup takes the activity through create, start and resume; idling then runs what those
        // steps posted, before the queues are emptied.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();
        drainStarted();
    }

    /**
     * Each loop pops until its queue is empty; requests started for a result stay readable through
     * getNextStartedActivityForResult, which the refused-access test relies on.
     */
    private void drainStarted() {
        while (shadowOf(app).getNextStartedActivity() != null) ;
        while (shadowOf(app).getNextStartedService() != null) ;
    }

    private void click(int id) {
        // Idling after the click runs whatever the handler posted, so its effects are in place
        // before the test looks.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activities started since the last look, oldest first. */
    private List<String> startedActivities() {
        List<String> started = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // The shadow hands back the newest start first, so inserting at the front restores
            // oldest-first order; intents without a component, such as the system settings
            // screens, are recorded by their action.
            started.add(0, next.getComponent() != null ? next.getComponent().getClassName() : next.getAction());
        }
        return started;
    }

    /** The next intent sent to ControlCenterService (others, such as the bar's keep-alive service, are passed over). */
    private Intent nextService() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            // Intents passed over on the way are consumed as well and cannot be read later.
            if (next.getComponent().getClassName().equals(ControlCenterService.class.getName())) return next;
        }
        return null;
    }

    private AppPreferences prefs() {
        return AppPreferences.getInstance(app);
    }

    /** The bar windows on screen (the shadow also lists a repeated add, which the real window manager refuses). */
    private Set<View> bars() {
        Set<View> bars = new HashSet<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
            // Only DraggableFloatView windows count, and the set keeps each such view once however
            // often it was added.
            if (view instanceof DraggableFloatView) bars.add(view);
        }
        return bars;
    }

    /** Drags the slider as a finger would, from its left edge to the given fraction of its width. */
    private static void drag(SeekBar seekBar, float fraction) {
        long time = SystemClock.uptimeMillis();
        float y = seekBar.getHeight() / 2f;
        float left = seekBar.getPaddingLeft();
        // The target is measured along the track between the paddings: fraction 0.6 on a track of
        // width w lands at left + 0.6w, which the sliders read as progress 12 and show as 60%.
        float to = left + fraction * (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight());
        // Down, one move and up, 50 ms apart, make a single drag, so the release handler sees the
        // final progress.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, left, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, to, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, to, y, 0));
    }

    private static View findText(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text matches too;
        // the search is depth-first and returns the first hit.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A device where the user has not (yet) let the app modify system settings. */
    private void withoutWriteSettings() {
        // With the write-settings op errored for this uid and package, the app's check for
        // modifying system settings finds no access.
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
    }

    private AlertDialog openList(int row) {
        click(row);
        // The shadow returns the most recently created alert dialog, so this must run right after
        // the click that opens one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private SwitchCompat enableSwitch() {
        return activity.findViewById(R.id.enable_switch);
    }

    // Job 1: the enable row with access turns the control center on (bar window shown) and off (bar gone).
    @Test
    public void enableRowStartsAndStopsTheBarService() {
        LaunchFlow.grantSpecialAccess();
        // Stored as off so that opening starts no service and the first START comes from the
        // click.
        prefs().setBoolean("is_enable", false);
        open();
        assertFalse(enableSwitch().isChecked());

        click(R.id.enable_button);
        assertTrue(enableSwitch().isChecked());
        assertTrue(prefs().getBoolean("is_enable", false));
        Intent start = nextService();
        assertEquals(START, start.getAction());
        ServiceController<ControlCenterService> service =
                Robolectric.buildService(ControlCenterService.class, start).create().startCommand(0, 1);
        assertEquals(1, bars().size());

        // The icon in the same row toggles as well, here switching the control center off.
        click(R.id.enable_icon);
        assertFalse(enableSwitch().isChecked());
        Intent stop = nextService();
        assertEquals(STOP, stop.getAction());
        service.withIntent(stop).startCommand(0, 2);
        // The STOP action makes the service stop itself, and destroy is what removes the bar
        // window.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertTrue(bars().isEmpty());
        // Off stays off: reopening the screen must not turn the control center on again.
        assertFalse(prefs().getBoolean("is_enable", true));
        open();
        assertFalse(enableSwitch().isChecked());
        assertNull(nextService());
    }

    // Job 1: without access the switch stays off and both system screens open; coming back granted turns it on.
    @Test
    public void enableWithoutAccessAsksThenTurnsOnWhenGranted() {
        withoutWriteSettings();
        open();
        click(R.id.enable_button);
        // The switch stays off and nothing is stored; the overlay screen is asked for first, then
        // the write-settings screen.
        assertFalse(enableSwitch().isChecked());
        assertFalse(prefs().getBoolean("is_enable", true));
        assertEquals(List.of(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Settings.ACTION_MANAGE_WRITE_SETTINGS),
                startedActivities());
        // The activity handles the answer to the last request started for a result; granting
        // access and then delivering RESULT_OK turns the switch on without another click.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;

        LaunchFlow.grantSpecialAccess();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(enableSwitch().isChecked());
        assertTrue(prefs().getBoolean("is_enable", false));
        assertEquals(START, nextService().getAction());
    }

    // Job 1: coming back with only one of the two accesses counts as refused: PermissionDialog, whose Allow asks
    // again; a later return with both closes it and turns the control center on.
    @Test
    public void refusedAccessShowsPermissionDialogThatAsksAgain() {
        withoutWriteSettings();
        open();
        // This request was started during open, which drains only the plain start queue; without
        // access, the screen asks as soon as it opens.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Overlay access is granted but write settings is still errored, so exactly one of the two
        // accesses is missing.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionDialog);
        assertTrue(dialog.isShowing());
        assertFalse(enableSwitch().isChecked());
        assertFalse(prefs().getBoolean("is_enable", true));
        assertNull(nextService());

        drainStarted();
        dialog.findViewById(R.id.permission_allow_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of(Settings.ACTION_MANAGE_WRITE_SETTINGS), startedActivities());

        // A second refused return shows the same dialog instance again.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(dialog.isShowing());
        LaunchFlow.grantSpecialAccess();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertFalse(dialog.isShowing());
        assertTrue(enableSwitch().isChecked());
        assertEquals(START, nextService().getAction());
    }

    // Job 2: each slider shows progress x 5 % while moving; on release it is stored and the running bar restyles.
    @Test
    public void slidersShowStoreAndRestyleTheBar() {
        LaunchFlow.grantSpecialAccess();
        open();
        // Each START the sliders send goes to this one running service, so by the end the window's
        // layout params reflect all four sliders.
        ServiceController<ControlCenterService> service =
                Robolectric.buildService(ControlCenterService.class, new Intent(START)).create().startCommand(0, 1);
        int[][] sliders = {{R.id.width_seek, R.id.width_text}, {R.id.height_seek, R.id.height_text},
                {R.id.margin_seek, R.id.margin_text}, {R.id.opacity_seek, R.id.opacity_text}};
        String[] keys = {"floatingview_width", "floatingview_height", "floatingview_margin", "floatingview_opacity"};
        for (int i = 0; i < sliders.length; i++) {
            SeekBar seekBar = activity.findViewById(sliders[i][0]);
            drag(seekBar, 0.6f);
            assertEquals(12, seekBar.getProgress());
            assertEquals("60%", ((TextView) activity.findViewById(sliders[i][1])).getText().toString());
            assertEquals(60, prefs().getInt(keys[i], 0));
            Intent restart = nextService();
            assertEquals(START, restart.getAction());
            // Start ids 2 to 5 follow the 1 used at creation.
            service.withIntent(restart).startCommand(0, i + 2);
        }
        // Opacity 60 shows up as window alpha 0.6, and after four restarts there is still only one
        // distinct bar view.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) bars().iterator().next().getLayoutParams();
        assertEquals(0.6f, params.alpha, 0.001f);
        assertEquals(1, bars().size());

        // A new instance shows the same progress and label, so both come from storage and not from
        // the earlier screen.
        open();
        for (int[] slider : sliders) {
            assertEquals(12, ((SeekBar) activity.findViewById(slider[0])).getProgress());
            assertEquals("60%", ((TextView) activity.findViewById(slider[1])).getText().toString());
        }
    }

    // Job 3: the colour picker opens on the stored colour; OK stores the pick, colours the card and restarts the bar.
    @Test
    public void colourPickerStoresAndShowsTheColour() {
        LaunchFlow.grantSpecialAccess();
        // Seeding the store with blue shows that the picker opens on the stored colour and not on
        // a default.
        prefs().setInt("color", Color.BLUE);
        open();
        click(R.id.color_button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ColorPickerDialog);
        ColorPicker picker = dialog.findViewById(R.id.color_picker);
        assertEquals(Color.BLUE, picker.getOldCenterColor());

        picker.setColor(Color.RED);
        dialog.findViewById(R.id.color_ok_button).performClick();
        // The expected value is read back from the picker instead of assuming red, so the checks
        // compare the store and the card with what the picker reports.
        int picked = picker.getColor();
        assertEquals(picked, prefs().getInt("color", 0));
        assertEquals(picked, ((CardView) activity.findViewById(R.id.color_cardview)).getCardBackgroundColor().getDefaultColor());
        assertEquals(START, nextService().getAction());
        assertFalse(dialog.isShowing());
    }

    // Job 4: a phone starts at the centre; centre, left and right each show one icon, store 0/1/2 and restart the bar.
    @Test
    public void barPositionButtonsShowStoreAndMoveTheBar() {
        LaunchFlow.grantSpecialAccess();
        open();
        // Array indices match the stored values: centre 0, left 1, right 2, in the same order as
        // the icons.
        int[] buttons = {R.id.top_center_button, R.id.top_left_button, R.id.bar_position_button};
        int[] icons = {R.id.bar_icon_center, R.id.bar_icon_left, R.id.bar_icon_right};
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bar_icon_center).getVisibility());
        for (int position = 0; position < 3; position++) {
            click(buttons[position]);
            for (int i = 0; i < 3; i++) {
                assertEquals(i == position ? View.VISIBLE : View.GONE, activity.findViewById(icons[i]).getVisibility());
            }
            assertEquals(position, prefs().getInt("bar_position", -1));
            assertEquals(START, nextService().getAction());
        }
    }

    // Job 5: the vibration and full-screen rows, their icons and their checkboxes flip and store the flag.
    @Test
    public void vibrationAndFullScreenRowsFlipAndStore() {
        LaunchFlow.grantSpecialAccess();
        open();
        int[][] rows = {{R.id.vibration_button, R.id.vibration_icon, R.id.vibration_checkbox},
                {R.id.hide_in_full_screen_button, R.id.hideForFullScreen_icon, R.id.hide_in_full_screen_checkbox}};
        String[] keys = {"vibration", "hide_in_full_screen"};
        for (int i = 0; i < rows.length; i++) {
            CheckBox check = activity.findViewById(rows[i][2]);
            // Row, icon and checkbox are clicked in turn, so each flag flips three times and every
            // click must store it and restart the bar.
            for (int view : rows[i]) {
                boolean before = check.isChecked();
                click(view);
                assertEquals(!before, check.isChecked());
                // Passing the old value as the default means a missing write fails, because the
                // read would then return the old value.
                assertEquals(!before, prefs().getBoolean(keys[i], before));
                assertEquals(START, nextService().getAction());
            }
        }
    }

    // Job 5: a new user sees the lock-screen row on (the default); the row and its switch store the flag in both
    // stores, and the screen shows the stored state when opened again.
    @Test
    public void lockScreenRowFlipsBothStores() {
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lock_screen_button).getVisibility());
        SwitchCompat lockSwitch = activity.findViewById(R.id.lockscreen_switch);
        assertTrue(lockSwitch.isChecked());

        click(R.id.lock_screen_button);
        assertFalse(lockSwitch.isChecked());
        // Each read uses the opposite of the expected value as its default, so a key left
        // unwritten fails the check.
        assertFalse(SharedPreferenceHelper.getInstance(app).getBoolean("is_lock_screen", true));
        assertFalse(AppPreferences.isLockScreenEnabled(app));
        open();
        lockSwitch = activity.findViewById(R.id.lockscreen_switch);
        assertFalse(lockSwitch.isChecked());

        // The switch handles its own clicks as well as the row's, and turns both stores back on.
        click(R.id.lockscreen_switch);
        assertTrue(lockSwitch.isChecked());
        assertTrue(SharedPreferenceHelper.getInstance(app).getBoolean("is_lock_screen", false));
        assertTrue(AppPreferences.isLockScreenEnabled(app));
    }

    // Job 6: the dialog lists the wallpaper types; each pick stores its type or opens what it needs.
    @Test
    public void wallpaperTypesStoreOrOpenTheirScreen() {
        open();
        AlertDialog dialog = openList(R.id.wallpaper_type_button);
        // The items are exactly the wallpaper_types string array in order, and the picks below
        // store the clicked index as the type.
        assertEquals(List.of(app.getResources().getStringArray(R.array.wallpaper_types)),
                List.of(shadowOf(dialog).getItems()));

        // Types 3 and 0 need nothing else and are stored at once; ending on 0 lets the next step
        // show that a refused type 1 leaves 0 in place.
        for (int type : new int[]{3, 0}) {
            shadowOf(openList(R.id.wallpaper_type_button)).clickOnItem(type);
            assertEquals(type, prefs().getInt("wallpaper_type", -1));
        }

        // Without read access, type 1 stores nothing and starts RequestPermissionActivity with the
        // permission as an extra; once access is granted, the same pick stores 1.
        shadowOf(openList(R.id.wallpaper_type_button)).clickOnItem(1);
        assertEquals(0, prefs().getInt("wallpaper_type", -1));
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(RequestPermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, ask.getStringExtra("permission_extra"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(openList(R.id.wallpaper_type_button)).clickOnItem(1);
        assertEquals(1, prefs().getInt("wallpaper_type", -1));

        // Type 2 only opens ChangeBackgroundActivity; startedActivities also drains the queue, so
        // the next check starts from empty.
        shadowOf(openList(R.id.wallpaper_type_button)).clickOnItem(2);
        assertEquals(List.of(ChangeBackgroundActivity.class.getName()), startedActivities());

        // Type 4 both stores its type and opens a screen.
        shadowOf(openList(R.id.wallpaper_type_button)).clickOnItem(4);
        assertEquals(4, prefs().getInt("wallpaper_type", -1));
        assertEquals(List.of(ScreenCaptureWallpaperActivity.class.getName()), startedActivities());
    }

    // Job 6: RequestPermissionActivity asks for the permission; granted read access stores type 1, refusal only tells.
    @Test
    public void permissionRelayStoresBlurredWallpaperWhenGranted() {
        String[] read = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // Denied runs first, while the store still reads 0, so the granted pass passes only if it
        // really wrote 1.
        for (int result : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            Intent intent = new Intent(app, RequestPermissionActivity.class).putExtra("permission_extra", read[0]);
            RequestPermissionActivity relay = Robolectric.buildActivity(RequestPermissionActivity.class, intent).setup().get();
            // The relay asks as soon as it is set up, with request code 15, which the result call
            // below repeats.
            assertEquals(15, shadowOf(relay).getLastRequestedPermission().requestCode);
            relay.onRequestPermissionsResult(15, read, new int[]{result});
            assertTrue(relay.isFinishing());
            assertEquals(result == PackageManager.PERMISSION_GRANTED ? 1 : 0, prefs().getInt("wallpaper_type", 0));
        }
    }

    // Job 7: the language dialog lists the languages with the current one checked; a new pick applies and restarts.
    @Test
    public void languagePickStoresAppliesAndRestarts() {
        open();
        AlertDialog dialog = openList(R.id.language_button);
        // Items follow the iteration order of AdConfig.languageNames, so positions taken from
        // keySet line up with item positions.
        assertEquals(new ArrayList<>(AdConfig.languageNames.values()), List.of(shadowOf(dialog).getItems()));
        assertEquals(0, dialog.getListView().getCheckedItemPosition());

        List<String> keys = new ArrayList<>(AdConfig.languageNames.keySet());
        shadowOf(dialog).clickOnItem(keys.indexOf("pt-rBr"));
        assertEquals("pt-rBr", SharedPreferenceHelper.getInstance(app).getString("language_key", ""));
        // The locale is applied to the running activity's resources before it finishes and
        // restarts through SplashActivity.
        assertEquals(new Locale("pt", "BR"), activity.getResources().getConfiguration().locale);
        assertEquals(List.of(SplashActivity.class.getName()), startedActivities());
        assertTrue(activity.isFinishing());

        // The new screen opens in the stored language with it checked; picking it again only closes the dialog.
        open();
        assertEquals("Português (Brasil)", ((TextView) activity.findViewById(R.id.language_text)).getText().toString());
        dialog = openList(R.id.language_button);
        assertEquals(keys.indexOf("pt-rBr"), dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(keys.indexOf("pt-rBr"));
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertEquals(List.of(), startedActivities());
    }

    // Job 8: the customise-controls and music-app rows open their screens.
    @Test
    public void controlsAndMusicRowsOpenTheirScreens() {
        open();
        // Both clicks are recorded, in order, in a single startedActivities call.
        click(R.id.setup_button);
        click(R.id.auto_launcher_setting_container);
        assertEquals(List.of(ControlCenterSettingActivity.class.getName(), SelectMusicAppActivity.class.getName()),
                startedActivities());
    }

    // Job 8: screen recording asks for storage first (the bar stopped meanwhile, back after the answer only if
    // enabled); granted opens the setup, refused explains and can ask again.
    @Test
    public void screenRecordingRowAsksForStorageFirst() {
        LaunchFlow.grantSpecialAccess();
        open();
        String[] write = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        click(R.id.screen_record_button);
        // Request code 1000 is the storage request, and the bar is stopped while the request is
        // open; Robolectric records the request as the REQUEST_PERMISSIONS activity.
        assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(STOP, nextService().getAction());
        assertEquals(List.of("android.content.pm.action.REQUEST_PERMISSIONS"), startedActivities());

        activity.onRequestPermissionsResult(1000, write, new int[]{PackageManager.PERMISSION_DENIED});
        // The control center is still on, so a denial sends START and then shows the explaining
        // dialog.
        assertEquals(START, nextService().getAction());
        AlertDialog explain = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.screenrecoder_access_permission_title), shadowOf(explain).getTitle().toString());
        Object firstRequest = shadowOf(activity).getLastRequestedPermission();
        explain.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button requests again: the new request object differs from the first but
        // asks for the same permission.
        assertNotSame(firstRequest, shadowOf(activity).getLastRequestedPermission());
        assertEquals(write[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // With the control center turned off, the answer must not bring the bar back.
        click(R.id.enable_button);
        // drainStarted discards the STOP caused by switching off, so the null below shows that the
        // granted answer sent nothing.
        drainStarted();
        shadowOf(app).grantPermissions(write);
        activity.onRequestPermissionsResult(1000, write, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(nextService());
        assertEquals(List.of(ScreenRecordingSetupActivity.class.getName()), startedActivities());
        // With the permission now held, the row opens the setup straight away without asking
        // again.
        click(R.id.screen_record_button);
        assertEquals(List.of(ScreenRecordingSetupActivity.class.getName()), startedActivities());
    }

    // Job 9: share opens a chooser with the store link; the two links open VIEW intents.
    @Test
    public void shareAndLinkRowsOpenIntents() {
        open();
        click(R.id.share_button);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual SEND intent as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));

        for (int row : new int[]{R.id.info_button, R.id.account_button}) {
            click(row);
            Intent view = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            // Only the https scheme is checked, not the address.
            assertTrue(view.getData().toString().startsWith("https://"));
        }
    }

    // Job 9: feedback and rate open FeedbackDialog (Rate stores is_rate); options and about open OptionsDialog.
    @Test
    public void feedbackAndOptionsOpenTheirDialogs() {
        open();
        for (int row : new int[]{R.id.feedback_button, R.id.rate_button}) {
            click(row);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof FeedbackDialog);
            assertTrue(dialog.isShowing());
            dialog.dismiss();
        }
        // After the loop, the latest dialog is the rate row's FeedbackDialog, already dismissed;
        // its views can still be found and clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.feedback_rate_button).performClick();
        assertTrue(prefs().getBoolean("is_rate", false));
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

        for (int row : new int[]{R.id.about_popup, R.id.manage_layout}) {
            click(row);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof OptionsDialog);
            assertTrue(dialog.isShowing());
            dialog.dismiss();
        }
    }

    // Job 10: Back shows "Press 'OK' to exit"; OK opens QuitActivity and finishes; QuitActivity then closes itself.
    @Test
    public void backThenOkQuits() {
        open();
        // onBackPressed is called directly, and the prompt is found by its text anywhere in the
        // decor view.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        assertNotNull(findText(root, "Press 'OK' to exit"));
        assertFalse(activity.isFinishing());

        // OK is looked up through the platform string, so the match follows whatever locale is in
        // use.
        findText(root, app.getString(android.R.string.ok)).performClick();
        assertTrue(activity.isFinishing());
        Intent quit = shadowOf(app).getNextStartedActivity();
        assertEquals(QuitActivity.class.getName(), quit.getComponent().getClassName());
    }

    // Job 11: the launch hint shows on the first launch, a tap hides it, and the flag is cleared once.
    @Test
    public void firstLaunchShowsHintOnce() {
        // A missing key reads as true, which is the state before the first launch.
        assertTrue(prefs().getBoolean("lauch_time", true));
        open();
        // Opening clears the flag at once, before the hint is ever tapped.
        assertFalse(prefs().getBoolean("lauch_time", true));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.launch_hint_layer).getVisibility());
        click(R.id.launch_hint_layer);
        assertEquals(View.GONE, activity.findViewById(R.id.launch_hint_layer).getVisibility());
        open();
        assertEquals(View.GONE, activity.findViewById(R.id.launch_hint_layer).getVisibility());
    }
}
