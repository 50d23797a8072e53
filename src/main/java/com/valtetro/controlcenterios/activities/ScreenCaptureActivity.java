/*
 * Takes one screenshot through MediaProjection and saves it as a PNG with a notification. onCreate
 * either reuses screen-capture consent already held by WallpaperCapture and calls startCapture, or
 * asks the user for it with request code 100; onActivityResult stores a granted consent and posts
 * a CaptureRunnable. startCapture gets a projection, makes sure the output folder exists and
 * mirrors the screen into an ImageReader through a virtual display. The first frame starts a
 * ScreenSaveTask, whose onPreExecute tears the display and projection down before the background
 * step crops and writes the image. OrientationListener rebuilds the display on rotation, and every
 * piece shares the activity's fields.
 */
package com.valtetro.controlcenterios.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.valtetro.controlcenterios.R;

import app.controlcenter.device.WallpaperCapture;
import utils.DisplayUtils;
import utils.ToastHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenCaptureActivity extends Activity {
    /**
     * Set in onCreate from the running SDK level; when false, onCreate stops before the projection
     * manager is fetched.
     */
    private static boolean isSupported;
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private NotificationManager notificationManager;
    private DisplayMetrics displayMetrics;
    private Display display;
    private int densityDpi;
    private int screenHeight;
    private int screenWidth;
    private int frameCount = 0;
    private ImageReader imageReader;
    /**
     * Starts at 0, so the first orientation event only rebuilds the display if the rotation is
     * already something other than 0.
     */
    private int lastRotation;
    private String outputDir;
    private OrientationListener orientationListener;

    private final String virtualDisplayName = "screencap";
    /**
     * The virtual display is public and shows only what is drawn into its own surface, which here
     * is the ImageReader.
     */
    private int displayFlags = DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code are ignored; 100 matches the code onCreate passes to
        // startActivityForResult.
        if (requestCode != 100) return;
        Log.e("TEST", "onActivityResult " + resultCode + " " + (data != null));
        if (resultCode != Activity.RESULT_OK) {
            ToastHelper.show(this, "Permission Denied", Toast.LENGTH_SHORT);
            // Both teardown calls check for null, so on a denial they do nothing when no display
            // or projection exists yet.
            releaseVirtualDisplay();
            stopProjection();
            finish();
        } else {
            // The consent is kept on this instance and also stored in WallpaperCapture, so a later
            // onCreate can skip the system prompt.
            resultData = data;
            this.resultCode = resultCode;
            WallpaperCapture.getInstance(this).setData(resultCode, data);
            // The runnable runs 250 ms later on the main thread, after finish has already been
            // requested.
            new Handler().postDelayed(new CaptureRunnable(this), 250L);
            finish();
            Log.e("TEST", "onActivityResult " + this.resultCode + " " + (resultData != null));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayMetrics = getResources().getDisplayMetrics();
        densityDpi = displayMetrics.densityDpi;
        display = getWindowManager().getDefaultDisplay();
        orientationListener = new OrientationListener(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        isSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        if (!isSupported) return;

        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);

        // When consent is already stored, it is treated as RESULT_OK and capture starts at once
        // without the prompt.
        if (WallpaperCapture.getInstance(this).getData() != null) {
            resultData = WallpaperCapture.getInstance(this).getData();
            resultCode = Activity.RESULT_OK;

            startCapture();
            finish();
        } else {
            startActivityForResult(projectionManager.createScreenCaptureIntent(), 100);
        }
    }

    /**
     * Builds a projection only when none is held; if the first attempt throws
     * IllegalStateException it tries once more, and an exception from that retry propagates.
     */
    private void acquireProjection() {
        try {
            if (mediaProjection == null) {
                mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);
            }

        } catch (IllegalStateException e) {
            mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);
        }
    }

    /**
     * Clearing the listener after release stops any further frames from starting more save tasks.
     */
    private void releaseVirtualDisplay() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
            if (imageReader != null)
                imageReader.setOnImageAvailableListener(null, null);
        }
    }

    private void stopProjection() {
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    private int resultCode = 0;
    private Intent resultData = null;

    /**
     * A resultCode of RESULT_CANCELED or missing data means no consent, so nothing starts.
     */
    public void startCapture() {
        Log.e("TEST", "saveAndExData " + resultCode + " " + (resultData != null));
        if (resultCode == Activity.RESULT_CANCELED || resultData == null) return;
        // Any existing projection is stopped first, so acquireProjection always builds a fresh one
        // from the stored consent.
        if (mediaProjection != null) {
            stopProjection();
        }
        acquireProjection();
        if (mediaProjection != null) {


            // Screenshots go into a fixed folder under external storage. If the folder is missing
            // and mkdirs fails, capture is abandoned and everything acquired so far is released.
            outputDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Screenshots by ControlCenter/";
            File outputFile = new File(outputDir);
            if (!outputFile.exists()) {
                boolean result = outputFile.mkdirs();

                if (!result) {
                    Log.e("TEST", "failed to create file storage directory.");
                    releaseVirtualDisplay();
                    stopProjection();
                    return;
                }
            }

            createVirtualDisplay();
            // Rotation tracking is only turned on when the device can report orientation; without
            // it, the display keeps its first size.
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            }
        }
    }

    /**
     * Needs a non-null mediaProjection. The display size is read on every call, so a rebuild after
     * rotation picks up the swapped width and height. The reader holds at most 2 RGBA_8888 images,
     * and frameCount is reset for the new display.
     */
    public void createVirtualDisplay() {
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        Log.d("TEST", "Size: " + screenWidth + " " + screenHeight);
        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);
        virtualDisplay = mediaProjection.createVirtualDisplay(virtualDisplayName, screenWidth, screenHeight, densityDpi, displayFlags, imageReader.getSurface(), null, null);
        frameCount = 0;

        imageReader.setOnImageAvailableListener(new ImageAvailableHandler(), null);
    }

    class ScreenSaveTask extends AsyncTask<ImageReader, Void, String> {
        @Override
        protected String doInBackground(ImageReader... params) {
            Log.i("TEST", "in OnImageAvailable");
            Image image = null;
            // The name has a timestamp precise to the second, so two saves within the same second
            // get the same path.
            String filePath = outputDir + "/Screenshot_" + getTimestamp() + ".png";
            FileOutputStream fos = null;
            Bitmap bitmap = null;
            boolean saved = false;
            try {
                image = imageReader.acquireLatestImage();
                if (image != null) {

                    Image.Plane[] planes = image.getPlanes();
                    ByteBuffer buffer = planes[0].getBuffer();
                    int pixelStride = planes[0].getPixelStride();
                    // Rows can be wider than the image. For example, width 1080, pixel stride 4
                    // and row stride 4352 give 4352 − 4320 = 32 padding bytes, so the bitmap is
                    // built 1080 + 8 = 1088 pixels wide and then cropped back to 1080 before
                    // saving.
                    int rowPadding = planes[0].getRowStride() - pixelStride * screenWidth;

                    // create bitmap
                    bitmap = Bitmap.createBitmap(screenWidth + rowPadding / pixelStride, screenHeight,
                            Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(buffer);
                    if (image != null) {
                        image.close();
                    }
                    // only the first frame after the virtual display is created gets saved
                    if (frameCount == 0) {
                        fos = new FileOutputStream(filePath);
                        Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, screenWidth, screenHeight);
                        saved = croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        image.close();
                        frameCount++;
                        frameCount = 0;
                    }

                    frameCount++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        saved = false;
                    }
                }
                if (bitmap != null) {
                    bitmap.recycle();
                }
                if (image != null) {
                    image.close();
                }
                // The reader is closed on every path, so it can't be reused; createVirtualDisplay
                // always makes a new one.
                imageReader.close();
            }


            // The path is returned only when the frame was written; null otherwise.
            return saved ? filePath : null;
        }

        /**
         * Runs on the thread that called execute, before the background work, so later frames
         * can't start more tasks and rotations no longer rebuild the display.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            releaseVirtualDisplay();
            stopProjection();
            orientationListener.disable();
        }

        @Override
        protected void onPostExecute(String filePath) {
            // A null path means nothing was written, so only a failure toast is shown and no
            // notification.
            if (filePath == null) {
                ToastHelper.show(ScreenCaptureActivity.this, "Screenshot failed", Toast.LENGTH_SHORT);
                return;
            }
            showSavedNotification(filePath);
            ToastHelper.show(ScreenCaptureActivity.this, getString(R.string.screenshot_saved));
            // The media scanner broadcast with a file URI lets the saved image show up in media
            // listings.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
            super.onPostExecute(filePath);

        }
    }


    private class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // The lock is the listener instance, so overlapping orientation callbacks rebuild the
            // display one at a time.
            synchronized (this) {
                int rotation = display.getRotation();

                // Orientation events arrive for every small change in angle; only a change in
                // display rotation causes a rebuild.
                if (rotation != lastRotation) {

                    lastRotation = rotation;
                    try {
                        if (virtualDisplay != null)
                            virtualDisplay.release();
                        if (imageReader != null) {
                            imageReader.setOnImageAvailableListener(null, null);
                            imageReader.close();
                        }

                        // The old display and reader are gone by this point, so a new pair is made
                        // with the current dimensions.
                        createVirtualDisplay();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public String getTimestamp() {
        // Gives year through second separated by hyphens, which is used in screenshot file names.
        return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(Calendar.getInstance().getTime());
    }

    private void showSavedNotification(String filePath) {
        // The decoded file serves as both the large icon and the expanded picture of the
        // notification.
        Bitmap screenshotBitmap = BitmapFactory.decodeFile(filePath);

        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // Below N a plain file URI is used. From N on, a FileProvider content URI is built with an
        // authority made of the package name plus a fixed suffix, and the read-grant flag lets the
        // viewer open it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            uri = Uri.fromFile(new File(filePath));
        else
            uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".my.package.name.provider", new File(filePath));
        viewIntent.setDataAndType(uri, "image/*");
        viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, viewIntent, 0);
        NotificationCompat.Builder screenshotNotificationBuilder =
                new NotificationCompat.Builder(this, "");
        screenshotNotificationBuilder.setSmallIcon(R.drawable.ic_stat_notify_img);
        screenshotNotificationBuilder.setContentTitle("Screenshot saved");
        screenshotNotificationBuilder.setContentText("Tap to view your screenshot.");
        screenshotNotificationBuilder.setLargeIcon(screenshotBitmap);
        screenshotNotificationBuilder.setContentIntent(pendingIntent);
        screenshotNotificationBuilder.setAutoCancel(true);
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBuilder(screenshotNotificationBuilder);
        bigPictureStyle.bigLargeIcon(screenshotBitmap);
        bigPictureStyle.bigPicture(screenshotBitmap);
        bigPictureStyle.setBigContentTitle("Screenshot saved");
        // Cancelling id 123 before posting under the same id replaces any earlier screenshot
        // notification instead of stacking them.
        notificationManager.cancel(123);
        // A channel id is only set where DisplayUtils says notification channels are supported.
        if (DisplayUtils.supportsNotificationChannels()) {
            screenshotNotificationBuilder.setChannelId("cc_channel_01");
        }
        notificationManager.notify(123, screenshotNotificationBuilder.build());
    }

    private class ImageAvailableHandler implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // Every frame that arrives starts its own task; the first task's onPreExecute removes
            // this listener.
            new ScreenSaveTask().execute(reader);
        }
    }
}
