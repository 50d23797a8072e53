/*
 * Captures the screen through MediaProjection and hands the image to the control center view as
 * its wallpaper. One shared instance holds the permission result passed to setData. Until it has
 * one, startScreenshot and launchCaptureActivity only open ScreenCaptureWallpaperActivity. Once
 * the result is stored, each capture runs a CaptureTask. The task builds a projection and a
 * virtual display mirroring the screen into an ImageReader, turns the first frame it gets into a
 * Bitmap, and releases everything. The Bitmap is then set on the service's view on the main
 * thread.
 */
package app.controlcenter.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.valtetro.controlcenterios.activities.ScreenCaptureWallpaperActivity;
import com.valtetro.controlcenterios.service.ControlCenterService;

import java.nio.ByteBuffer;

public class WallpaperCapture {

    private final MediaProjectionManager projectionManager;
    /**
     * Permission result kept for the life of the instance; together with resultCode it becomes a
     * new MediaProjection whenever none is held.
     */
    private Intent projectionData;
    private ImageReader imageReader;
    private ControlCenterService service;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    /**
     * Screen size in pixels, read again at the start of every capture; resultCode accompanies
     * projectionData.
     */
    private int screenWidth, screenHeight, resultCode;

    private WallpaperCapture(Context context) {
        projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    /**
     * Opens the permission activity from the service with a boolean extra set; NEW_TASK is
     * required to start an activity from a context that is not an activity.
     */
    private void startCaptureActivity() {
        if (projectionData == null) {
            Intent intent = new Intent(service, ScreenCaptureWallpaperActivity.class);
            intent.putExtra("ScreenCaptureWallpaperActivity", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(intent);
        }
    }

    private void captureScreen() {
        Log.d("TEST", "startCaptureScreen");
        if (projectionData != null) {
            // Frame capture runs off the main thread in an AsyncTask.
            new CaptureTask().execute();
        }
    }

    /**
     * Tears down after each capture, so the next one builds a new projection and display. The
     * image listener is cleared and the reader closed only while a virtual display exists.
     */
    private void releaseProjection() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
            if (imageReader != null) {
                imageReader.setOnImageAvailableListener(null, null);
                imageReader.close();
            }
            if (mediaProjection != null) {
                mediaProjection.stop();
                mediaProjection = null;
            }
        }
    }

    public void startScreenshot() {
        Log.d("TEST", "startScreenshot");
        if (projectionData == null) {
            startCaptureActivity();
        } else {
            captureScreen();
        }
    }

    public void setService(ControlCenterService service) {
        this.service = service;
    }

    @SuppressLint("StaticFieldLeak")
    class CaptureTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        public Bitmap doInBackground(Void... voids) {
            // A held projection is reused; releaseProjection clears it after each capture that
            // created a virtual display.
            if (mediaProjection == null) {
                mediaProjection = projectionManager.getMediaProjection(resultCode, projectionData);
            }
            WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            screenHeight = metrics.heightPixels;
            screenWidth = metrics.widthPixels;
            // RGBA_8888 matches the byte layout of the ARGB_8888 Bitmap the pixels are copied
            // into; the reader holds up to 2 images.
            imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);
            try {
                // The virtual display mirrors the screen onto the reader's surface at the screen
                // density.
                virtualDisplay = mediaProjection.createVirtualDisplay("Wallpaper", screenWidth, screenHeight, service.getResources().getDisplayMetrics().densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, imageReader.getSurface(), null, null);
            } catch (SecurityException exc) {
                // On SecurityException the projection is rebuilt from the stored result and the
                // display is created once more.
                mediaProjection = projectionManager.getMediaProjection(resultCode, projectionData);
                virtualDisplay = mediaProjection.createVirtualDisplay("Wallpaper", screenWidth, screenHeight, service.getResources().getDisplayMetrics().densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, imageReader.getSurface(), null, null);
            }
            try {
                // Frames may not have arrived right after the display is created. The code
                // therefore tries the latest image, then the next one, then waits 68 ms and then
                // 36 ms before further tries.
                Image image = imageReader.acquireLatestImage();
                if (image == null) {
                    try {
                        image = imageReader.acquireNextImage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (image == null) {
                    Thread.sleep(4 * 17);
                    image = imageReader.acquireLatestImage();
                    if (image == null) {
                        Thread.sleep(2 * 18);
                        image = imageReader.acquireLatestImage();
                        if (image == null) {
                            image = imageReader.acquireNextImage();
                        }
                    }
                }
                if (image != null) {
                    Image.Plane[] planes = image.getPlanes();
                    Image.Plane plane = planes[0];
                    ByteBuffer buffer = plane.getBuffer();
                    int pixelStride = plane.getPixelStride();
                    int rowStride = plane.getRowStride();
                    // Rows can be wider than the image. For width 1080, pixelStride 4 and
                    // rowStride 4352, rowPadding is 4352 − 4320 = 32 bytes, or 8 pixels. The
                    // Bitmap is made 1088 pixels wide so the buffer copies as is, then cropped
                    // back to 1080.
                    int rowPadding = rowStride - (pixelStride * screenWidth);
                    int width = screenWidth + (rowPadding / pixelStride);
                    int height = screenHeight;
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(buffer);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, screenWidth, screenHeight);
                    // The projection and its reader are released and the image closed before
                    // returning.
                    releaseProjection();
                    image.close();
                    return bitmap;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached when no frame was obtained or an exception occurred; the projection is still
            // released and null is returned.
            releaseProjection();
            return null;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread; a null result leaves the current wallpaper unchanged.
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                long time = System.currentTimeMillis();
                service.getControlCenterView().setWallpaper(bitmap);
                Log.d("ControlCenterView", "setWallpaper " + (System.currentTimeMillis() - time) + "ms");
            }
        }
    }

    private static WallpaperCapture instance;

    /**
     * The first context builds the instance. Any later call with a ControlCenterService replaces
     * the stored service, which captures use for system services and the view.
     */
    public static WallpaperCapture getInstance(Context context) {
        if (instance == null) {
            instance = new WallpaperCapture(context);
        }
        if (context instanceof ControlCenterService) {
            instance.setService((ControlCenterService) context);
        }
        return instance;
    }

    /**
     * Like startCaptureActivity, but started from the caller's context and without the boolean
     * extra.
     */
    public void launchCaptureActivity(Context context) {
        if (projectionData == null) {
            Intent intent = new Intent(context, ScreenCaptureWallpaperActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Stores the projection permission result; once the data is non-null, startScreenshot captures
     * instead of asking again.
     */
    public void setData(int resultCode, Intent projectionData) {
        Log.d("TEST", "setData " + (projectionData != null));
        this.resultCode = resultCode;
        this.projectionData = projectionData;
    }

    public Intent getData() {
        return projectionData;
    }

}
