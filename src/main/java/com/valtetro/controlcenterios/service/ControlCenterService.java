/*
 * Foreground service that keeps a draggable bar on screen and opens the control center panel from
 * it. onCreate builds the bar with its gesture handlers, the OverlayManager, the notification and,
 * when PermissionHelper's check passes, the ControlCenterView. onStartCommand routes on the intent
 * action: stop, reload controls, reload wallpapers, or, for anything else, add the bar and panel,
 * apply the saved style and enter the foreground. The handlers in this package read its
 * package-private fields and call dispatchAction, which maps a preference code to an accessibility
 * global action, a screenshot or the panel. onDestroy removes both windows and stops
 * KeepAliveService.
 */
package com.valtetro.controlcenterios.service;

import app.controlcenter.AdConfig;
import app.controlcenter.AppPreferences;
import app.controlcenter.WallpaperPaths;
import app.controlcenter.device.ControllerRegistry;
import app.controlcenter.device.MediaSessionHandler;
import app.ui.ControlCenterListener;
import app.ui.DraggableFloatView;
import app.ui.OverlayManager;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;

import utils.DisplayUtils;
import utils.PermissionHelper;

import lockscreen.ChargingReceiver;
import lockscreen.KeepAliveService;

import com.valtetro.controlcenterios.MainApp;
import com.valtetro.controlcenterios.R;
import com.valtetro.controlcenterios.activities.ChangeBackgroundActivity;
import com.valtetro.controlcenterios.activities.ControlCenterView;
import com.valtetro.controlcenterios.activities.MainActivity;
import com.valtetro.controlcenterios.activities.NotificationHideIconActivity;
import com.valtetro.controlcenterios.activities.NotificationShowIconActivity;
import com.valtetro.controlcenterios.activities.SplashActivity;
import com.valtetro.controlcenterios.model.AppInfo;
import com.valtetro.controlcenterios.model.PlayerState;
import com.valtetro.controlcenterios.receiver.MusicControllerReceiver;

import java.util.ArrayList;

public class ControlCenterService extends Service implements ControlCenterListener, ControlCenterView.BackButtonListener {

	public static String TAG = "ControlCenterService";

	private boolean isRunning = false;

	/**
	 * Controls from MainApp, reassigned on every full start and on the updatedata action; getApps
	 * returns it.
	 */
	private ArrayList<AppInfo> items = new ArrayList<>();

	/**
	 * Package-private so the touch listener can reach it; null until onCreate creates it after the
	 * permission check or addControlCenterViewToWindow creates it on demand.
	 */
	ControlCenterView controlCenterView;
	/**
	 * Both paths come from WallpaperPaths in loadBackgrounds, the second with the blurred flag
	 * set.
	 */
	public String wallpaperPath;
	public String blurredWallpaperPath;
	/**
	 * Decoded from those paths by loadBackgrounds and returned by the two bitmap getters; null
	 * before the first decode.
	 */
	private Bitmap backgroundBitmap;
	private Bitmap blurredBackgroundBitmap;
	private PlayerState model;

	private ControllerRegistry controllers;
	private MusicControllerReceiver musicReceiver;
	private MediaSessionHandler mediaSessionHandler;
	private WindowManager windowManager;

	private DisplayMetrics displayMetrics;
	MainApp app;
	private OverlayManager viewManager;
	private DraggableFloatView touchView;
	private FrameLayout rootLayout;
	private ImageView iconView;
	private OverlayManager.PositionConfig touchParams;

	/**
	 * Built once in onCreate and posted by startForeground on each full start.
	 */
	private Notification notification;
	/**
	 * True until onStartCommand reads the "vibration" preference; the touch listener checks it on
	 * each touch-down.
	 */
	boolean vibrationEnabled = true;
	Vibrator vibrator;

	int barPosition;

	private int state = 1;
	private boolean canAddView;
	int floatingViewWidth;
	int floatingViewHeight;
	int floatingViewMargin;

	boolean hideInFullScreen;
	boolean shadow;

	int color;
	int floatingViewOpacity;
	int vibrationStrength;

	/**
	 * The receiver is made here, before onCreate, because onCreate may already pass it to
	 * mediaSessionHandler.startListening.
	 */
	public ControlCenterService() {
		musicReceiver = new MusicControllerReceiver(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound; it is driven only by start intents.
		return null;
	}

	/**
	 * Method to remove view that has been added to the Window before And dispose
	 * the Control Center properly
	 */
	private void removeAllViewsFromWindow() {
		// viewManager is null after onDestroy, so later calls skip removal; an
		// IllegalArgumentException from removeAll is printed and ignored.
		if (viewManager != null) {
			try {
				Log.i(TAG, "removeAllViewToWindow");
				viewManager.removeAll();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Create Notification for Foreground Service
	 * 
	 * @return the notification to show while the service runs.
	 */
	private Notification createNotification() {
		Intent notificationIntent = new Intent(this, SplashActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		Intent showIntent = new Intent(this, NotificationShowIconActivity.class);
		showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// All three PendingIntents use request code 0, but their intents name different
		// activities, so each stays a separate PendingIntent.
		PendingIntent pShowIntent = PendingIntent.getActivity(this, 0, showIntent, 0);

		Intent hideIntent = new Intent(this, NotificationHideIconActivity.class);
		hideIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pHideIntent = PendingIntent.getActivity(this, 0, hideIntent, 0);

		Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setContentTitle(getResources().getString(R.string.app_name));
		mBuilder.setTicker(getResources().getString(R.string.app_name) + " is running");
		mBuilder.setContentText("Notification keeps app always run properly");
		mBuilder.setSmallIcon(R.drawable.ic_add_24dp);

		mBuilder.setContentIntent(pendingIntent);
		mBuilder.addAction(android.R.color.transparent, getResources().getString(R.string.notification_show), pShowIntent);
		mBuilder.addAction(android.R.color.transparent, getResources().getString(R.string.notification_hide), pHideIntent);
		mBuilder.setPriority(Notification.PRIORITY_MIN);
		mBuilder.setOngoing(true);

		// Below Oreo the large icon is the launcher icon scaled to a square, both sides taken from
		// the width dimension; from Oreo the channel id "cc_channel_01" is set right after
		// PermissionHelper.createNotificationChannel runs.
		if (!DisplayUtils.isAtLeastOreo()) {
			mBuilder.setLargeIcon(Bitmap.createScaledBitmap(icon, (int)getResources().getDimension(R.dimen.notification_large_icon_width), (int)getResources().getDimension(R.dimen.notification_large_icon_width), false));
		}
		if (DisplayUtils.isAtLeastOreo()) {
			PermissionHelper.createNotificationChannel(this);
			mBuilder.setChannelId("cc_channel_01");
		}

		return mBuilder.build();
	}

	private void updateNotification() {
		// Only onCreate calls this, so one notification object serves the service's whole life.
		notification = createNotification();
	}

	private void refreshControlCenter() {
		// Attaches the panel without showing it; onStartCommand calls this once the bar has been
		// added.
		addControlCenterViewToWindow(false);
	}

	private void loadBackgrounds() {
		// Runs on each full start and on the updatewallapper action, so the bitmap getters follow
		// the current wallpaper.
		this.wallpaperPath = WallpaperPaths.getWallpaperPath(this, false);
		this.blurredWallpaperPath = WallpaperPaths.getWallpaperPath(this, true);
		if (this.wallpaperPath != "") {
			this.backgroundBitmap = ChangeBackgroundActivity.decodeBitmap(this.wallpaperPath);
			this.blurredBackgroundBitmap = ChangeBackgroundActivity.decodeBitmap(this.blurredWallpaperPath);
		}
	}

	private void showControlCenter() {
		Log.d(TAG, "showControlCenter");
		// From Lollipop, without notification access the panel is not shown: access is requested
		// and a later gesture must try again. Listening starts here too, because onCreate skips it
		// when access was missing at that time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (!PermissionHelper.hasNotificationAccess(this)) {
				PermissionHelper.requestNotificationAccess(this);
				return;
			}
		}
		mediaSessionHandler.startListening(musicReceiver);
		addControlCenterViewToWindow(true);
	}

	public Bitmap getBackgroundBitmap() {
		return backgroundBitmap;
	}

	public Bitmap getBlurredBackgroundBitmap() {
		return blurredBackgroundBitmap;
	}

	public ControlCenterView getControlCenterView() {
		return controlCenterView;
	}

	public int getBarPosition() {
		return this.barPosition;
	}

	public MediaSessionHandler getMediaSessionHandler() {
		return this.mediaSessionHandler;
	}

	public PlayerState getModel() {
		return model;
	}

	public WindowManager getWindowManager() {
		return windowManager;
	}

	/**
	 * Method to remove view that has been added to the Window Before
	 */
	public void removeControlCenterFromWindow() {
		removeAllViewsFromWindow();
		// Each removal has its own catch, because WindowManager.removeView throws
		// IllegalArgumentException for a view not attached, and one missing window must not keep
		// the other from being removed.
		try {
			windowManager.removeView(touchView);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// The panel window added by refreshControlCenter; the next full start adds it again.
		try {
			windowManager.removeView(controlCenterView);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	public boolean isMusicActive() {
		return this.controllers.getVolumeController().isMusicActive();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (controlCenterView != null) {
			controlCenterView.dispatchConfigurationChanged(newConfig);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onCreate() {
		super.onCreate();

		this.model = new PlayerState();
		this.controllers = ControllerRegistry.getInstance(this);

		// Below Lollipop listening starts at once; from Lollipop it needs notification access, and
		// showControlCenter starts it later otherwise.
		this.mediaSessionHandler = new MediaSessionHandler(this);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			this.mediaSessionHandler.startListening(this.musicReceiver);
		} else if (PermissionHelper.hasNotificationAccess(this)) {
			this.mediaSessionHandler.startListening(this.musicReceiver);
		}

		this.vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		this.updateNotification();

		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated without a parent and wrapped in touchView; iconView inside it later gets a tint
		// and an image matching the bar position.
		this.rootLayout = (FrameLayout) inflater.inflate(R.layout.ac_service_view, null, false);
		this.iconView = this.rootLayout.findViewById(R.id.football_bar_icon);

		touchView = new DraggableFloatView(this);
		touchView.addView(rootLayout);
		touchView.setOnClickListener(new ControlCenterClickHandler(this));
		touchView.setOnLongPressListener(new LongPressHandler(this));
		touchView.setOnMoveAcceptedListener(new MoveAcceptedHandler(this));
		// The touch listener also forwards every event to controlCenterView before its own swipe
		// handling.
		touchView.setOnTouchListener(new ControlCenterTouchView(this, this));

		this.viewManager = new OverlayManager(this, this);
		this.touchParams = new OverlayManager.PositionConfig();
		this.touchParams.shape = 1.4142f;

		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		canAddView = PermissionHelper.canAddOverlay(windowManager);

		// Without PermissionHelper's permission no panel is built here and SplashActivity opens
		// instead; a start from a service context needs FLAG_ACTIVITY_NEW_TASK.
		if (PermissionHelper.hasPermission(this)) {
			this.controlCenterView = new ControlCenterView(this);
		} else {
			Intent dialog = new Intent(this, SplashActivity.class);
			dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(dialog);
		}
		if (MainActivity.hasOverlayPermission(this)){
			this.displayMetrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		removeControlCenterFromWindow(); 	// remove add View
		viewManager = null; 				// delete Manager

		// Each unregister is wrapped, since Context.unregisterReceiver throws for a receiver that
		// is not registered, and teardown must still reach the later steps.
		try {
			unregisterReceiver(ChargingReceiver.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// KeepAliveService registered it; its next start registers it again.
		stopService(new Intent(this, KeepAliveService.class));

		try {
			mediaSessionHandler.unregisterReceiver(this, musicReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
		// Defaults to true, also for the null intent a sticky restart delivers.
		boolean showIcon = true;
		if (intent != null) {
			showIcon = intent.getBooleanExtra("is_show_icon", true);
		}
		app = (MainApp) getApplicationContext();
		// Actions are checked in order; a null intent, a missing action or any other action falls
		// through to the full start.
		if (intent != null && intent.getAction() != null && intent.getAction().equals("com.valtetro.controlcenterios.action.stopforeground")) {
			Log.i(TAG, "Stop Service");

			stopForeground(true);
			stopSelf();
			// START_NOT_STICKY keeps the system from recreating the service after this explicit
			// stop.
			return START_NOT_STICKY;
		} else if (intent != null && intent.getAction() != null && intent.getAction().equals("com.valtetro.controlcenterios.action.updatedata")) {
			Log.i(TAG, "Update Service DATA");

			app.loadControls();
			items = app.getControls();
			return START_STICKY;
		} else if (intent != null && intent.getAction() != null && intent.getAction().equals("com.valtetro.controlcenterios.action.updatewallapper")) {
			Log.i(TAG, "Update Wallaper");

			loadBackgrounds();
			return START_STICKY;
		} else {
			this.startService(new Intent(this, KeepAliveService.class));

			Log.i(TAG, "Received Start Foreground Intent ");

			loadBackgrounds();
			app.loadControls();
			items = app.getControls();

			if (!MainActivity.hasOverlayPermission(this)) {
				stopForeground(true);
				stopSelf();
				return START_STICKY;
			} else {
				if (PermissionHelper.hasPermission(this)){
					// If adding the bar throws, viewManager.removeAll runs and the add is retried
					// once; a second failure is not caught here and leaves onStartCommand.
					try {
						this.viewManager.addView(this.touchView, this.touchParams);
						this.touchView.setScale(1.0f);
					} catch (Exception e) {
						e.printStackTrace();

						this.viewManager.removeAll();
						this.viewManager.addView(this.touchView, this.touchParams);
						this.touchView.setScale(1.0f);
					}
					refreshControlCenter();

					// Style preferences are reread on each full start, so a new setting applies
					// the next time the service is started.
					hideInFullScreen = AppPreferences.getInstance(this).getBoolean("hide_in_full_screen", false);
					shadow = AppPreferences.getInstance(this).getBoolean("shadow", true);
					vibrationEnabled = AppPreferences.getInstance(this).getBoolean("vibration", true);
					vibrationStrength = AppPreferences.getInstance(this).getInt("vibration_strength", 50);
					floatingViewWidth = AppPreferences.getInstance(this).getInt("floatingview_width", 50);
					floatingViewHeight = AppPreferences.getInstance(this).getInt("floatingview_height", 25);
					floatingViewMargin = AppPreferences.getInstance(this).getInt("floatingview_margin", 5);
					color = AppPreferences.getInstance(this).getInt("color", AdConfig.Colors.DEFAULT);
					floatingViewOpacity = AppPreferences.getInstance(this).getInt("floatingview_opacity", 50);
					// bar_position defaults to 2 in right-to-left layouts and 0 otherwise. As in
					// DraggableFloatView, 0 is bottom centre, 1 left and 2 right.
					if(DisplayUtils.isRtl(getResources())){
						barPosition = AppPreferences.getInstance(this).getInt("bar_position", 2);
					}else{
						barPosition = AppPreferences.getInstance(this).getInt("bar_position", 0);
					}

					touchView.applyStyle(floatingViewWidth, floatingViewHeight, floatingViewMargin, floatingViewOpacity, barPosition);

					// 0 and 2 get the bottom-middle and bottom-right images; any other value, such
					// as 1, gets the bottom-left one.
					if (barPosition == 2) {
						iconView.setImageResource(R.drawable.ic_launcher_bottom_right);
					} else if (barPosition == 0) {
						iconView.setImageResource(R.drawable.ic_launcher_bottom_middle);
					} else {
						iconView.setImageResource(R.drawable.ic_launcher_bottom_left);
					}

					controlCenterView.updateWindowLayout();

					if (hideInFullScreen) {
						viewManager.setMode(3);
					} else {
						viewManager.setMode(1);
					}

					((GradientDrawable) iconView.getDrawable()).setColor(color);

					// The service enters the foreground only on this path, after the windows are
					// in place and styled, using the notification built in onCreate.
					startForeground(101, notification);

					// With is_show_icon false the service still runs in the foreground but removes
					// both windows again.
					if (!showIcon) {
						removeControlCenterFromWindow();
					}
					// The show action also sets "is_enable" so AutoStart starts the service on
					// later broadcasts, then refreshes and opens the panel.
					if (intent != null && intent.getAction() != null && intent.getAction().equals("com.valtetro.controlcenterios.action.show")) {
						AppPreferences.getInstance(this).setBoolean("is_enable", true);
						if (controlCenterView != null) {
							if (PermissionHelper.hasPermission(this)) {
								controlCenterView.setShowed(true);
								controlCenterView.refreshData(true);
								showControlCenter();
								controlCenterView.resetAlphas();
							} else {
								PermissionHelper.requestPermission(this);
							}
						}
					}
					return START_STICKY;
				}
				// Reached when the overlay permission is held but PermissionHelper's check fails:
				// no window is added and the service stops.
				stopForeground(true);
				stopSelf();
				return START_STICKY;
			}
		}
	}

	public ArrayList<AppInfo> getApps() {
		return items;
	}

	/**
	 * Adds the control center view to the Window.
	 * 
	 * @param showView
	 *            true to show the control center, false to only add it
	 *            without showing it.
	 */
	private void addControlCenterViewToWindow(boolean showView) {
		// With showView true the panel gets this service as back listener and is shown; with false
		// the listener is cleared and the panel is only attached, any exception there printed.
		Log.d(TAG, "addControlCenterViewToWindow " + showView);
		if (controlCenterView == null) {
			controlCenterView = new ControlCenterView(this);
		}
		if (windowManager == null) {
			windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		}
		if (showView) {
			controlCenterView.setBackButtonListener(this);
			controlCenterView.showControlCenter();
		}else
		try {
			controlCenterView.setBackButtonListener(null);
			controlCenterView.addToWindow(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBack() {
		// The panel gets this listener only on the show path of addControlCenterViewToWindow, so
		// Back hides a panel that is visible.
		if (controlCenterView.isShowing()) {
			controlCenterView.hidePanel();
		}
	}

	// Runs the action picked for a gesture; unknown codes do nothing.
	void dispatchAction(int actionIndex) {
		// Codes come from preferences via the gesture handlers: 1026 opens the panel through
		// showControlCenter, 1021 goes to DisplayUtils.performScreenshotAction, and 1029, the
		// default for unset gestures, falls to the empty default branch.
		switch (actionIndex) {
		case 1018:
			DisplayUtils.performAction(this, AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
			break;
		case 1019:
			DisplayUtils.performAction(this, AccessibilityService.GLOBAL_ACTION_RECENTS);
			break;
		case 1021:
			DisplayUtils.performScreenshotAction(this);
			break;
		case 1022:
			DisplayUtils.performAction(this, AccessibilityService.GLOBAL_ACTION_BACK);
			break;
		case 1023:
			DisplayUtils.performAction(this, AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
			break;
		case 1026:
			showControlCenter();
			break;
		case 1030:
			DisplayUtils.performAction(this, AccessibilityService.GLOBAL_ACTION_HOME);
			break;
		case 1031:
			DisplayUtils.performAction(this, AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS);
			break;
		default:
			break;
		}
	}
}
