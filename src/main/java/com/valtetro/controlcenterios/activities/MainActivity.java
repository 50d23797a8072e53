/*
 * Runs the settings screen of the control center. onCreate loads stored preferences into fields
 * and widgets, then hands change handling to listener objects that each receive this activity.
 * ControlCenterService is driven only by intents carrying a start or stop foreground action, and
 * starting it from onCreate requires both the overlay and the write-settings permissions plus
 * "is_enable". Missing permissions open system settings under overlayRequestCode, and
 * onActivityResult rechecks both, updates the enable switch and starts the service. A storage
 * permission request stops the service first, and onRequestPermissionsResult restarts it.
 */
package com.valtetro.controlcenterios.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.valtetro.controlcenterios.MainApp;
import com.valtetro.controlcenterios.R;
import com.valtetro.controlcenterios.screenrecording.activity.ScreenRecordingSetupActivity;
import com.valtetro.controlcenterios.service.ControlCenterService;
import com.valtetro.controlcenterios.model.AppInfo;

import app.controlcenter.AdConfig;
import app.controlcenter.AppPreferences;
import app.controlcenter.SharedPreferenceHelper;
import app.controlcenter.device.WallpaperCapture;
import dialogs.PermissionDialog;
import utils.ActivityInitializer;
import helpers.AdManager;
import utils.DisplayUtils;
import helpers.ForegroundState;
import helpers.LifecycleHelper;
import helpers.MainPresenter;
import helpers.OverlayManager;
import utils.PermissionHelper;
import helpers.SetupHelper;
import utils.ToastHelper;
import colorpicker.ColorPickerDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class MainActivity extends Activity {
    /**
     * Created and started in onCreate; refreshPremiumUi calls into it, so it must exist before
     * that method runs.
     */
    private
    MainPresenter presenter;
    /**
     * Both the overlay and the write-settings screens are opened with this code, so
     * onActivityResult cannot tell them apart and rechecks both permissions on every return.
     */
    public static int overlayRequestCode = 1234;
    private MainApp app;
    /**
     * Made visible only on a launch where "lauch_time" is still true; a back press hides it again.
     */
    ViewGroup launchHintLayer;
    /**
     * Appended to the premium title text in refreshPremiumUi when isPremium is true.
     */
    public static String proSuffix = " PRO";
    /**
     * Static, so it holds the last "fb_ads" value read by any onCreate.
     */
    public static boolean fbAdsEnabled = true;
    /**
     * setBarPosition keeps at most one of these visible; tintIcons needs them assigned, so
     * initBarPosition must run first.
     */
    private ImageView barIconLeft, barIconRight, barIconCenter;
    private RelativeLayout lockScreenRow;
    SwitchCompat lockScreenSwitch;
    /**
     * True only on the launch that found "lauch_time" still true; onBackPressed reads it before
     * touching launchHintLayer.
     */
    private boolean showLaunchHint;
    private RelativeLayout premiumRow;
    private FrameLayout container;
    private TextView languageText;
    AdManager adManager;
    /**
     * Read from "is_premium" in onCreate; when true, onPause and onResume skip the
     * ActivityInitializer and LifecycleHelper calls.
     */
    public static boolean isPremium = false;
    /**
     * Created on the first failed permission return and reused afterwards; isShowing keeps a
     * second copy from being shown.
     */
    private PermissionDialog permissionDialog;
    /**
     * Turned on only after a permission check succeeds; startServiceIfEnabled reads it to decide
     * whether to start the service.
     */
    SwitchCompat enableSwitch;
    /**
     * Each shows its stored percentage followed by "%".
     */
    TextView widthText, heightText, marginText, opacityText;
    private
    SeekBar widthSeekBar, heightSeekBar, marginSeekBar, opacitySeekBar;
    CardView colorCard;
    private View accountButton;
    CheckBox vibrationCheck, hideInFullScreenCheck;
    private int seekStep = 5;
    private OverlayManager overlayManager;
    private ArrayList<AppInfo> items = new ArrayList<>();
    private boolean isReady = false;
    private int defaultPosition = 2;
    /**
     * Bound to manage_layout only.
     */
    private View.OnClickListener optionsDialogListener = new OpenDialogClickListener(this);
    /**
     * Package-visible so listener classes in this package can read and update them; onCreate fills
     * all but autoStart from preferences.
     */
    boolean autoStart = true,
    hideInFullScreen, shadow, vibration;
    /**
     * Filled from preferences in onCreate, barPosition by initBarPosition; width, height, margin
     * and opacity are percentages.
     */
    int
            barPosition, color, height, margin, opacity, width, vibrationStrength;
    /**
     * One instance handles the vibration, hide-in-full-screen and notification checkboxes and the
     * lock screen switch.
     */
    private
    CompoundButton.OnCheckedChangeListener checkedListener = new SettingsCheckedListener(this);

    /**
     * One instance handles every button bound in bindClickListeners plus the launch hint layer and
     * the account button.
     */
    private
    View.OnClickListener
    clickHandler =
            new MainClickListener(this);
    /**
     * Shared by all four seek bars, so it must tell them apart by the bar it receives.
     */
    private
    SeekBar.OnSeekBarChangeListener
    seekListener
            = new SizeSeekBarListener(this);

    // Lets the listener classes of this package update the bar icons.
    static void showBarPosition(MainActivity activity, int position) {
        activity.setBarPosition(position);
    }

    /**
     * Tints the preview and setting icons with their resource colors: MULTIPLY darkens each icon
     * by its color, while SRC_ATOP paints the color over the icon's opaque pixels. It reads the
     * three bar icon fields, so it must run after initBarPosition.
     */
    private void tintIcons() {
        ((ImageView) findViewById(R.id.wifi_icon)).setColorFilter(getResources().getColor(R.color.wifi_color), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.bluetooth_icon)).setColorFilter(getResources().getColor(R.color.bluetooth_color), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.sound_icon)).setColorFilter(getResources().getColor(R.color.sound_color), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.rotation_icon)).setColorFilter(getResources().getColor(R.color.lock_rotation), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.brightness_icon)).setColorFilter(getResources().getColor(R.color.brightness_color), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.light_icon)).setColorFilter(getResources().getColor(R.color.light_color), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.location_icon)).setColorFilter(getResources().getColor(R.color.location_color), PorterDuff.Mode.MULTIPLY);

        ((ImageView) findViewById(R.id.two_wifi_icon)).setColorFilter(getResources().getColor(R.color.wifi_color), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.two_bluetooth_icon)).setColorFilter(getResources().getColor(R.color.lock_screen_color), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.two_sound_icon)).setColorFilter(getResources().getColor(R.color.volume_color), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.two_rotation_icon)).setColorFilter(getResources().getColor(R.color.wifi_color), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.two_brightness_icon)).setColorFilter(getResources().getColor(R.color.bluetooth_color), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.two_light_icon)).setColorFilter(getResources().getColor(R.color.sound_color), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.two_location_icon)).setColorFilter(getResources().getColor(R.color.lock_rotation), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.second_brightness_icon)).setColorFilter(getResources().getColor(R.color.brightness_color), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.second_light_icon)).setColorFilter(getResources().getColor(R.color.light_color), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.second_location_icon)).setColorFilter(getResources().getColor(R.color.location_color), PorterDuff.Mode.MULTIPLY);

        ((ImageView) findViewById(R.id.hideForFullScreen_icon)).setColorFilter(getResources().getColor(R.color.wifi_color), PorterDuff.Mode.SRC_ATOP);
        ((ImageView) findViewById(R.id.lockScreen_icon)).setColorFilter(getResources().getColor(R.color.lock_screen_color), PorterDuff.Mode.SRC_ATOP);
        ((ImageView) findViewById(R.id.vibration_icon)).setColorFilter(getResources().getColor(R.color.lock_rotation), PorterDuff.Mode.SRC_ATOP);
        ((ImageView) findViewById(R.id.brightness_left_icon)).setColorFilter(getResources().getColor(R.color.sound_color), PorterDuff.Mode.SRC_ATOP);
        ((ImageView) findViewById(R.id.extras_icon)).setColorFilter(getResources().getColor(R.color.brightness_color), PorterDuff.Mode.SRC_ATOP);

        barIconLeft.setColorFilter(getResources().getColor(R.color.handle_color), PorterDuff.Mode.MULTIPLY);
        barIconRight.setColorFilter(getResources().getColor(R.color.handle_color), PorterDuff.Mode.MULTIPLY);
        barIconCenter.setColorFilter(getResources().getColor(R.color.handle_color), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Every button here shares one handler, except manage_layout, which opens the options dialog
     * through its own listener. The launch hint layer and the account button are wired separately
     * in onCreate.
     */
    private void bindClickListeners() {
        findViewById(R.id.premium_button).setOnClickListener(clickHandler);
        findViewById(R.id.language_button).setOnClickListener(clickHandler);
        findViewById(R.id.setup_button).setOnClickListener(clickHandler);
        findViewById(R.id.color_button).setOnClickListener(clickHandler);
        findViewById(R.id.reset_button).setOnClickListener(clickHandler);
        findViewById(R.id.shadow_button).setOnClickListener(clickHandler);
        findViewById(R.id.bar_position_button).setOnClickListener(clickHandler);
        findViewById(R.id.lock_screen_button).setOnClickListener(clickHandler);
        findViewById(R.id.wallpaper_type_button).setOnClickListener(clickHandler);
        findViewById(R.id.ic_wallpaper_button).setOnClickListener(clickHandler);
        findViewById(R.id.ic_location_button).setOnClickListener(clickHandler);
        findViewById(R.id.premium_row).setOnClickListener(clickHandler);
        findViewById(R.id.two_ic_wallpaper_button).setOnClickListener(clickHandler);
        findViewById(R.id.two_ic_location_button).setOnClickListener(clickHandler);
        findViewById(R.id.top_left_button).setOnClickListener(clickHandler);
        findViewById(R.id.hide_in_full_screen_button).setOnClickListener(clickHandler);
        findViewById(R.id.vibration_button).setOnClickListener(clickHandler);
        findViewById(R.id.about_popup).setOnClickListener(clickHandler);
        findViewById(R.id.screen_record_button).setOnClickListener(clickHandler);
        findViewById(R.id.ic_screen_button).setOnClickListener(clickHandler);
        findViewById(R.id.two_ic_screen_button).setOnClickListener(clickHandler);
        findViewById(R.id.top_center_button).setOnClickListener(clickHandler);
        findViewById(R.id.brightness_left_button).setOnClickListener(clickHandler);
        findViewById(R.id.auto_launcher_setting_container).setOnClickListener(clickHandler);
        findViewById(R.id.info_button).setOnClickListener(clickHandler);
        findViewById(R.id.enable_button).setOnClickListener(clickHandler);
        findViewById(R.id.enable_icon).setOnClickListener(clickHandler);
        findViewById(R.id.hideForFullScreen_icon).setOnClickListener(clickHandler);
        findViewById(R.id.vibration_icon).setOnClickListener(clickHandler);
        findViewById(R.id.share_button).setOnClickListener(clickHandler);
        findViewById(R.id.feedback_button).setOnClickListener(clickHandler);
        findViewById(R.id.rate_button).setOnClickListener(clickHandler);
        findViewById(R.id.manage_layout).setOnClickListener(optionsDialogListener);
    }

    /**
     * When "bar_position" was never stored, tablets default to 2 and phones to 0, so a new tablet
     * shows the right icon and a new phone the center icon.
     */
    private void initBarPosition() {
        barIconLeft = findViewById(R.id.bar_icon_left);
        barIconRight = findViewById(R.id.bar_icon_right);
        barIconCenter = findViewById(R.id.bar_icon_center);

        if (DisplayUtils.isTablet(getResources())) {
            barPosition = AppPreferences.getInstance(this).getInt("bar_position", 2);
        } else {
            barPosition = AppPreferences.getInstance(this).getInt("bar_position", 0);
        }

        setBarPosition(barPosition);
    }

    /**
     * Opens the picker on the stored color, falling back to AdConfig.Colors.defaultColor;
     * ColorSelectListener receives the choice.
     */
    final void showColorPicker() {
        new ColorPickerDialog(this, AppPreferences.getInstance(this)
                .getInt("color", AdConfig.Colors.defaultColor), new ColorSelectListener(this)).show();
    }

    /**
     * Shown when the storage request with code 1000 is denied; it cannot be cancelled by back or
     * by tapping outside, so the user must pick yes or no.
     */
    private void showPermissionDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.screenrecoder_access_permission_title)
                .setMessage(R.string.screenrecoder_access_permission_msg)
                .setPositiveButton(android.R.string.yes, new MainDialogClickListener(this))
                .setNegativeButton(android.R.string.no, new NoOpClickListener(this))
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setCancelable(false)
                .create()
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("TEST", "onActivityResult("+requestCode+","+resultCode+","+data);
        // Both settings screens return here with the same code; the service starts only once both
        // permissions are held, so granting just one shows the dialog and leaves the switch off.
        if (requestCode == overlayRequestCode) {
            if (hasOverlayPermission(this) && PermissionHelper.hasWriteSettings(this)) {

                // A dialog left from an earlier failed return is closed once both permissions are
                // granted.
                if (permissionDialog != null && permissionDialog.isShowing()) {
                    permissionDialog.dismiss();
                }

                // Granting both turns the control center on and stores "is_enable" true, so the
                // next onCreate also starts the service.
                enableSwitch.setChecked(true);
                AppPreferences.getInstance(this).setBoolean("is_enable", enableSwitch.isChecked());

                startControlService(true);
            } else {
                if (permissionDialog == null) {
                    permissionDialog = new PermissionDialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
                }
                if (!permissionDialog.isShowing()) {
                    Log.d("TEST", "onActivityResult show permissionDialog");

                    permissionDialog.show();
                }
                // Stores "is_enable" as false to match the switch.
                enableSwitch.setChecked(false);
                AppPreferences.getInstance(this).setBoolean("is_enable", enableSwitch.isChecked());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity here: it hides the first-launch hint if shown, then
        // offers a Snackbar whose OK action QuitClickListener handles.
        if (showLaunchHint && launchHintLayer.getVisibility() == View.VISIBLE) {
            launchHintLayer.setVisibility(View.GONE);
        }

        // The message uses the platform OK string so it names the same label as the action button.
        Snackbar alert = Snackbar.make(findViewById(R.id.main_layout), String.format("Press '%s' to " + "exit", getResources().getString(android.R.string.ok)), Snackbar.LENGTH_LONG);
        alert.setAction(android.R.string.ok, new QuitClickListener(this));
        alert.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException unless the application object is a MainApp.
        this.app = (MainApp) this.getApplicationContext();
        ActivityInitializer.initialize(this);
        ActivityInitializer.bind(this);

        SetupHelper.setup(this);

        // An empty key means no language was chosen, so the device language applies.
        String languageKey = SharedPreferenceHelper.getInstance(this)
                .getString("language_key", "");
        if (languageKey != "") {
            // Applied before setContentView so the layout inflates with the chosen locale; restart
            // is false because this activity is still being created.
            setLanguage(languageKey, false);
        }

        setContentView(R.layout.activity_main);
        languageText = findViewById(R.id.language_text);
        if (languageKey != "") {
            // Shows the display name mapped to the chosen key in AdConfig.languageNames.
            languageText.setText(AdConfig.languageNames.get(languageKey));
        } else {
            languageText.setText(getResources().getString(R.string.Language));
        }
        launchHintLayer = findViewById(R.id.launch_hint_layer);

        showLaunchHint = AppPreferences.getInstance(this).getBoolean("lauch_time", true);
        if (showLaunchHint) {
            launchHintLayer.setVisibility(View.VISIBLE);
            launchHintLayer.setOnClickListener(clickHandler);
            // Cleared right after showing, so the hint appears on one launch only.
            AppPreferences.getInstance(this).setBoolean("lauch_time", false);
        }

        if (!AppPreferences.isPremium(this) && !OverlayManager.isActive() && !ActivityInitializer.isInitialized()) {
            OverlayManager.needsOverlay = true;
        }

        adManager = new AdManager(this);

        // These four flags are rewritten to true on every create, overriding any stored false.
        AppPreferences.getInstance(this).setBoolean("is_swipe_up", true);
        AppPreferences.getInstance(this).setBoolean("is_one_click", true);
        AppPreferences.getInstance(this).setBoolean("is_double_click", true);
        AppPreferences.getInstance(this).setBoolean("is_long_press", true);

        // The presenter must exist before refreshPremiumUi runs near the end of onCreate.
        this.presenter = new MainPresenter(this);
        this.presenter.start();

        // Runs after setContentView because it looks up views by id.
        bindClickListeners();
        fbAdsEnabled = SharedPreferenceHelper.getInstance(this).getBoolean("fb_ads", true);

        Log.d("TEST", "OnCreate...");

        isPremium = AppPreferences.getInstance(this).getBoolean("is_premium", false);

        // Defaults to true, so a first run that already holds both permissions starts the service.
        boolean isEnable = AppPreferences.getInstance(this).getBoolean("is_enable", true);
        boolean isNotification = AppPreferences.getInstance(this).getBoolean("is_notification", false);
        hideInFullScreen = AppPreferences.getInstance(this).getBoolean("hide_in_full_screen", false);
        shadow = AppPreferences.getInstance(this).getBoolean("shadow", true);
        vibration = AppPreferences.getInstance(this).getBoolean("vibration", true);
        vibrationStrength = AppPreferences.getInstance(this).getInt("vibration_strength", 50);

        // Defaults are width 50, height 25, margin 5 and opacity 50 percent.
        width = AppPreferences.getInstance(this).getInt("floatingview_width", 50);
        height = AppPreferences.getInstance(this).getInt("floatingview_height", 25);
        margin = AppPreferences.getInstance(this).getInt("floatingview_margin", 5);
        color = AppPreferences.getInstance(this).getInt("color", AdConfig.Colors.defaultColor);
        opacity = AppPreferences.getInstance(this).getInt("floatingview_opacity", 50);

        enableSwitch = findViewById(R.id.enable_switch);
        // Starts off; only the permission branch below can turn it on.
        enableSwitch.setChecked(false);

        widthText = findViewById(R.id.width_text);
        heightText = findViewById(R.id.height_text);
        marginText = findViewById(R.id.margin_text);
        opacityText = findViewById(R.id.opacity_text);

        colorCard = findViewById(R.id.color_cardview);
        colorCard.setCardBackgroundColor(color);
        widthSeekBar = findViewById(R.id.width_seek);
        heightSeekBar = findViewById(R.id.height_seek);
        marginSeekBar = findViewById(R.id.margin_seek);
        opacitySeekBar = findViewById(R.id.opacity_seek);

        // Integer division maps percent to progress: height 25 gives 5, margin 5 gives 1, and a
        // stored 47 would give 9, dropping the remainder.
        widthSeekBar.setProgress(width / 5);
        heightSeekBar.setProgress(height / 5);
        marginSeekBar.setProgress(margin / 5);
        opacitySeekBar.setProgress(opacity / 5);

        // Listeners are attached after setProgress so loading the initial values does not reach
        // SizeSeekBarListener.
        widthSeekBar.setOnSeekBarChangeListener(seekListener);
        heightSeekBar.setOnSeekBarChangeListener(seekListener);
        marginSeekBar.setOnSeekBarChangeListener(seekListener);
        opacitySeekBar.setOnSeekBarChangeListener(seekListener);

        vibrationCheck = findViewById(R.id.vibration_checkbox);
        hideInFullScreenCheck = findViewById(R.id.hide_in_full_screen_checkbox);

        vibrationCheck.setChecked(vibration);
        hideInFullScreenCheck.setChecked(hideInFullScreen);

        // Checked states are set before the listener is attached, so loading them fires no change
        // events.
        vibrationCheck.setOnCheckedChangeListener(checkedListener);
        hideInFullScreenCheck.setOnCheckedChangeListener(checkedListener);

        CheckBox notificationCheck = findViewById(R.id.notification_checkbox);
        notificationCheck.setChecked(isNotification);
        notificationCheck.setOnCheckedChangeListener(checkedListener);

        widthText.setText(width + "%");
        heightText.setText(height + "%");
        marginText.setText(margin + "%");
        opacityText.setText(opacity + "%");

        setupLockScreen();

        this.premiumRow = findViewById(R.id.premium_row);
        this.container = findViewById(R.id.container);

        // Must precede tintIcons, which tints the bar icons this call looks up.
        initBarPosition();

        tintIcons();

        findViewById(R.id.icon_appearance_bg).startAnimation(AnimationUtils.loadAnimation(this, R.anim.pulse_bluish_inverted));

        findViewById(R.id.ic_appearance_container).startAnimation(AnimationUtils.loadAnimation(this, R.anim.pulse_bluepink_once));

        // With both permissions, the switch and service follow "is_enable"; without them the
        // system settings screens open and onActivityResult handles the outcome.
        if (hasOverlayPermission(this) && PermissionHelper.hasWriteSettings(this)) {
            if (isEnable) {
                enableSwitch.setChecked(isEnable);
                startControlService(isNotification);
            }

        } else {
            requestOverlayPermission();
        }

        accountButton = findViewById(R.id.account_button);
        accountButton.setOnClickListener(clickHandler);

        ViewGroup autoLauncherContainer = findViewById(R.id.auto_launcher_setting_container);
        // Shown on Lollipop and later, hidden on earlier releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            autoLauncherContainer.setVisibility(View.VISIBLE);
        } else {
            autoLauncherContainer.setVisibility(View.GONE);
        }

        // Needs presenter and premiumRow, both assigned above.
        refreshPremiumUi();

        setupAds();

        // Wallpaper type 4 launches the capture activity again on every create.
        if (AppPreferences.getInstance(this).getInt("wallpaper_type", 0) == 4) {
            WallpaperCapture.getInstance(this).launchCaptureActivity(this);
        }
        startHelper();
    }

    @Override
    public void onDestroy() {
        // The overlay and foreground state are static, so they outlive this instance unless
        // released here.
        OverlayManager.release();
        ForegroundState.reset();
        LifecycleHelper.destroy(this);
        super.onDestroy();
        Log.d("TEST", "Destroying helper.");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Non-premium users only, matching the check in onResume.
        if (!isPremium) {
            LifecycleHelper.pause(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 1000 comes from checkStoragePermission, which stopped the service before
            // asking.
            case 1000: {
                // If request is cancelled, the result arrays are empty. The bar stopped for the
                // request comes back only if the control center is enabled.
                startServiceIfEnabled();
                // A grant opens the screen recording setup; a denial or a cancelled request with
                // empty results shows the non-cancelable explanation dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(this, ScreenRecordingSetupActivity.class));
                } else {
                    showPermissionDialog();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!isPremium) {
            ActivityInitializer.resume(this);
            LifecycleHelper.resume(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Static so callers without an activity reference can trigger
     * ActivityInitializer.showInterstitial.
     */
    public static void showFullAds() {
        Log.d("TEST", "SHOW FULL ADS");
        ActivityInitializer.showInterstitial();
    }

    /**
     * The lock screen row is always shown and its switch starts on the stored "is_lock_screen"
     * (true by default), so the user can turn the charging lock screen off and on again here.
     */
    private void setupLockScreen() {
        lockScreenRow = findViewById(R.id.lock_screen_button);
        lockScreenSwitch = findViewById(R.id.lockscreen_switch);

        lockScreenSwitch.setChecked(SharedPreferenceHelper.getInstance(this).getBoolean("is_lock_screen", true));
        lockScreenRow.setVisibility(View.VISIBLE);
        lockScreenSwitch.setOnCheckedChangeListener(checkedListener);
    }

    public void setupAds() {
    }

    public void startHelper() {
        SetupHelper.start(this, 1);
    }

    /**
     * Requires both permissions and a checked enable switch before sending the start action.
     */
    public void startServiceIfEnabled() {
        if (hasOverlayPermission(this) && PermissionHelper.hasWriteSettings(this)) {
            if (enableSwitch.isChecked()) {
                startControlService(true);
            }
        }
    }

    /**
     * Returns true when write-storage access is held. Otherwise it stops the service, requests the
     * permission with code 1000 and returns false; onRequestPermissionsResult then restarts the
     * service if it is enabled.
     */
    public boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            stopControlService();

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);

            return false;
        }

        return true;
    }

    public void showLanguageDialog() {
        // Labels and keys come from the same map's values and keySet, so index i names key i. A
        // stored key not in the map gives -1, which leaves no item checked; LanguageSelectListener
        // gets that index and the key list.
        String languageKey = SharedPreferenceHelper.getInstance(this).getString("language_key", "");
        ArrayList<String> languageKeys = new ArrayList<>(AdConfig.languageNames.keySet());
        int languageIndex = languageKeys.indexOf(languageKey);

        new AlertDialog.Builder(this)
                .setTitle(R.string.Language)
                .setSingleChoiceItems(AdConfig.languageNames.values().toArray(new CharSequence[languageKeys.size()]), languageIndex, new LanguageSelectListener(this, languageIndex, languageKeys))
                .create()
                .show();

    }

    public void ensureHelper() {
        // Starts LifecycleHelper only when ForegroundState reports it is not active.
        if (!ForegroundState.isActive()) {
            LifecycleHelper.start();
        }
    }

    public void showWallpaperDialog() {
        // The stored type is used directly as the checked index in the list below.
        int type = AppPreferences.getInstance(this).getInt("wallpaper_type", 0);

        String[] wallpapers = getResources().getStringArray(R.array.wallpaper_types);

        // Without screen capture the last two wallpaper types are not offered.
        if (!DisplayUtils.isScreenCaptureWallpaperSupported()) {
            // Keeps all but the last two entries, so a six-entry array keeps entries 0 to 3.
            wallpapers = Arrays.copyOfRange(wallpapers, 0, wallpapers.length - 2);
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.wallpaper_type)
                .setSingleChoiceItems(wallpapers, type, new WallpaperTypeClickListener(this))
                .create()
                .show();
    }

    /**
     * Sends the stop action only while both permissions are held; without them nothing is sent.
     */
    public void stopControlService() {
        if (hasOverlayPermission(this) && PermissionHelper.hasWriteSettings(this)) {
            Log.e("TEST", "XXXXXXXXXX stopService");

            Intent svc = new Intent(this, ControlCenterService.class);
            svc.setAction("com.valtetro.controlcenterios.action.stopforeground");
            startService(svc);
        }
    }

    /**
     * The presenter is told the premium state first. premiumRow is hidden in both branches;
     * premium users also get the PRO suffix on the title and ActivityInitializer.applyPremium.
     */
    public void refreshPremiumUi() {
        Log.d("TEST", "Update UI " + isPremium);
        TextView button = (TextView) findViewById(R.id.premium_text);
        this.presenter.setPremium(isPremium);
        if (isPremium) {
            premiumRow.setVisibility(View.GONE);

            button.setText(getString(R.string.premium_title) + proSuffix);

            ActivityInitializer.applyPremium(this);

        } else {
            premiumRow.setVisibility(View.GONE);

            button.setText(getString(R.string.premium_title));
        }

    }

    /**
     * Hides all three icons, then shows one: 0 center, 1 left, 2 right; any other value leaves all
     * three hidden.
     */
    private void setBarPosition(int position) {
        barIconLeft.setVisibility(View.GONE);
        barIconRight.setVisibility(View.GONE);
        barIconCenter.setVisibility(View.GONE);
        switch (position) {
            case 0:
                barIconCenter.setVisibility(View.VISIBLE);
                break;
            case 1:
                barIconLeft.setVisibility(View.VISIBLE);
                break;
            case 2:
                barIconRight.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Sends the start action to ControlCenterService through startService; onCreate,
     * onActivityResult and startServiceIfEnabled check both permissions before calling it.
     */
    public void startControlService(boolean notification) {
        Log.e("TEST", "XXXXXXXXXX startService");

        Intent serviceIntent = new Intent(this, ControlCenterService.class);
        serviceIntent.setAction("com.valtetro.controlcenterios.action.startforeground");

        startService(serviceIntent);
    }

    /**
     * Each missing permission opens its own system settings screen with overlayRequestCode and
     * shows the same toast, so with both missing two screens open in turn and onActivityResult
     * runs once for each.
     */
    @SuppressLint("NewApi")
    public void requestOverlayPermission() {
        if (!Settings.canDrawOverlays(this)) {
            String packageName = getPackageName();
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + packageName));
            startActivityForResult(intent, overlayRequestCode);

            ToastHelper.showToast(this, getString(R.string.please_allow_us_permissions), Toast.LENGTH_SHORT);
        }

        if (!PermissionHelper.hasWriteSettings(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + this.getPackageName()));
            startActivityForResult(intent, overlayRequestCode);

            ToastHelper.showToast(this, getString(R.string.please_allow_us_permissions), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Before Android M overlay access came with install, so only M and later ask
     * Settings.canDrawOverlays.
     */
    @SuppressLint("NewApi")
    public static boolean hasOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        return Settings.canDrawOverlays(context);
    }

    /**
     * Switches the app resources to a locale key: "" uses the system locale, a key with "-r" is
     * split into language and region, and any other key is a bare language. For "zh-rTW",
     * indexOf("-r") is 2, so the language is "zh" and the region starts at 4, giving "TW". With
     * restart true it opens SplashActivity and finishes, so the next screens inflate in the new
     * locale.
     */
    final void setLanguage(String lang, boolean restart) {
        Locale myLocale = new Locale(lang);
        if (lang.isEmpty()) {
            // "Auto" follows the device language.
            myLocale = Resources.getSystem().getConfiguration().locale;
        } else if (lang.contains("-r")) {
            // Region keys such as "pt-rBr" name a language and a region.
            myLocale = new Locale(lang.substring(0, lang.indexOf("-r")), lang.substring(lang.indexOf("-r") + 2));
        }
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        if (restart) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
    }

    public void onUpgradeAppButtonClicked(View view) {
    }

}
