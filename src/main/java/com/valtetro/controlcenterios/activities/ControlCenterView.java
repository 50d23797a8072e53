/*
 * Full-screen overlay view that a ControlCenterService places in its window manager and slides on
 * and off screen as a control panel. onTouchEvent drags controlPanel after the finger from the
 * edge given by service.getBarPosition(), fades wallpaperView and overlayFrame with the distance,
 * and on release either springs the panel open or calls hidePanel. Tiles, slots and sliders
 * forward events to listener objects holding this view, which call back into its methods,
 * including the sub-panel open and close methods that swap visibility with controlPanel. Device
 * state is read through ControllerRegistry on a background task and applied on the main thread.
 * configureWindowParams must precede createWindowParams, and inflateLayout must precede initViews.
 */
package com.valtetro.controlcenterios.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.util.TypedValue;

import com.valtetro.controlcenterios.R;
import com.valtetro.controlcenterios.model.AppInfo;
import com.valtetro.controlcenterios.screenrecording.view.RecordingFloatingTouchService;
import com.valtetro.controlcenterios.service.ControlCenterService;
import com.valtetro.controlcenterios.view.BaseSeekBar;
import com.valtetro.controlcenterios.view.VerticalSeekBar;
import com.valtetro.controlcenterios.view.textview.TvRobotoMedium;
import com.valtetro.controlcenterios.view.textview.TvRobotoRegular;
import jp.wasabeef.blurry.Blurry;
import app.controlcenter.device.ControllerRegistry;
import app.controlcenter.device.WallpaperCapture;
import dialogs.FeedbackDialog;
import app.controlcenter.AppPreferences;
import utils.DisplayUtils;
import utils.PermissionHelper;
import app.controlcenter.WallpaperUtils;

/**
 * View fields are bound again by initViews after every re-inflation, so a reference to a child
 * view taken before refreshLayout points at the discarded layout afterwards.
 */
public class ControlCenterView extends RelativeLayout {

    // Views
    ViewGroup connectivityBlock;
    /**
     * Connectivity tiles; initViews gives each one the shared touch, click and long-click
     * listeners.
     */
    private ViewGroup airplaneTile, locationTile, bluetoothTile, wifiTile;
    ViewGroup mediaBlock;
    ViewGroup volumePanel;
    /**
     * Six cells of the volume panel, made visible by openVolumePanel and hidden again at the start
     * of closeVolumePanel.
     */
    private ViewGroup sliderCell1, sliderCell2, sliderCell3;
    private ViewGroup sliderCell4, sliderCell5, sliderCell6;
    private ViewGroup timeoutTile;
    ViewGroup silentTile;
    private ViewGroup rotationTile, brightnessTile, volumeTile;
    /**
     * Eight app shortcut slots; refreshData shows or hides slots five to eight depending on how
     * many apps the service returns.
     */
    private ViewGroup appSlot1, appSlot2, appSlot3, appSlot4;
    private ViewGroup appSlot5, appSlot6, appSlot7, appSlot8;
    /**
     * Built in initViews in slot order; refreshData toggles entries 4 to 7 of this array.
     */
    private ViewGroup[] appSlots;
    private ImageView gridIcon1, gridIcon2, gridIcon3, gridIcon4;
    private ImageView gridIcon5, gridIcon6, gridIcon7, gridIcon8;
    /**
     * gridIcons[i] shows the icon of service.getApps().get(i); the array always has eight entries.
     */
    ImageView[] gridIcons;
    /**
     * Both rotation icons receive the same image level from StateLoadTask.
     */
    ImageView rotationLockIcon, rotationWaveIcon;
    TvRobotoMedium songTitle;
    TvRobotoRegular songArtist;
    ImageView silentIcon;
    /**
     * Timeout choices, indexed 0 to 5 in this order by setScreenTimeoutView.
     */
    private TextView timeoutLabel1, timeoutLabel2, timeoutLabel3, timeoutLabel4, timeoutLabel5, timeoutLabel6;
    private ImageView airplaneIcon, locationIcon;
    /**
     * Image levels for these and for the airplane and location icons come from StateLoadTask.
     */
    ImageView wifiIcon, bluetoothIcon;
    ImageView mediaVolumeIcon, notificationVolumeIcon, ringVolumeIcon;
    /**
     * Loaded once in the constructor; setScreenTimeoutView uses selectedFont for the chosen label
     * and regularFont for the others.
     */
    private Typeface regularFont, selectedFont;
    ViewGroup brightnessPanel;
    ViewGroup timeoutPanel;
    private ViewGroup shortcutBar;
    private RelativeLayout titleBar;
    private LinearLayout previousButton, playPauseButton, nextButton;
    private LinearLayout autoBrightnessRow;
    ImageView playPauseIcon;
    ImageView handleIcon;
    /**
     * Background frame behind the panel; its alpha tracks the drag in onTouchEvent, and the
     * brightness and volume sub-panels make it invisible while they are open.
     */
    private FrameLayout overlayFrame;
    ImageView volumeIcon, largeBrightnessIcon, autoBrightnessIcon, brightnessIcon;
    /**
     * Its picture is chosen by the wallpaper_type preference in refreshData, and its alpha follows
     * the drag distance.
     */
    ImageView wallpaperView;
    /**
     * Main panel moved by the drag; set invisible while any sub-panel is open and faded back in
     * when that sub-panel closes.
     */
    View controlPanel;
    private View dismissArea;
    /**
     * Main-panel brightness slider; largeBrightnessSeek is the slider animated with
     * brightnessPanel, and StateLoadTask gives both the same progress.
     */
    private VerticalSeekBar brightnessSeek;
    VerticalSeekBar largeBrightnessSeek;
    /**
     * Main-panel music slider, filled with the music stream volume scaled to 0..200 by
     * StateLoadTask and scaled to its own max by closeVolumePanel.
     */
    private VerticalSeekBar mediaSeek;
    VerticalSeekBar mediaVolumeSeek;
    private VerticalSeekBar notificationVolumeSeek, ringVolumeSeek;
    /**
     * Toggle message shown by showToggleToast in place of handleIcon.
     */
    TextView toastText;

    // Animations
    Animation toastShowAnim, toastChangeAnim, handleFadeOut;
    /**
     * Scale-up animations, loaded in loadAnimations with an overshoot tension of 1.0.
     */
    private Animation scaleUpAnim, scaleUpAnim2, scaleUpAnim3;
    /**
     * Open animations of the timeout panel, picked by device type and orientation in
     * openTimeoutPanel; unlike the close animations they get no end listener.
     */
    private Animation timeoutOpenPortrait, timeoutOpenLandscape, timeoutOpenTablet;
    Animation timeoutClosePortrait, timeoutCloseLandscape, timeoutCloseTablet;
    /**
     * Slide-out animations picked in hidePanel by bar position: panelHideLeft for 1,
     * panelHideRight for 2, panelHideAnim otherwise; each reports its end to animationListener.
     */
    Animation panelHideAnim, panelHideLeft, panelHideRight, wallpaperFadeOut;
    private Animation sliderOpenPortrait, sliderOpenLandscape, sliderOpenTablet;
    /**
     * Slide-out animations played on largeBrightnessSeek by closeBrightnessPanel.
     */
    Animation brightnessClosePortrait, brightnessCloseLandscape, brightnessCloseTablet;
    Animation volumeCloseAnim;
    private Animation toolbarShowAnim, toolbarHideAnim;

    /**
     * Called on BACK key-up; reset to null on detach and in dismissPanel.
     */
    private BackButtonListener backListener;
    /**
     * Host service, obtained by casting the constructor's context, so the view can only be built
     * with a ControlCenterService context; any other context throws ClassCastException.
     */
    ControlCenterService service;
    /**
     * Source of every device reading and action in this view: screen, volume, radios, rotation,
     * ringer and app launching.
     */
    ControllerRegistry settingsManager;

    // Variables
    private int musicVolumeProgress;
    /**
     * Results of StateLoadTask: written on its worker thread in doInBackground and read on the
     * main thread in onPostExecute.
     */
    private int airplaneLevel, locationLevel, wifiLevel, bluetoothLevel;
    private int rotationLevel, brightnessValue;
    private boolean silentEnabled;
    /**
     * Current view size from onSizeChanged; both are 0 before the first layout, so the first
     * inflateLayout call in the constructor gives the content 0 by 0 layout params until
     * refreshLayout runs with the real size.
     */
    private int widthPx, heightPx;
    private int iconSizeA, iconSizeB;

    /**
     * Receiver of the BACK key while set; see dispatchKeyEvent.
     */
    public interface BackButtonListener {
        void onBack();
    }

    /**
     * Field initializers run before the constructor body, so this and the other listener fields
     * already exist when initViews and loadAnimations hand them to views and animations. One
     * AnimationEndListener serves every close, hide, toast and handle animation.
     */
    private Animation.AnimationListener animationListener = new AnimationEndListener(this);

    /**
     * Order matters: inflateLayout creates the views initViews looks up, configureWindowParams
     * creates windowParams before anything calls createWindowParams, and settingsManager and the
     * fonts must exist before refreshData reads settings and calls setScreenTimeoutView. showing
     * is still false here, so refreshData skips the wallpaper whatever flag it gets.
     */
    public ControlCenterView(Context context) {
        super(context);
        this.service = (ControlCenterService) context;
        inflateLayout();
        this.settingsManager = ControllerRegistry.getInstance(service);
        this.regularFont = DisplayUtils.loadRegularTypeface(service);
        this.selectedFont = DisplayUtils.loadSelectedTypeface(service);
        initViews();
        configureWindowParams();
        loadAnimations();
        refreshData(false);
        // The root view routes its own touches through the same shared touch listener as the
        // tiles.
        this.setOnTouchListener(touchListener);
    }

    /**
     * Consumes only the BACK key-up and only while a listener is set; the matching key-down and
     * every other key go through normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event != null
                && event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && this.backListener != null) {
            this.backListener.onBack();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * attachedToWindow is already true from its initializer; this sets it again on each attach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.e("ControlCenterView", "onAttachedToWindow ");
        attachedToWindow = true;
    }

    /**
     * lastOrientation starts at 0, which is Configuration.ORIENTATION_UNDEFINED, so the first
     * portrait (1) or landscape (2) report always rebuilds the layout. Every configuration change,
     * including ones that keep the orientation, dismisses the panel.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (lastOrientation != newConfig.orientation) {
            refreshLayout();
            this.lastOrientation = newConfig.orientation;
        }
        dismissPanel();
    }

    /**
     * Drops the reference to the back listener when the view leaves its window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setBackButtonListener(null);
    }

    /**
     * Records the new size and derives the two icon sizes, then rebuilds the layout so the
     * inflated content gets the new width and height. Phones use the shorter side: height in
     * landscape, width in portrait; tablets use fixed dimensions.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        widthPx = w;
        heightPx = h;

        if (DisplayUtils.isTablet(service)) {
            iconSizeA = DisplayUtils.adjustPixels(service, (int) service.getResources().getDimension(R.dimen.icon_size_a_tablet));
            iconSizeB = DisplayUtils.adjustPixels(service, (int) service.getResources().getDimension(R.dimen.icon_size_b_tablet));
        } else if (w > h) {
            // 94/104 of the side, halved, minus one adjusted padding. Example: side 1080 gives
            // 1080*94 = 101520, /104 = 976 in integer division, /2 = 488, then the padding is
            // subtracted. iconSizeB subtracts the adjusted value of twice the padding and halves
            // again.
            iconSizeA = h * 94 / 104 / 2;
            iconSizeA = iconSizeA - DisplayUtils.adjustPixels(service, (int) service.getResources().getDimension(R.dimen.icon_size_padding));
            iconSizeB = (iconSizeA - DisplayUtils.adjustPixels(service, (int) service.getResources().getDimension(R.dimen.icon_size_padding) * 2)) / 2;
        } else {
            // Same formula on the width, the shorter side in portrait.
            iconSizeA = w * 94 / 104 / 2;
            iconSizeA = iconSizeA - DisplayUtils.adjustPixels(service, (int) service.getResources().getDimension(R.dimen.icon_size_padding));
            iconSizeB = (iconSizeA - DisplayUtils.adjustPixels(service, (int) service.getResources().getDimension(R.dimen.icon_size_padding) * 2)) / 2;
        }

        refreshLayout();
    }

    /**
     * Drag handling for the whole overlay; the return value is whatever RelativeLayout's own
     * handling returns.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = event.getActionIndex();
        int action = event.getActionMasked();
        int pointerId = event.getPointerId(index);

        // Each touch event forces controlPanel back to full opacity.
        controlPanel.setAlpha(1f);

        int orientation = service.getResources().getConfiguration().orientation;

        // overlayFrame is looked up again only when null, and only a view found here is reset to
        // alpha 0.
        if (overlayFrame == null) {
            overlayFrame = findViewById(R.id.layout_bg_control);
            overlayFrame.setAlpha(0f);
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:

                touching = true;

                // The tracker is obtained on the first MOVE, so DOWN is never added to it.
                // Velocity is recomputed after each move in pixels per second (1000 ms units).
                if (action == MotionEvent.ACTION_MOVE) {
                    if (this.velocityTracker == null) {
                        this.velocityTracker = VelocityTracker.obtain();
                    }
                    this.velocityTracker.addMovement(event);
                    this.velocityTracker.computeCurrentVelocity(1000);
                } else {
                    // DOWN marks the panel as showing before any movement.
                    this.showing = true;
                }

                float curY = event.getRawY();
                float curX = event.getRawX();

                // Left bar (position 1): the panel's right edge follows the finger.
                if (service.getBarPosition() == 1) {

                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // Portrait: translation = x - width, so x = width leaves the panel at 0
                        // (fully open) and x = 0 moves it one screen width to the left.
                        controlPanel.setTranslationX(curX - (float) widthPx);
                    } else {
                        // Landscape: the panel is narrower and centered, so the centering margin
                        // is also subtracted, using integer division. Example: width 2000, panel
                        // 1000, x 1500 gives 1500 - 1000 - 500 = 0.
                        controlPanel.setTranslationX(curX - (float) controlPanel.getWidth() -
                                (widthPx - controlPanel.getWidth()) / 2);
                    }

                    controlPanel.setTranslationY(0);

                    // Wallpaper fades in between 30% and about 96.7% of the width: (x/width - 0.3)
                    // * 1.5, clamped to 0..1. Example: x at half the width gives 0.3.
                    float wallpaperAlpha = (float) (Math.abs(curX) / (float) widthPx - 0.3) * 1.5f;
                    wallpaperAlpha = wallpaperAlpha < 0 ? 0 : wallpaperAlpha > 1 ? 1 : wallpaperAlpha;
                    wallpaperView.setAlpha(wallpaperAlpha);

                    // The overlay appears late: 0 until 80% of the width and full at 90%, because
                    // of the factor 10.
                    float overlayAlpha = (float) (Math.abs(curX) / (float) widthPx - 0.8) * 10f;
                    overlayAlpha = overlayAlpha < 0 ? 0 : overlayAlpha > 1 ? 1 : overlayAlpha;
                    overlayFrame.setAlpha(overlayAlpha);

                } else if (service.getBarPosition() == 2) {

                    // Right bar (position 2): mirror of the left case; in portrait translationX =
                    // x, so x = 0 is fully open.
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        controlPanel.setTranslationX(curX);
                    } else {
                        controlPanel.setTranslationX(curX - (widthPx - controlPanel.getWidth()) / 2);
                    }

                    controlPanel.setTranslationY(0);

                    // Same fade curves, measured from the right edge as width - x.
                    float alphaValue = (float) (Math.abs(widthPx - curX) / (float) widthPx - 0.3) * 1.5f;
                    alphaValue = alphaValue < 0 ? 0 : alphaValue > 1 ? 1 : alphaValue;
                    wallpaperView.setAlpha(alphaValue);

                    alphaValue = (float) (((float) Math.abs((float) (widthPx - curX) / (float) widthPx) - 0.8) * 10);
                    alphaValue = alphaValue < 0 ? 0 : alphaValue > 1 ? 1 : alphaValue;
                    overlayFrame.setAlpha(alphaValue);

                } else {

                    // Any other bar position drags from the bottom. controlY is 0 when the finger
                    // is one panel height above the bottom. Example: screen 2000, panel 1200,
                    // finger at 1400 gives 600, so the panel sits 600 px down.
                    float controlY = curY - heightPx + controlPanel.getHeight();

                    // Above the open position the pull is halved as a rubber-band effect: in the
                    // same example a finger at 600 gives -200, applied as -100.
                    if (controlY < 0) {
                        controlPanel.setTranslationY(controlY / 2.0f);
                    } else {
                        controlPanel.setTranslationY(controlY);
                    }

                    controlPanel.setTranslationX(0);

                    // Fades use the distance from the bottom over the panel height: finger at 1400
                    // gives 600/1200 = 0.5, so wallpaper alpha (0.5 - 0.3) * 1.5 = 0.3 and overlay
                    // alpha 0.
                    float alpha = (float) (Math.abs(heightPx - curY) / (float) controlPanel.getHeight() - 0.3) * 1.5f;
                    alpha = alpha < 0 ? 0 : alpha > 1 ? 1 : alpha;
                    wallpaperView.setAlpha(alpha);

                    alpha = (float) (((float) Math.abs(heightPx - curY) / (float) controlPanel.getHeight() - 0.8) * 10);
                    alpha = alpha < 0 ? 0 : alpha > 1 ? 1 : alpha;
                    overlayFrame.setAlpha(alpha);
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                touching = false;

                // Bottom bar: springs open unless the downward speed exceeds heightPx/8 px/s (250
                // for a 2000 px screen). A null tracker, meaning no MOVE in this gesture and no
                // refreshData since the last release, leads to hidePanel.
                if (service.getBarPosition() == 0) {
                    if (velocityTracker != null &&
                            !(velocityTracker.getYVelocity(pointerId) > heightPx / 8)) {
                        controlPanel.animate()
                                .setListener(new PanelOpenListener(this))
                                .translationY(0)
                                .setInterpolator(new OvershootInterpolator())
                                .setDuration(getResources().getInteger(R.integer.control_open_close_duration))
                                .start();
                        wallpaperView.animate().alpha(1.00f).start();
                        overlayFrame.animate().alpha(1.0f).start();
                        this.showing = true;
                    } else {
                        hidePanel();
                    }
                } else if (service.getBarPosition() == 1) {
                    // Left bar: opens unless flung leftward faster than widthPx/8 px/s.
                    if (velocityTracker != null &&
                            !(velocityTracker.getXVelocity(pointerId) < -(widthPx / 8))) {
                        controlPanel.animate()
                                .setListener(new PanelOpenListener(this))
                                .translationX(0)
                                .setInterpolator(new OvershootInterpolator())
                                .setDuration(getResources().getInteger(R.integer.control_open_close_duration))
                                .start();

                        wallpaperView.animate().alpha(1.00f).start();
                        overlayFrame.animate().alpha(1.0f).start();
                        this.showing = true;
                    } else {
                        hidePanel();
                    }
                } else if (service.getBarPosition() == 2) {
                    // Right bar: opens unless flung rightward faster than widthPx/8 px/s. Bar
                    // positions other than 0, 1 and 2 neither open nor hide on release.
                    if (velocityTracker != null &&
                            !(velocityTracker.getXVelocity(pointerId) > widthPx / 8)) {
                        controlPanel.animate()
                                .setListener(new PanelOpenListener(this))
                                .translationX(0)
                                .setInterpolator(new OvershootInterpolator())
                                .setDuration(getResources().getInteger(R.integer.control_open_close_duration))
                                .start();

                        wallpaperView.animate().alpha(1.00f).start();
                        overlayFrame.animate().alpha(1.0f).start();
                        this.showing = true;
                    } else {
                        hidePanel();
                    }
                }

                // Cleared so the next MOVE obtains a fresh tracker.
                velocityTracker = null;
                break;
        }

        return super.onTouchEvent(event);
    }

    public void setBackButtonListener(BackButtonListener backButtonListener) {
        this.backListener = backButtonListener;
    }

    /**
     * Enlarges the selected timeout label to 20sp in selectedFont and sets every other label to
     * 17sp in regularFont. An index outside 0..5 leaves all six unselected.
     */
    public void setScreenTimeoutView(int index) {
        TextView[] timeList = {timeoutLabel1, timeoutLabel2, timeoutLabel3,
                timeoutLabel4, timeoutLabel5, timeoutLabel6};

        for (int i = 0; i < timeList.length; i++) {
            if (i == index) {
                timeList[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                timeList[i].setTypeface(selectedFont);
            } else {
                timeList[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                timeList[i].setTypeface(regularFont);
            }
        }
    }

    public void setShowed(boolean showed) {
        showing = showed;
    }

    /**
     * Delegates blurring to WallpaperUtils.blurIntoView with the given bitmap and wallpaperView as
     * target.
     */
    public void setWallpaper(Bitmap wallpaper) {
        WallpaperUtils.blurIntoView(service, wallpaper, 0.25f, 15, wallpaperView);
    }

    /**
     * Reverses openBrightnessPanel: overlay shown again, controlPanel faded from 0 to 1 with a
     * SubPanelHideListener for brightnessPanel, the brightness row and icon hidden, and
     * largeBrightnessSeek slid out.
     */
    final void closeBrightnessPanel() {
        overlayFrame.setVisibility(View.VISIBLE);
        controlPanel.setAlpha(0.0f);
        controlPanel.setVisibility(View.VISIBLE);

        controlPanel.animate()
                .setDuration(getResources().getInteger(
                        R.integer.control_slide_animation_duration))
                .setListener(new SubPanelHideListener(this, brightnessPanel))
                .alpha(1.0f)
                .start();

        autoBrightnessRow.setVisibility(View.INVISIBLE);
        largeBrightnessIcon.setVisibility(View.INVISIBLE);

        if (DisplayUtils.isTablet(service)) {
            largeBrightnessSeek.startAnimation(brightnessCloseTablet);
        }

        if (service.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE)
            largeBrightnessSeek.startAnimation(brightnessCloseLandscape);
        else
            largeBrightnessSeek.startAnimation(brightnessClosePortrait);

        // Reads brightness again so the main-panel slider matches the current screen setting after
        // the sub-panel closes.
        brightnessSeek.setProgress(settingsManager.getScreen().getBrightness());
    }

    final void closeTimeoutPanel() {
        // Fades the main panel in, then starts the timeout panel's closing animation for the current
        // orientation.
        controlPanel.setAlpha(0.0f);
        controlPanel.setVisibility(View.VISIBLE);

        // openTimeoutPanel never hides overlayFrame, so this close has no overlay visibility to
        // restore.
        controlPanel.animate()
                .setDuration(getResources().getInteger(R.integer.control_slide_animation_duration))
                .setListener(new SubPanelHideListener(this, timeoutPanel))
                .alpha(1.0f)
                .start();

        if (DisplayUtils.isTablet(service)) {
            timeoutPanel.startAnimation(timeoutCloseTablet);
        }

        if (service.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            timeoutPanel.startAnimation(timeoutCloseLandscape);
        } else {
            timeoutPanel.startAnimation(timeoutClosePortrait);
        }
    }

    /**
     * Reverses openVolumePanel: hides the slider cells and icons, shows the overlay, fades
     * controlPanel in with a SubPanelHideListener for volumePanel, and plays volumeCloseAnim on
     * all three sliders.
     */
    final void closeVolumePanel() {
        sliderCell1.setVisibility(View.INVISIBLE);
        sliderCell2.setVisibility(View.INVISIBLE);
        sliderCell3.setVisibility(View.INVISIBLE);
        sliderCell4.setVisibility(View.INVISIBLE);
        sliderCell5.setVisibility(View.INVISIBLE);
        sliderCell6.setVisibility(View.INVISIBLE);

        overlayFrame.setVisibility(View.VISIBLE);
        controlPanel.setAlpha(0.0f);
        controlPanel.setVisibility(View.VISIBLE);

        controlPanel.animate()
                .setDuration(getResources().getInteger(
                        R.integer.control_slide_animation_duration))
                .setListener(new SubPanelHideListener(this, volumePanel))
                .alpha(1.0f)
                .start();

        mediaVolumeIcon.setVisibility(View.INVISIBLE);
        ringVolumeIcon.setVisibility(View.INVISIBLE);
        notificationVolumeIcon.setVisibility(View.INVISIBLE);

        ringVolumeSeek.startAnimation(volumeCloseAnim);
        mediaVolumeSeek.startAnimation(volumeCloseAnim);
        notificationVolumeSeek.startAnimation(volumeCloseAnim);

        // Rescales the music volume to mediaSeek's range, multiplying before dividing so integer
        // division does not collapse small values. Example: volume 7 of 15 with a max of 200 gives
        // 1400 / 15 = 93. A stream max of 0 throws ArithmeticException.
        int mediaVolume = settingsManager.getVolumeController().getVolume(AudioManager.STREAM_MUSIC)
                * mediaSeek.getMax() / settingsManager.getVolumeController().getMaxVolume(AudioManager.STREAM_MUSIC);
        mediaSeek.setProgress(mediaVolume);
    }

    /**
     * Drops the back listener and parks the window off-screen; the view stays added to the window
     * manager.
     */
    final void dismissPanel() {
        Log.e("ControlCenterView", "Dismiss and remove");
        setBackButtonListener(null);
        moveOffScreen();
    }

    boolean attachedToWindow = true;
    /**
     * Null between gestures except after resetVelocityTracker; see onTouchEvent.
     */
    private VelocityTracker velocityTracker = null;
    /**
     * Orientation seen at the last rebuild triggered by onConfigurationChanged.
     */
    private int lastOrientation = 0;
    /**
     * showing is set by DOWN, a spring-open release and showControlCenter, cleared by hidePanel
     * and moveOffScreen, and setShowed can set either value; touching is true from DOWN or MOVE
     * until UP or CANCEL.
     */
    private boolean showing = false, touching = false;
    // When true, TouchFeedbackListener skips one touch on the background views; nothing sets it.
    boolean ignoreNextTouch = false;

    /**
     * Called at the end of refreshData, so a tracker exists afterwards and the first release takes
     * the velocity test instead of the null-tracker path to hidePanel.
     */
    private void resetVelocityTracker() {
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        } else {
            this.velocityTracker.clear();
        }
    }

    /**
     * Binds every field to the views of the current inflation and attaches the shared listeners.
     * It must follow inflateLayout and is rerun by refreshLayout, replacing all earlier
     * references.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        Log.e("ControlCenterView", "initView");

        this.wallpaperView = findViewById(R.id.imv_bg_control);

        this.connectivityBlock = findViewById(R.id.tile1);
        this.mediaBlock = findViewById(R.id.tile6);
        this.airplaneTile = findViewById(R.id.tile2);
        this.locationTile = findViewById(R.id.tile3);
        this.bluetoothTile = findViewById(R.id.tile4);
        this.wifiTile = findViewById(R.id.tile5);

        this.timeoutTile = findViewById(R.id.tile7);
        this.silentTile = findViewById(R.id.tile8);
        this.rotationTile = findViewById(R.id.tile9);
        this.brightnessTile = findViewById(R.id.tile91);
        this.volumeTile = findViewById(R.id.tile92);

        this.appSlot1 = findViewById(R.id.slot1);
        this.appSlot2 = findViewById(R.id.slot2);
        this.appSlot3 = findViewById(R.id.slot3);
        this.appSlot4 = findViewById(R.id.slot4);
        this.appSlot5 = findViewById(R.id.slot5);
        this.appSlot6 = findViewById(R.id.slot6);
        this.appSlot7 = findViewById(R.id.slot7);
        this.appSlot8 = findViewById(R.id.slot8);

        // The panel and the dismiss area feed the same touch listener as the tiles.
        this.controlPanel = findViewById(R.id.main_control_holder);
        this.controlPanel.setOnTouchListener(touchListener);

        this.dismissArea = findViewById(R.id.dismiss_area);
        this.dismissArea.setOnTouchListener(touchListener);

        this.toolbarShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.toolbar_show);
        this.toolbarHideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.toolbar_hide);

        this.airplaneTile.setOnTouchListener(touchListener);
        this.locationTile.setOnTouchListener(touchListener);
        this.bluetoothTile.setOnTouchListener(touchListener);
        this.wifiTile.setOnTouchListener(touchListener);
        this.mediaBlock.setOnTouchListener(touchListener);

        this.timeoutTile.setOnTouchListener(touchListener);
        this.silentTile.setOnTouchListener(touchListener);
        this.rotationTile.setOnTouchListener(touchListener);
        this.appSlot1.setOnTouchListener(touchListener);
        this.appSlot2.setOnTouchListener(touchListener);
        this.appSlot3.setOnTouchListener(touchListener);
        this.appSlot4.setOnTouchListener(touchListener);
        this.appSlot5.setOnTouchListener(touchListener);
        this.appSlot6.setOnTouchListener(touchListener);
        this.appSlot7.setOnTouchListener(touchListener);
        this.appSlot8.setOnTouchListener(touchListener);

        // Long-click handling goes only to the four connectivity tiles, the eight app slots and
        // the media title bar.
        this.airplaneTile.setOnClickListener(clickListener);
        this.locationTile.setOnClickListener(clickListener);
        this.bluetoothTile.setOnClickListener(clickListener);
        this.wifiTile.setOnClickListener(clickListener);

        this.airplaneTile.setOnLongClickListener(longClickListener);
        this.locationTile.setOnLongClickListener(longClickListener);
        this.bluetoothTile.setOnLongClickListener(longClickListener);
        this.wifiTile.setOnLongClickListener(longClickListener);

        this.timeoutTile.setOnClickListener(clickListener);
        this.silentTile.setOnClickListener(clickListener);
        this.rotationTile.setOnClickListener(clickListener);
        this.appSlot1.setOnClickListener(clickListener);
        this.appSlot2.setOnClickListener(clickListener);
        this.appSlot3.setOnClickListener(clickListener);
        this.appSlot4.setOnClickListener(clickListener);
        this.appSlot5.setOnClickListener(clickListener);
        this.appSlot6.setOnClickListener(clickListener);
        this.appSlot7.setOnClickListener(clickListener);
        this.appSlot8.setOnClickListener(clickListener);

        this.appSlot1.setOnLongClickListener(longClickListener);
        this.appSlot2.setOnLongClickListener(longClickListener);
        this.appSlot3.setOnLongClickListener(longClickListener);
        this.appSlot4.setOnLongClickListener(longClickListener);
        this.appSlot5.setOnLongClickListener(longClickListener);
        this.appSlot6.setOnLongClickListener(longClickListener);
        this.appSlot7.setOnLongClickListener(longClickListener);
        this.appSlot8.setOnLongClickListener(longClickListener);

        // Looked up before initVolumeViews, which binds the volume panel's own sliders.
        this.brightnessSeek = findViewById(R.id.brightness_seek);
        this.largeBrightnessSeek = findViewById(R.id.volumn_seek);
        this.mediaSeek = findViewById(R.id.music_seek);

        initVolumeViews();

        this.volumeIcon = findViewById(R.id.airplane_icon);
        this.largeBrightnessIcon = findViewById(R.id.bluetooth_icon);

        this.autoBrightnessIcon = findViewById(R.id.toggle_icon);
        this.brightnessIcon = findViewById(R.id.light_switch);
        this.autoBrightnessRow = findViewById(R.id.brightness_row);

        this.autoBrightnessIcon.setOnClickListener(clickListener);
        this.autoBrightnessIcon.setOnTouchListener(touchListener);

        this.brightnessSeek.setOnSeekBarChangeListener(seekListener);
        this.largeBrightnessSeek.setOnSeekBarChangeListener(seekListener);
        this.mediaSeek.setOnSeekBarChangeListener(seekListener);

        this.brightnessSeek.setOnTouchListener(touchListener);
        this.largeBrightnessSeek.setOnTouchListener(touchListener);
        this.mediaSeek.setOnTouchListener(touchListener);

        // Long-press handling only on the main brightness and music sliders.
        this.brightnessSeek.setOnLongPressListener(longPressListener);
        this.mediaSeek.setOnLongPressListener(longPressListener);

        // Rebinding here matters after re-inflation, because onTouchEvent only looks overlayFrame
        // up when it is null.
        this.overlayFrame = findViewById(R.id.layout_bg_control);
        this.handleIcon = findViewById(R.id.overlay_icon);

        this.airplaneIcon = findViewById(R.id.level_icon1);
        this.locationIcon = findViewById(R.id.level_icon2);
        this.wifiIcon = findViewById(R.id.level_icon3);
        this.bluetoothIcon = findViewById(R.id.level_icon4);

        this.gridIcon1 = findViewById(R.id.grid_icon1);
        this.gridIcon2 = findViewById(R.id.grid_icon2);
        this.gridIcon3 = findViewById(R.id.grid_icon3);
        this.gridIcon4 = findViewById(R.id.grid_icon4);
        this.gridIcon5 = findViewById(R.id.grid_icon5);
        this.gridIcon6 = findViewById(R.id.grid_icon6);
        this.gridIcon7 = findViewById(R.id.grid_icon7);
        this.gridIcon8 = findViewById(R.id.grid_icon8);

        // Array order fixes the index mapping refreshData uses between apps and icons.
        this.gridIcons = new ImageView[]{gridIcon1, gridIcon2, gridIcon3, gridIcon4,
                gridIcon5, gridIcon6, gridIcon7, gridIcon8};

        this.appSlots = new ViewGroup[]{appSlot1, appSlot2, appSlot3, appSlot4,
                appSlot5, appSlot6, appSlot7, appSlot8};

        this.rotationLockIcon = findViewById(R.id.rotation_icon1);
        this.rotationWaveIcon = findViewById(R.id.rotation_icon2);
        this.silentIcon = findViewById(R.id.night_icon);

        findViewById(R.id.short_cut_holder).setOnTouchListener(touchListener);

        this.titleBar = findViewById(R.id.media_title_bar);
        this.songTitle = findViewById(R.id.song_title);
        this.songArtist = findViewById(R.id.game_title);

        this.playPauseIcon = findViewById(R.id.player_icon);
        this.playPauseButton = findViewById(R.id.tool_row2);
        this.nextButton = findViewById(R.id.tool_row3);
        this.previousButton = findViewById(R.id.tool_row1);

        this.titleBar.setOnTouchListener(touchListener);
        this.playPauseButton.setOnTouchListener(touchListener);
        this.nextButton.setOnTouchListener(touchListener);
        this.previousButton.setOnTouchListener(touchListener);

        this.titleBar.setOnClickListener(clickListener);
        this.playPauseButton.setOnClickListener(clickListener);
        this.nextButton.setOnClickListener(clickListener);
        this.previousButton.setOnClickListener(clickListener);

        this.titleBar.setOnLongClickListener(longClickListener);

        // TextView marquee scrolling only runs while the view is selected, hence setSelected(true)
        // together with the marquee ellipsize and single line.
        this.songArtist.setSelected(true);
        this.songArtist.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.songArtist.setSingleLine();

        // These casts require the layout to declare the containers as LinearLayout and
        // RelativeLayout; any other type throws ClassCastException.
        this.shortcutBar = (LinearLayout) findViewById(R.id.short_cut_holder);
        this.timeoutPanel = (LinearLayout) findViewById(R.id.settings_grid);
        this.brightnessPanel = (RelativeLayout) findViewById(R.id.settings_orientation);
        this.brightnessPanel.setOnClickListener(clickListener);

        // Bound in the order setScreenTimeoutView indexes them, 0 through 5.
        this.timeoutLabel1 = findViewById(R.id.tv_screen_timeout_15);
        this.timeoutLabel2 = findViewById(R.id.tv_screen_timeout_30);
        this.timeoutLabel3 = findViewById(R.id.tv_screen_timeout_45);
        this.timeoutLabel4 = findViewById(R.id.tv_screen_timeout_60);
        this.timeoutLabel5 = findViewById(R.id.tv_screen_timeout_75);
        this.timeoutLabel6 = findViewById(R.id.tv_screen_timeout_90);

        this.timeoutLabel1.setOnClickListener(clickListener);
        this.timeoutLabel2.setOnClickListener(clickListener);
        this.timeoutLabel3.setOnClickListener(clickListener);
        this.timeoutLabel4.setOnClickListener(clickListener);
        this.timeoutLabel5.setOnClickListener(clickListener);
        this.timeoutLabel6.setOnClickListener(clickListener);

        this.timeoutLabel1.setOnTouchListener(touchListener);
        this.timeoutLabel2.setOnTouchListener(touchListener);
        this.timeoutLabel3.setOnTouchListener(touchListener);
        this.timeoutLabel4.setOnTouchListener(touchListener);
        this.timeoutLabel5.setOnTouchListener(touchListener);
        this.timeoutLabel6.setOnTouchListener(touchListener);

        this.toastText = findViewById(R.id.alert_title);
    }

    final void openBrightnessPanel() {
        // The main panel and overlay are hidden while the brightness panel is shown. The
        // auto-brightness icon level is 1 when auto-brightness is on and 0 otherwise.
        controlPanel.setVisibility(View.INVISIBLE);
        overlayFrame.setVisibility(View.INVISIBLE);
        brightnessPanel.setVisibility(View.VISIBLE);

        int level = settingsManager.getScreen().isAutoBrightness() ? 1 : 0;
        autoBrightnessIcon.setImageLevel(level);

        autoBrightnessRow.setVisibility(View.VISIBLE);
        largeBrightnessIcon.setVisibility(View.VISIBLE);

        if (DisplayUtils.isTablet(service)) {
            largeBrightnessSeek.startAnimation(sliderOpenTablet);
        }

        if (service.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            largeBrightnessSeek.startAnimation(sliderOpenLandscape);
        else
            largeBrightnessSeek.startAnimation(sliderOpenPortrait);
    }

    /**
     * Unlike the brightness and volume panels, overlayFrame stays visible while the timeout panel
     * is open.
     */
    final void openTimeoutPanel() {
        controlPanel.setVisibility(View.INVISIBLE);
        timeoutPanel.setVisibility(View.VISIBLE);

        if (DisplayUtils.isTablet(service)) {
            timeoutPanel.startAnimation(timeoutOpenTablet);
        }

        if (service.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            timeoutPanel.startAnimation(timeoutOpenLandscape);
        else
            timeoutPanel.startAnimation(timeoutOpenPortrait);
    }

    /**
     * Hides the main panel and overlay, shows the volume panel with its icons and cells, sets the
     * three sliders from the current volumes, then slides them in.
     */
    final void openVolumePanel() {
        controlPanel.setVisibility(View.INVISIBLE);
        overlayFrame.setVisibility(View.INVISIBLE);
        volumePanel.setVisibility(View.VISIBLE);

        ringVolumeIcon.setVisibility(View.VISIBLE);
        mediaVolumeIcon.setVisibility(View.VISIBLE);
        notificationVolumeIcon.setVisibility(View.VISIBLE);

        sliderCell1.setVisibility(View.VISIBLE);
        sliderCell2.setVisibility(View.VISIBLE);
        sliderCell3.setVisibility(View.VISIBLE);
        sliderCell4.setVisibility(View.VISIBLE);
        sliderCell5.setVisibility(View.VISIBLE);
        sliderCell6.setVisibility(View.VISIBLE);

        // Same scaling as in closeVolumePanel, applied to each of the three streams.
        int ringVolume = settingsManager.getVolumeReader().getVolume(AudioManager.STREAM_RING)
                * ringVolumeSeek.getMax() / settingsManager.getVolumeController().getMaxVolume(AudioManager.STREAM_RING);
        ringVolumeSeek.setProgress(ringVolume);

        int mediaVolume = settingsManager.getVolumeReader().getVolume(AudioManager.STREAM_MUSIC)
                * mediaVolumeSeek.getMax() / settingsManager.getVolumeController().getMaxVolume(AudioManager.STREAM_MUSIC);
        mediaVolumeSeek.setProgress(mediaVolume);

        int notificationVolume = settingsManager.getVolumeReader().getVolume(AudioManager.STREAM_NOTIFICATION)
                * notificationVolumeSeek.getMax() / settingsManager.getVolumeController().getMaxVolume(AudioManager.STREAM_NOTIFICATION);
        notificationVolumeSeek.setProgress(notificationVolume);

        if (DisplayUtils.isTablet(service)) {
            ringVolumeSeek.startAnimation(sliderOpenTablet);
            mediaVolumeSeek.startAnimation(sliderOpenTablet);
            notificationVolumeSeek.startAnimation(sliderOpenTablet);
        }

        if (service.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            ringVolumeSeek.startAnimation(sliderOpenLandscape);
            mediaVolumeSeek.startAnimation(sliderOpenLandscape);
            notificationVolumeSeek.startAnimation(sliderOpenLandscape);
        } else {
            ringVolumeSeek.startAnimation(sliderOpenPortrait);
            mediaVolumeSeek.startAnimation(sliderOpenPortrait);
            notificationVolumeSeek.startAnimation(sliderOpenPortrait);
        }
    }

    /**
     * Both branches dismiss the panel. The recording service starts only when
     * WRITE_EXTERNAL_STORAGE is held; otherwise the permission request is made first and nothing
     * is started.
     */
    final void toggleScreenRecording(){
        boolean hasPermission = PermissionHelper.hasPermission(service, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasPermission) {
            dismissPanel();
            service.startService(new Intent(service, RecordingFloatingTouchService.class));
        } else {
            PermissionHelper.requestPermissionFromService(service, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            dismissPanel();
        }
    }

    /**
     * Clears existing children so a rebuild replaces the layout instead of stacking a second copy.
     */
    private void inflateLayout() {
        Log.e("ControlCenterView", "Set layout content");
        removeAllViews();

        View contentView = inflate(getContext(), R.layout.control_panel, null);
        // Uses the last size from onSizeChanged, which is 0 by 0 on the first call from the
        // constructor.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(widthPx, heightPx));
        addView(contentView);
    }

    /**
     * Binds the volume sub-panel; called from initViews, so it is rerun on every rebuild.
     */
    private void initVolumeViews() {
        this.volumePanel = findViewById(R.id.slider_panel);
        this.volumePanel.setOnClickListener(clickListener);

        this.ringVolumeSeek = findViewById(R.id.alarm_seek);
        this.mediaVolumeSeek = findViewById(R.id.sound_seek);
        this.notificationVolumeSeek = findViewById(R.id.ring_seek);

        this.ringVolumeIcon = findViewById(R.id.slider_icon3);
        this.mediaVolumeIcon = findViewById(R.id.slider_icon1);
        this.notificationVolumeIcon = findViewById(R.id.slider_icon2);

        this.ringVolumeSeek.setOnSeekBarChangeListener(seekListener);
        this.mediaVolumeSeek.setOnSeekBarChangeListener(seekListener);
        this.notificationVolumeSeek.setOnSeekBarChangeListener(seekListener);

        this.sliderCell1 = findViewById(R.id.slider_cell1);
        this.sliderCell2 = findViewById(R.id.slider_cell2);
        this.sliderCell3 = findViewById(R.id.slider_cell3);
        this.sliderCell4 = findViewById(R.id.slider_cell4);
        this.sliderCell5 = findViewById(R.id.slider_cell5);
        this.sliderCell6 = findViewById(R.id.slider_cell6);
    }

    /**
     * Full rebuild used on size and orientation changes; refreshData(true) reloads the wallpaper
     * only if the panel is showing.
     */
    private void refreshLayout() {
        Log.d("ControlCenterView", "updateLayout");
        inflateLayout();
        initViews();
        configureWindowParams();
        refreshData(true);
    }

    /**
     * Reapplies the off-screen parameters without changing showing. updateViewLayout throws
     * IllegalArgumentException if this view is not in the window manager; the exception is only
     * logged.
     */
    public void updateWindowLayout() {
        Log.d("ControlCenterView", "updateViewLayout false");
        try {
            service.getWindowManager().updateViewLayout(this, createWindowParams(false));
        } catch (Exception e) {
            Log.e("ControlCenterView", e.toString());
        }
    }

    /**
     * Fetches the media title on a DeviceInfoLoadTask that is given this view.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadMediaTitleAsync() {
        new DeviceInfoLoadTask(this).execute();
    }

    @SuppressLint("StaticFieldLeak")
    public void loadPlayStateAsync() {
        new ImageStateTask(this).execute();
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * showing is cleared only after the layout update succeeds; if the update throws, it keeps its
     * value.
     */
    public void moveOffScreen() {
        Log.d("ControlCenterView", "updateViewLayout removefalse");
        try {

            service.getWindowManager().updateViewLayout(this, createWindowParams(false));

            showing = false;
        } catch (Exception e) {
            Log.e("ControlCenterView", e.toString());
        }
    }

    private View.OnTouchListener touchListener = new TouchFeedbackListener(this);

    /**
     * Guarded only on controlPanel; wallpaperView and overlayFrame are bound by the same initViews
     * call that binds it.
     */
    public void resetAlphas() {
        if (controlPanel != null) {
            controlPanel.setAlpha(1.0f);
            wallpaperView.setAlpha(1.0f);
            overlayFrame.setAlpha(1.0f);
        }
    }

    /**
     * showing becomes true before the update, so it stays true even if the update throws.
     */
    public void showControlCenter() {
        Log.d("ControlCenterView", "updateControlCenterView");
        showing = true;

        try {
            service.getWindowManager().updateViewLayout(this, createWindowParams(true));
        } catch (Exception e) {
            Log.e("ControlCenterView", e.toString());
        }
    }

    private DisplayMetrics displayMetrics;
    /**
     * Filled by getRealMetrics, which includes the system bar areas; the window takes this full
     * size.
     */
    private DisplayMetrics realMetrics;
    private WindowManager.LayoutParams windowParams;

    /**
     * Mutates and returns the single shared windowParams, so configureWindowParams must have run
     * first. With focusable true the window sits at 0,0 without FLAG_NOT_FOCUSABLE, which lets it
     * receive the BACK key for dispatchKeyEvent; otherwise it is moved off-screen and made
     * non-focusable.
     */
    public WindowManager.LayoutParams createWindowParams(boolean focusable) {
        if (focusable) {
            windowParams.y = 0;
            windowParams.x = 0;
            windowParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        } else {
            // Park the window off-screen on the side the panel opens from
            if (service.getBarPosition() == 1) {
                windowParams.x = -realMetrics.widthPixels;
                windowParams.y = 0;
            } else if (service.getBarPosition() == 2) {
                windowParams.x = realMetrics.widthPixels;
                windowParams.y = 0;
            } else {
                windowParams.x = 0;
                windowParams.y = realMetrics.heightPixels * 12 / 10;
            }
            windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }

        return windowParams;
    }

    /**
     * Creates or reuses windowParams and the metrics, sizes the window to the real display and
     * starts it off-screen on the bar side with the same offsets createWindowParams(false) uses.
     * It runs again on every rebuild, so a rotation updates the size.
     */
    public void configureWindowParams() {
        if (windowParams == null) {
            windowParams = new WindowManager.LayoutParams();
            // On Android 9 and later the window may extend into the short-edge display cutout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                windowParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }

        if (displayMetrics == null) {
            displayMetrics = new DisplayMetrics();
        }
        if (realMetrics == null) {
            realMetrics = new DisplayMetrics();
        }

        service.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        service.getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);

        windowParams.height = realMetrics.heightPixels;
        windowParams.width = realMetrics.widthPixels;

        if (service.getBarPosition() == 1) {
            windowParams.x = -realMetrics.widthPixels;
            windowParams.y = 0;
        } else if (service.getBarPosition() == 2) {
            windowParams.x = realMetrics.widthPixels;
            windowParams.y = 0;
        } else {
            windowParams.x = 0;
            // The bottom offset is 1.2 screen heights: 2400 px gives 2880, which moves a
            // full-height, center-gravity window past the bottom edge.
            windowParams.y = realMetrics.heightPixels * 12 / 10;
        }

        // TYPE_APPLICATION_OVERLAY is the overlay window type from Android 8 on; earlier versions
        // use TYPE_PRIORITY_PHONE.
        if (DisplayUtils.isOreoOrLater())
            windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        else
            windowParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;

        windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowParams.format = PixelFormat.TRANSPARENT;
        windowParams.gravity = Gravity.CENTER;

        windowParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;

        windowParams.windowAnimations = R.style.SlidingUpDownAnimation;
    }

    /**
     * Hides whatever is on top: the main panel with the slide-out for the bar side, or else the
     * first visible sub-panel among timeout, brightness and volume. Does nothing when none of them
     * is visible.
     */
    public void hidePanel() {
        if (controlPanel != null && controlPanel.getVisibility() == View.VISIBLE) {
            showing = false;
            overlayFrame.setAlpha(0f);
            Animation anim = panelHideAnim;

            if (service.getBarPosition() == 1) {
                anim = panelHideLeft;
            } else if (service.getBarPosition() == 2) {
                anim = panelHideRight;
            }

            controlPanel.startAnimation(anim);

            // A FeedbackDialog is built on every main-panel hide while the is_rate preference is
            // false.
            if (!AppPreferences.getInstance(service).getBoolean("is_rate", false)) {
                new FeedbackDialog(service);
            }
        } else if (timeoutPanel != null
                && timeoutPanel.getVisibility() == View.VISIBLE) {
            closeTimeoutPanel();
        } else if (brightnessPanel != null && brightnessPanel.getVisibility() == View.VISIBLE) {
            closeBrightnessPanel();
        } else if (volumePanel != null) {
            if (volumePanel.getVisibility() == View.VISIBLE) {
                closeVolumePanel();
            }
        }
    }

    /**
     * Loads all animations once, guarded by scaleUpAnim, so the same objects and their listeners
     * survive layout rebuilds.
     */
    public void loadAnimations() {
        if (scaleUpAnim == null) {

            this.scaleUpAnim = AnimationUtils.loadAnimation(getContext(), R.anim.scale_up_short_anim);
            this.scaleUpAnim2 = AnimationUtils.loadAnimation(getContext(), R.anim.scale_up_medium_anim);
            this.scaleUpAnim3 = AnimationUtils.loadAnimation(getContext(), R.anim.scale_up_long_anim);

            scaleUpAnim.setInterpolator(new OvershootInterpolator(1.0f));
            scaleUpAnim2.setInterpolator(new OvershootInterpolator(1.0f));
            scaleUpAnim3.setInterpolator(new OvershootInterpolator(1.0f));

            this.panelHideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_control_anim);
            this.panelHideLeft = AnimationUtils.loadAnimation(getContext(), R.anim.slide_left_control_anim);
            this.panelHideRight = AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_control_anim);
            this.wallpaperFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out_control);

            this.volumeCloseAnim = AnimationUtils.loadAnimation(getContext(), R.anim.toggle_open);
            this.timeoutOpenPortrait = AnimationUtils.loadAnimation(getContext(), R.anim.study_1);
            this.timeoutOpenLandscape = AnimationUtils.loadAnimation(getContext(), R.anim.study_2);
            this.timeoutOpenTablet = AnimationUtils.loadAnimation(getContext(), R.anim.study_1_tablet);
            this.timeoutClosePortrait = AnimationUtils.loadAnimation(getContext(), R.anim.study_2_portrait);
            this.timeoutCloseLandscape = AnimationUtils.loadAnimation(getContext(), R.anim.study_2_landscape);
            this.timeoutCloseTablet = AnimationUtils.loadAnimation(getContext(), R.anim.study_2_tablet);

            this.sliderOpenPortrait = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_portrait_left);
            this.sliderOpenLandscape = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_portrait_left);
            this.sliderOpenTablet = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_portrait_right);

            this.brightnessClosePortrait = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_landscape);
            this.brightnessCloseLandscape = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_landscape);
            this.brightnessCloseTablet = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_panel);

            // In this method only close, hide, toast and handle animations get animationListener;
            // the open and scale-up animations get none.
            panelHideAnim.setAnimationListener(animationListener);
            panelHideLeft.setAnimationListener(animationListener);
            panelHideRight.setAnimationListener(animationListener);
            wallpaperFadeOut.setAnimationListener(animationListener);
            volumeCloseAnim.setAnimationListener(animationListener);
            timeoutClosePortrait.setAnimationListener(animationListener);
            timeoutCloseLandscape.setAnimationListener(animationListener);
            timeoutCloseTablet.setAnimationListener(animationListener);
            brightnessClosePortrait.setAnimationListener(animationListener);
            brightnessCloseLandscape.setAnimationListener(animationListener);
            brightnessCloseTablet.setAnimationListener(animationListener);

            toastShowAnim = AnimationUtils.loadAnimation(service, R.anim.show_toast);
            toastChangeAnim = AnimationUtils.loadAnimation(service, R.anim.fade_in_out_fast);
            toastShowAnim.setAnimationListener(animationListener);
            toastChangeAnim.setAnimationListener(animationListener);

            handleFadeOut = AnimationUtils.loadAnimation(service, android.R.anim.fade_out);
            handleFadeOut.setAnimationListener(animationListener);
        }
    }

    private View.OnClickListener clickListener = new ControlClickListener(this);

    /**
     * Overshooting 250 ms scale to the given factor on both axes.
     */
    void scaleView(View v, float scale) {
        v.animate().scaleX(scale).setDuration(250).setInterpolator(new OvershootInterpolator()).start();
        v.animate().scaleY(scale).setDuration(250).setInterpolator(new OvershootInterpolator()).start();
    }

    /**
     * Dims the view to 0.8 alpha with the default duration.
     */
    void dimView(View v) {
        v.animate().alpha(0.8f).start();
    }

    private View.OnLongClickListener longClickListener = new ControlLongClickListener(this);

    /**
     * Dismisses the panel first, then opens the app list with the title and the clicked index as
     * extras.
     */
    void openAllApplications(String title, int index) {
        dismissPanel();
        Intent intent = new Intent(service, AllApplicationsActivity.class);
        // NEW_TASK is required because the activity is started from a service context rather than
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("all_app_title", title);
        intent.putExtra("index_click", index);
        service.startActivity(intent);
    }

    private BaseSeekBar.OnLongPressListener longPressListener = new VibrateClickListener(this);

    private VerticalSeekBar.OnSeekBarChangeListener seekListener = new ControlSeekBarListener(this);

    /**
     * Reloads the wallpaper when asked and showing, then device state, app icons, slot visibility,
     * the timeout selection and media info.
     */
    public void refreshData(boolean loadWallpaper) {
        Log.e("ControlCenterView", "initData");
        if (loadWallpaper && showing) {
            final int wallpaperType = AppPreferences.getInstance(service)
                    .getInt("wallpaper_type", 0);
            // wallpaper_type 2 uses the service's own bitmap, blurred when is_blur is set; if that
            // bitmap is null the chain falls through to the last branch and shows cc_background.
            if (wallpaperType == 2 && service.getBackgroundBitmap() != null) {
                if (AppPreferences.getInstance(service).getBoolean("is_blur", false)) {
                    wallpaperView.setImageBitmap(service.getBlurredBackgroundBitmap());
                } else {
                    wallpaperView.setImageBitmap(service.getBackgroundBitmap());
                }
            } else if (wallpaperType == 1) {
                // Type 1 blurs the system wallpaper with radius 20 and sampling 7. The cast needs
                // WallpaperManager to return a BitmapDrawable; any other drawable type throws
                // ClassCastException.
                Blurry.Composer builder = Blurry.with(service);
                builder.radius(20);
                builder.sampling(7);
                builder.from(((BitmapDrawable) WallpaperManager.getInstance(service)
                        .getDrawable()).getBitmap()).into(wallpaperView);
            } else if (wallpaperType == 0) {
                wallpaperView.setImageResource(R.drawable.launcheriphonexs);
            } else if (wallpaperType == 4) {
                Log.d("TEST", "request start screenshot");
                // Type 4 only starts a screen capture here; wallpaperView is not set in this
                // branch.
                WallpaperCapture.getInstance(service).startScreenshot();
            } else {
                wallpaperView.setImageResource(R.drawable.cc_background);
            }
        }

        // Device state reaches the views when the task finishes, after the rest of this method has
        // run.
        new StateLoadTask().execute();

        // Stops at the first null entry, leaving later icons as they were. The list may hold at
        // most eight entries, the length of gridIcons.
        for (int i = 0; i < service.getApps().size(); i++) {
            AppInfo info = service.getApps().get(i);
            if (info == null) {
                break;
            }
            // Each filled icon's parent gets the rounded box background.
            gridIcons[i].setImageDrawable(info.getIcon());
            ((View) gridIcons[i].getParent()).setBackgroundResource(R.drawable.back_rounder_box);
        }

        // Slots five to eight show only as many as there are apps beyond four. Example: 6 apps
        // gives 6 - 4 = 2, so slots five and six show and seven and eight are gone; 4 or fewer
        // apps hides all four.
        if (service.getApps().size() <= 4) {
            for (int j = 0; j < 4; j++) {
                appSlots[j + 4].setVisibility(View.GONE);
            }
        } else {
            int appCount = service.getApps().size();
            for (int i = 0; i < 4; i++) {
                if (i < appCount - 4) {
                    appSlots[i + 4].setVisibility(View.VISIBLE);
                } else {
                    appSlots[i + 4].setVisibility(View.GONE);
                }
            }
        }

        setScreenTimeoutView(settingsManager.getScreen().getScreenTimeoutIndex());

        // Title and artist too: the player may have changed them while the panel was hidden.
        loadMediaTitleAsync();
        loadPlayStateAsync();
        resetVelocityTracker();
    }

    void launchComponent(String packageName, String className) {
        // The panel is dismissed before the app is launched.
        dismissPanel();
        settingsManager.getAppLauncher().launchComponent(packageName, className);
    }

    /**
     * Inner, non-static task, so it writes the outer view's fields directly: readings happen in
     * doInBackground off the main thread and view updates in onPostExecute on it.
     */
    @SuppressLint("StaticFieldLeak")
    class StateLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            brightnessValue = settingsManager.getScreen().getBrightness();
            // Music volume on a 0..200 scale: 7 of 15 gives 1400 / 15 = 93.
            musicVolumeProgress = settingsManager.getVolumeController().getVolume(AudioManager.STREAM_MUSIC)
                    * 200 / settingsManager.getVolumeController().getMaxVolume(AudioManager.STREAM_MUSIC);
            airplaneLevel = settingsManager.getAirplane().isAirplaneModeOn() ? 1 : 0;
            // These getters return ints that are used unchanged as image levels.
            locationLevel = settingsManager.getLocation().isGpsEnabled();
            wifiLevel = settingsManager.getWifi().isWifiEnabled();
            bluetoothLevel = settingsManager.getBluetooth().isBluetoothEnabled();
            // An auto-rotation value of 0 maps to rotation level 1, and every other value maps to 0.
            rotationLevel = settingsManager.getRotation().getAutoRotation() == 0 ? 1 : 0;
            silentEnabled = settingsManager.getRinger().isSilent();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Both brightness sliders receive the same value.
            brightnessSeek.setProgress(brightnessValue);
            largeBrightnessSeek.setProgress(brightnessValue);
            mediaSeek.setProgress(musicVolumeProgress);

            airplaneIcon.setImageLevel(airplaneLevel);
            locationIcon.setImageLevel(locationLevel);
            wifiIcon.setImageLevel(wifiLevel);
            bluetoothIcon.setImageLevel(bluetoothLevel);

            rotationLockIcon.setImageLevel(rotationLevel);
            rotationWaveIcon.setImageLevel(rotationLevel);

            // The flag read from getRinger() drives both the silent icon and the silentTile
            // background.
            if (silentEnabled) {
                silentIcon.setImageResource(R.drawable.night_settings_on);
                silentTile.setBackgroundResource(R.drawable.back_rounder_box_dark);
            } else {
                silentIcon.setImageResource(R.drawable.night_settings_off);
                silentTile.setBackgroundResource(R.drawable.back_rounder_box);
            }
        }
    }

    /**
     * Adds the view parked off-screen; showControlCenter later moves it on screen. Unlike the
     * update calls, exceptions from addView are not caught here.
     */
    public void addToWindow(boolean focusable) {
        Log.e("ControlCenterView", "addWallpaperView");
        service.getWindowManager().addView(this, createWindowParams(false));
    }

    /**
     * If a toast is already visible, only its text changes, with a quick fade. Otherwise the
     * handle icon fades out and the toast is shown. The text reads "content: On" or "content:
     * Off".
     */
    void showToggleToast(String content, boolean on) {
        if (toastText.getVisibility() == View.VISIBLE) {
            toastText.startAnimation(toastChangeAnim);
            toastText.setText(content + ": " + (!on ? "Off" : "On"));
        } else {
            // The handle icon fades out as the toast appears in its place.
            handleIcon.startAnimation(handleFadeOut);
            toastText.setVisibility(View.VISIBLE);
            toastText.startAnimation(toastShowAnim);
            toastText.setText(content + ": " + (!on ? "Off" : "On"));
        }
    }

    /**
     * Overshooting 250 ms grow to 1.08 on both axes.
     */
    void enlargeView(View v) {
        v.animate().scaleX(1.08f).setDuration(250).setInterpolator(new OvershootInterpolator()).start();
        v.animate().scaleY(1.08f).setDuration(250).setInterpolator(new OvershootInterpolator()).start();
    }

    /**
     * Cancels any running scale first so a pending enlarge cannot finish after this, then returns
     * to 1 in 150 ms.
     */
    void restoreView(View v) {
        v.animate().cancel();
        v.animate().scaleX(1f).setDuration(150).setInterpolator(new OvershootInterpolator()).start();
        v.animate().scaleY(1f).setDuration(150).setInterpolator(new OvershootInterpolator()).start();
    }
}
