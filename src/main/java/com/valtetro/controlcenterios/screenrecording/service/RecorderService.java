/*
 * Foreground service driven by start intents. ACTION_START carries the capture-consent result,
 * while ACTION_STOP, ACTION_PAUSE and ACTION_RESUME also come from the notification buttons.
 * startRecording builds a projection, an H.264 MediaRecorder sized to the real screen size rounded
 * down to even numbers, and a virtual display that draws into the recorder's surface.
 * releaseRecorder tears all three down and reports whether the file was finished, which
 * stopRecording uses to keep or delete it. Every action checks mediaRecorder and paused, and each
 * change is announced through sendAction.
 */
package com.valtetro.controlcenterios.screenrecording.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.valtetro.controlcenterios.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import utils.ToastHelper;

/**
 * Records the screen to an MP4 file through MediaProjection and MediaRecorder. It runs in the
 * foreground while recording, and tells the floating recorder menu about every change with an
 * app-local broadcast of the action it carried out.
 */
public class RecorderService extends Service {
    /**
     * These action strings are also the broadcast actions sent by sendAction, so the menu's
     * receiver matches on the same values.
     */
    public static final String ACTION_START = "com.assistivetouch.screenrecorder.services.action.startrecording";
    public static final String ACTION_STOP = "com.assistivetouch.screenrecorder.services.action.stoprecording";
    public static final String ACTION_PAUSE = "com.assistivetouch.screenrecorder.services.action.pauserecording";
    public static final String ACTION_RESUME = "com.assistivetouch.screenrecorder.services.action.resumerecording";
    /** Extras of ACTION_START: the result of the screen-capture consent. */
    public static final String EXTRA_RESULT_CODE = "result_code";
    public static final String EXTRA_RESULT_DATA = "result_data";

    private static final String TAG = "RecorderService";
    private static final String CHANNEL_ID = "screen_recorder_channel";
    private static final int NOTIFICATION_ID = 103;
    private static final int VIDEO_FRAME_RATE = 30;
    /**
     * 8,000,000 bits per second, that is 8 Mbit/s, at 30 frames per second.
     */
    private static final int VIDEO_BIT_RATE = 8000000;

    /**
     * mediaRecorder is non-null only between a successful startRecording and releaseRecorder, and
     * a null mediaRecorder means nothing is recording.
     */
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private MediaRecorder mediaRecorder;
    private File outputFile;
    private boolean paused;
    private final MediaProjection.Callback projectionCallback = new ProjectionStopCallback(this);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action and falls through to the last branch.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_START.equals(action)) {
            startRecording(intent.getIntExtra(EXTRA_RESULT_CODE, Activity.RESULT_CANCELED),
                    intent.getParcelableExtra(EXTRA_RESULT_DATA));
        } else if (ACTION_STOP.equals(action)) {
            stopRecording();
        } else if (ACTION_PAUSE.equals(action)) {
            pauseRecording();
        } else if (ACTION_RESUME.equals(action)) {
            resumeRecording();
        } else if (mediaRecorder == null) {
            stopSelf();
        }
        // With START_NOT_STICKY the system does not recreate the service with a null intent after
        // killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releaseRecorder();
        super.onDestroy();
    }

    private void startRecording(int resultCode, Intent resultData) {
        // A second ACTION_START during a recording is ignored, together with its consent result.
        if (mediaRecorder != null) {
            return;
        }
        // The service enters the foreground before the projection is requested, because newer
        // Android versions refuse a media projection without a running foreground service.
        startForeground(NOTIFICATION_ID, buildNotification());
        try {
            MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);
            if (mediaProjection == null) {
                throw new IllegalStateException("no media projection");
            }
            // new Handler() binds to the calling thread's looper, which is the main thread for
            // onStartCommand, so onStop is delivered there.
            mediaProjection.registerCallback(projectionCallback, new Handler());

            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
            // Video encoders need even sizes.
            int width = metrics.widthPixels & ~1;
            // Clearing the lowest bit rounds odd sizes down, so 1081 becomes 1080 and an even 2400
            // stays 2400.
            int height = metrics.heightPixels & ~1;

            outputFile = new File(getOutputDir(), "Record_" + getTimestamp() + ".mp4");
            mediaRecorder = new MediaRecorder();
            // MediaRecorder needs the source, then the output format, then the encoder and its
            // settings, then the output file and prepare. Calls made out of this order throw
            // IllegalStateException.
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setVideoSize(width, height);
            mediaRecorder.setVideoFrameRate(VIDEO_FRAME_RATE);
            mediaRecorder.setVideoEncodingBitRate(VIDEO_BIT_RATE);
            mediaRecorder.setOutputFile(outputFile.getAbsolutePath());
            // prepare must come before getSurface, because the input surface exists only after
            // preparation.
            mediaRecorder.prepare();

            // AUTO_MIRROR with the real size and density makes the virtual display a copy of the
            // default screen, drawn into the recorder's surface.
            virtualDisplay = mediaProjection.createVirtualDisplay("ScreenRecorder", width, height, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
            mediaRecorder.start();
            paused = false;
            // The start is announced only after it succeeded, so the menu never shows a recording
            // that failed to start.
            sendAction(ACTION_START);
        } catch (Exception e) {
            // A failure undoes the partial setup. releaseRecorder drops whatever was built, and
            // its stop on a recorder that never started fails and is only logged. The output file
            // is then deleted, and the service leaves the foreground and stops.
            Log.e(TAG, "recording failed to start", e);
            releaseRecorder();
            if (outputFile != null) {
                outputFile.delete();
                outputFile = null;
            }
            ToastHelper.show(this, "Screen recording failed", Toast.LENGTH_SHORT);
            stopForeground(true);
            stopSelf();
        }
    }

    /**
     * Finishes the file, hands it to the media scanner and tells the menu, also when nothing was
     * recording (so a menu that still shows a recording goes back to its start state).
     */
    void stopRecording() {
        // The file is taken before releaseRecorder and the field is cleared, so a repeated stop
        // finds nothing to save or delete.
        File recorded = outputFile;
        boolean saved = releaseRecorder();
        outputFile = null;
        if (recorded != null) {
            if (saved) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(recorded)));
                ToastHelper.show(this, "Recording saved: " + recorded.getName(), Toast.LENGTH_SHORT);
            } else {
                // A failed stop leaves no finished recording, so the file is removed.
                recorded.delete();
            }
        }
        sendAction(ACTION_STOP);
        stopForeground(true);
        stopSelf();
    }

    private void pauseRecording() {
        // MediaRecorder.pause exists only from API 24 (N). With no recorder, a recorder already
        // paused or an older device, the call has no effect.
        if (mediaRecorder == null || paused || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        mediaRecorder.pause();
        paused = true;
        // The notification is rebuilt so its button switches between Pause and Resume.
        updateNotification();
        sendAction(ACTION_PAUSE);
    }

    private void resumeRecording() {
        if (mediaRecorder == null || !paused || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        mediaRecorder.resume();
        paused = false;
        updateNotification();
        sendAction(ACTION_RESUME);
    }

    /**
     * Releases the recorder, the virtual display and the projection. Returns true when a recording
     * was finished into its file.
     */
    private boolean releaseRecorder() {
        boolean saved = false;
        if (mediaRecorder != null) {
            try {
                // stop finishes the MP4, and only a stop that returns normally counts as saved.
                mediaRecorder.stop();
                saved = true;
            } catch (RuntimeException e) {
                // stop() throws when no frame was recorded or the recorder never started
                Log.e(TAG, "stop failed", e);
            }
            // reset and then release free the native recorder whether or not stop worked.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaProjection != null) {
            // The callback is unregistered before stop, so ProjectionStopCallback does not run
            // stopRecording again during this release.
            mediaProjection.unregisterCallback(projectionCallback);
            mediaProjection.stop();
            mediaProjection = null;
        }
        paused = false;
        return saved;
    }

    /** The broadcast reaches only this app (RecordingFloatingTouchService's receiver). */
    private void sendAction(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private File getOutputDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Screen Recordings by ControlCenter");
        // An existing folder is reused. mkdirs returns false whenever the folder cannot be
        // created.
        if (!dir.exists() && !dir.mkdirs()) {
            // Storage root not writable (scoped storage): the app's own movies folder.
            dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        }
        return dir;
    }

    private String getTimestamp() {
        // The time is taken in the device's default time zone, which gives file names of the form
        // Record_yyyy-MM-dd-HH-mm-ss.mp4.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        return sdf.format(Calendar.getInstance().getTime());
    }

    private void updateNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with the same id replaces the foreground notification in place.
        notificationManager.notify(NOTIFICATION_ID, buildNotification());
    }

    /**
     * The ongoing recording notification, with Pause/Resume (API 24+) and Stop actions that come
     * back to this service.
     */
    private Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels need API 26. Creating the same id again does not duplicate the channel, and
            // IMPORTANCE_LOW keeps the notification silent.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Screen recording", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_fiber_manual_record_white_24dp);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(paused ? "Screen recording paused" : "Recording the screen");
        builder.setOngoing(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (paused) {
                builder.addAction(0, "Resume", servicePendingIntent(ACTION_RESUME, 1));
            } else {
                builder.addAction(0, "Pause", servicePendingIntent(ACTION_PAUSE, 2));
            }
        }
        builder.addAction(0, "Stop", servicePendingIntent(ACTION_STOP, 3));
        return builder.build();
    }

    private PendingIntent servicePendingIntent(String action, int requestCode) {
        Intent intent = new Intent(this, RecorderService.class);
        intent.setAction(action);
        // Each PendingIntent targets this service, so a button press arrives in onStartCommand
        // carrying its action.
        return PendingIntent.getService(this, requestCode, intent, 0);
    }
}
