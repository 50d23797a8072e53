/*
 * Runs a floating screen-recording control as an overlay window and keeps it in the foreground
 * with an ongoing notification. onCreate builds the view tree and, only when overlay permission is
 * granted, the window manager, handler and broadcast receiver; onStartCommand then attaches the
 * overlay and enters the foreground. Recorder broadcasts for start, stop, pause and resume reach
 * ActionReceiver, which updates recordingState, the menu, the record button and the status text,
 * and starts or cancels the ElapsedTimeTask tick that shares elapsedSeconds, handler and
 * statusText with this service. Menu taps return through MenuClickListener, which calls
 * openRecordRequest or sendStopRecording here.
 */
package com.valtetro.controlcenterios.screenrecording.view;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.valtetro.controlcenterios.R;
import com.valtetro.controlcenterios.activities.MainActivity;
import com.valtetro.controlcenterios.activities.NotificationHideIconActivity;
import com.valtetro.controlcenterios.activities.NotificationShowIconActivity;
import com.valtetro.controlcenterios.activities.SplashActivity;
import com.valtetro.controlcenterios.screenrecording.activity.ScreenRecordRequestActivity;
import com.valtetro.controlcenterios.screenrecording.service.RecorderService;

import lockscreen.ChargingReceiver;
import lockscreen.KeepAliveService;
import recording.RecordingState;
import app.ui.ControlCenterListener;
import utils.DisplayUtils;

public class RecordingFloatingTouchService extends Service implements ControlCenterListener {
    /**
     * Window-level container that holds rootView and forwards its menu taps to MenuClickListener.
     */
    private FloatingMenuView menuView;
    private WindowManager windowManager;
    /**
     * Default display metrics, filled only when overlay permission is granted in onCreate.
     */
    private DisplayMetrics metrics;
    private OverlayController overlayController;
    /**
     * Parameters passed on every attach in onStartCommand, with scale set to 1.0.
     */
    private OverlayController.OverlayParams overlayParams;
    private LinearLayout rootView;
    private ImageView recordButton;
    private LinearLayout controlLayout;
    private ImageView iconView;
    /**
     * Notification passed to startForeground; it is built with replacedIcon false, notificationAlt
     * with true.
     */
    private Notification notification;
    private Notification notificationAlt;

    /**
     * Notifications are built first so startForeground in onStartCommand has one; the four lookups
     * expect overlay_recording_layout to contain all four ids.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        initNotifications();
        rootView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.overlay_recording_layout, null, false);
        recordButton = rootView.findViewById(R.id.recordButton);
        iconView = rootView.findViewById(R.id.iconView);
        controlLayout = rootView.findViewById(R.id.controlLayout);
        statusText = rootView.findViewById(R.id.status_text);
        menuView = new FloatingMenuView(this);
        menuView.addView(rootView);
        menuView.setOnItemClickListener(new MenuClickListener(this));
        overlayController = new OverlayController(this, this);
        overlayParams = new OverlayController.OverlayParams();
        overlayParams.scale = 1.0f;
        // Without overlay permission, handler and actionReceiver stay null; onStartCommand then
        // stops the service, and onDestroy catches the failed unregister and skips the handler
        // cleanup.
        if (MainActivity.hasOverlayPermission(this)) {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            // A Handler made here binds to the looper of the thread running onCreate, the main
            // thread for a service, so timer ticks touch statusText on that thread.
            handler = new Handler();
            actionReceiver = new ActionReceiver();
            // Registration comes after the receiver is assigned, so the registered field is the
            // new instance.
            registerActionReceiver();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops further recorder broadcasts from touching the views; the
        // exception is caught because the receiver is never registered when permission was
        // missing.
        try {
            unregisterReceiver(actionReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();
        // Detaches the overlay window; nulling the controller afterwards makes a later
        // releaseOverlay call do nothing.
        releaseOverlay();
        overlayController = null;

        // On Oreo and later the shared ChargingReceiver instance is unregistered from this
        // context; a failure, such as it not being registered here, is only printed.
        if (DisplayUtils.isAtLeastOreo()) {
            try {
                unregisterReceiver(ChargingReceiver.getInstance());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The handler only exists when the overlay permission was granted in onCreate.
        if (handler != null) {
            // Cancels the pending tick, which would otherwise keep reposting itself every second.
            handler.removeCallbacks(timerTask);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Splits whole seconds with integer division: 3725 gives 1 hour, 2 minutes, 5 seconds and
     * "01:02:05", while 125 has no hours and gives the short form "02:05"; hours are not capped,
     * so 360000 gives "100:00:00".
     */
    String formatElapsed(int elapsed){
        int hour = elapsed / 3600;
        int minute = elapsed % 3600 / 60;
        int second = elapsed %60;

        if(hour > 0)
        return String.format("%02d:%02d:%02d", hour, minute, second);
        else
            return String.format("%02d:%02d", minute, second);
    }

    private boolean started=false;
    /**
     * Seconds shown in the status text; ElapsedTimeTask increments it before each display, so a
     * reset to 0 first shows 00:01.
     */
    int elapsedSeconds ;
    /**
     * Schedules timerTask; null when overlay permission was missing in onCreate.
     */
    Handler handler ;
    /**
     * KeepAliveService is started on every start command, before the permission check;
     * START_STICKY asks the system to recreate the service after it is killed.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){

         startService(new Intent(this, KeepAliveService.class));
        Log.i("TEST", "Received Start Foreground Intent ");
        if(MainActivity.hasOverlayPermission(this)) {
            try {
                overlayController.attach(menuView, overlayParams);
                menuView.setScale(1.0f);
            }
            catch (Exception ex){
                ex.printStackTrace();
                overlayController.detach();
                overlayController.attach(menuView, overlayParams);
                menuView.setScale(1.0f);
            }
            // Posts the recorder's notification while the overlay is shown; stopForeground
            // removes it.
            startForeground(102, notification);
            // The stop-foreground action is handled only after the attach and startForeground
            // above, so the notification is posted and then removed together with it.
            if (intent != null) {
                String action = intent.getAction();
                if(action != null) {
                    if (action.equals("com.valtetro.controlcenterios.action.stopforeground")) {
                        Log.i("TEST", "Received Stop Foreground Intent");

                        stopForeground(true);
                        stopSelf();
                    }
                }
            }
        }else {
            // Without overlay permission the service stops itself at once and never enters the
            // foreground.
            stopForeground(true);
            stopSelf();
        }
        return START_STICKY;
    }

    /**
     * Builds both variants once at creation; each build also creates the Oreo channel, so the
     * channel exists before startForeground uses it.
     */
    private void initNotifications() {
        notificationAlt = buildNotification(true);
        notification = buildNotification(false);
    }

    /**
     * Maps each recorder broadcast to overlay state; the recordingState set here is what
     * MenuClickListener reads to choose between opening a request and sending stop.
     */
    class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null) return;
            String action = intent.getAction();
            switch ( action) {
                case RecorderService.ACTION_START:
                    recordingState = RecordingState.RECORDING;
                    menuView.setRecordingState(recordingState);
                    controlLayout.setVisibility(View.GONE);
                    recordButton.setImageResource(R.drawable.ic_gps_fixed_white_24dp);
                    // Resetting to 0 and running the task directly shows 00:01 at once and
                    // schedules the next tick a second later.
                    elapsedSeconds=0;
                    timerTask.run();
                    break;
                case RecorderService.ACTION_STOP:
                    recordingState = RecordingState.STOPPED;
                    menuView.setRecordingState(recordingState);
                    controlLayout.setVisibility(View.VISIBLE);
                    recordButton.setImageResource(R.drawable.ic_fiber_manual_record_white_24dp);
                    // Removing the pending tick freezes the counter; elapsedSeconds keeps its
                    // value until the next start resets it.
                    handler.removeCallbacks(timerTask)   ;
                    statusText.setText("Start");
                    break;
                case RecorderService.ACTION_PAUSE:
                    recordingState = RecordingState.PAUSED;
                    menuView.setRecordingState(recordingState);
                    // Pause keeps elapsedSeconds so resume can continue from it.
                    handler.removeCallbacks(timerTask)   ;
                    statusText.setText("Pausing");
                    break;
                case RecorderService.ACTION_RESUME:
                    recordingState = RecordingState.RECORDING;
                    menuView.setRecordingState(recordingState);
                    controlLayout.setVisibility(View.GONE);
                    // Decrements first because the task increments before displaying: paused at
                    // 42, it drops to 41, shows 00:42 again, and ticks to 43 a second later.
                    elapsedSeconds --;
                    timerTask.run();
                    break;
                default:
                    break;
            }
        }
    }

    ActionReceiver actionReceiver;

    /**
     * Registered as not exported, so broadcasts from other apps are not delivered; a registration
     * failure is only printed and leaves the overlay without state updates.
     */
    private void registerActionReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(RecorderService.ACTION_START);
            filter.addAction(RecorderService.ACTION_STOP);
            filter.addAction(RecorderService.ACTION_PAUSE);
            filter.addAction(RecorderService.ACTION_RESUME);
            ContextCompat.registerReceiver(this, actionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    TextView statusText;

    /**
     * One instance shared with ElapsedTimeTask, which reposts this same field, so
     * removeCallbacks(timerTask) cancels the whole loop.
     */
    Runnable timerTask = new ElapsedTimeTask(this);
    /**
     * Starts as STOPPED, so the first record tap opens the request activity.
     */
    RecordingState recordingState = RecordingState.STOPPED;

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because a service context has no activity task to launch
     * into.
     */
    final void openRecordRequest(){
        Intent intent=new Intent(this,ScreenRecordRequestActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Delivers ACTION_STOP to RecorderService as a start command; this method changes no overlay
     * state itself, the views reset when the ACTION_STOP broadcast reaches ActionReceiver.
     */
    final void sendStopRecording(){
        Intent intent=new Intent(this, RecorderService.class);
        intent.setAction(RecorderService.ACTION_STOP);
        startService(intent);
    }

    private void releaseOverlay() {
        if (overlayController != null ) {
            overlayController.detach();
        }
    }

    /**
     * Builds an ongoing, minimum-priority notification whose tap opens SplashActivity and whose
     * two actions open the show-icon and hide-icon activities.
     */
    private Notification buildNotification(boolean replacedIcon) {
        // Create notification default intent.

        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The three pending intents share request code 0 but target different activities, so each
        // stays distinct.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        Intent showIntent = new Intent(this, NotificationShowIconActivity.class);
        showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent showPendingIntent = PendingIntent.getActivity(this, 0, showIntent, 0);

        Intent hideIntent = new Intent(this, NotificationHideIconActivity.class);
        hideIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent hidePendingIntent = PendingIntent.getActivity(this, 0, hideIntent, 0);

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder.setContentTitle(getResources().getString(R.string.app_name));
        builder.setTicker(getResources().getString(R.string.app_name) + " is running");
        builder.setContentText("Notification keeps app always run properly");
        builder.setSmallIcon(R.drawable.im_icon_dot);
        builder.setContentIntent(pendingIntent);

        builder.addAction(android.R.color.transparent,getResources().getString(R.string.show),showPendingIntent);
        builder.addAction(android.R.color.transparent,getResources().getString(R.string.hide),hidePendingIntent);


        builder.setPriority(Notification.PRIORITY_MIN);

        builder.setOngoing(true);

        // Before Oreo the launcher bitmap, scaled to dot_size in both dimensions, is set as the
        // large icon.
        if (!DisplayUtils.isAtLeastOreo()) {
        builder.setLargeIcon(Bitmap.createScaledBitmap(icon, (int) getResources().getDimension(R.dimen.dot_size), (int) getResources().getDimension(R.dimen.dot_size), false));
    }

        // The channel is created before build, and the id here must match the one in
        // createNotificationChannel.
        if (DisplayUtils.isAtLeastOreo()) {
            createNotificationChannel();
            builder.setChannelId("my_channel_02");
        }

        return builder.build();
    }

    /**
     * Creating a channel with an id that already exists updates it instead of adding another, so
     * the two builds from initNotifications leave a single channel.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String name = getString(R.string.app_name);
        String description = getString(R.string.app_name);
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel mChannel = new NotificationChannel("my_channel_02", name, importance);
        mChannel.setDescription(description);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.RED);
        mChannel.enableVibration(true);
        mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        mNotificationManager.createNotificationChannel(mChannel);
    }


}
