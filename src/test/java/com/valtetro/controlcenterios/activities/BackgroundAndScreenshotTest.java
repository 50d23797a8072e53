/*
 * Tests the control-center panel's background, the screen for choosing a custom background, and
 * the screenshot control, all against Robolectric's simulated system. Two shadows stand in for the
 * device: ScreenFrame fills each posted capture frame with grey pixels, and SystemWallpaper
 * answers a bitmap the test sets. PhotoProvider serves a picked photo, and consentGranted builds
 * the result the capture-consent screen returns. setUp runs before every test to clear singletons,
 * run AsyncTask work inline and grant special access; tests call startService before openPanel or
 * window, since both read the service.
 */
package com.valtetro.controlcenterios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.compat.Compatibility;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IInterface;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valtetro.controlcenterios.LaunchFlow;
import com.valtetro.controlcenterios.MainApp;
import com.valtetro.controlcenterios.R;
import com.valtetro.controlcenterios.model.AppInfo;
import com.valtetro.controlcenterios.service.ControlCenterService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import app.controlcenter.AppPreferences;
import app.controlcenter.WallpaperPaths;
import app.controlcenter.device.ControllerRegistry;
import app.controlcenter.device.WallpaperCapture;
import app.ui.DraggableFloatView;

/** Issue 6: the panel background by wallpaper type, the custom background screen and the screenshot. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BackgroundAndScreenshotTest.ScreenFrame.class, BackgroundAndScreenshotTest.SystemWallpaper.class})
public class BackgroundAndScreenshotTest {
    // The action every test starts the service with; startService passes it in the start intent.
    private static final String START = "com.valtetro.controlcenterios.action.startforeground";
    // The extras key under which consentGranted stores the projection binder; the platform's
    // projection manager reads the token from this key in a consent result.
    private static final String CAPTURE_CONSENT = "android.media.projection.extra.EXTRA_MEDIA_PROJECTION";
    /** MediaProjection.MEDIA_PROJECTION_REQUIRES_CALLBACK: on for apps targeting 34+, off for this app (28). */
    private static final long REQUIRES_CALLBACK = 269849258L;

    // Set in setUp and shared by the helpers for preferences, started intents and system services.
    private Application app;
    // Set only by startService; window and openPanel read it, so a test must start the service
    // before using them.
    private ControlCenterService service;

    /** A frame posted to a capture surface holds the screen as grey RGBA pixels (what the display would post). */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class ScreenFrame extends ShadowImageReader.ShadowSurfaceImage {
        /**
         * The real SurfaceImage this shadow stands for; the plane constructor needs it as the
         * enclosing instance.
         */
        @RealObject private Object image;

        /**
         * Whatever count, format and usage are asked for, one plane is returned. SurfacePlane is
         * an inner class, so its constructor takes the outer image first, then a row stride of
         * width times 4 and a pixel stride of 4, which matches 8-bit RGBA. A 720x1520 frame, for
         * example, gets 4,377,600 bytes.
         */
        @Implementation
        protected Object nativeCreatePlanes(int count, int format, long usage) throws Exception {
            Class<?> planeType = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Constructor<?> plane = planeType.getDeclaredConstructor(image.getClass(), int.class, int.class, ByteBuffer.class);
            plane.setAccessible(true);
            byte[] pixels = new byte[getWidth() * getHeight() * 4];
            Arrays.fill(pixels, (byte) 0x80);
            Object planes = Array.newInstance(planeType, 1);
            Array.set(planes, 0, plane.newInstance(image, getWidth() * 4, 4, ByteBuffer.wrap(pixels)));
            return planes;
        }
    }

    /** The system wallpaper (Robolectric's own wallpaper shadow needs a class of Android 16 that SDK 35 lacks). */
    @Implements(WallpaperManager.class)
    public static class SystemWallpaper {
        /**
         * Set by a test before the service reads the wallpaper.
         */
        static Bitmap image;

        /**
         * Each call wraps the same bitmap in a new drawable, so a test can compare the panel's
         * bitmap with image by identity.
         */
        @Implementation
        protected Drawable getDrawable() {
            return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), image);
        }
    }

    /** Serves one picked photo by a content URI, with its file path in `_data` as the media store gives it. */
    public static class PhotoProvider extends ContentProvider {
        /**
         * Set by pickablePhoto before the provider is registered.
         */
        static File photo;

        @Override public boolean onCreate() { return true; }
        /**
         * The URI, columns, selection and order are all ignored: any query answers one row holding
         * the photo's path.
         */
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{photo.getAbsolutePath()});
            return cursor;
        }
        /**
         * The file is opened read-only whatever mode is asked for.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * Every URI reports a JPEG type.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * The write operations change nothing: insert answers null, and delete and update answer
         * 0.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    // The order matters: singletons are cleared before anything can call getInstance with this
    // test's Application, and AsyncTask background work then runs on the calling thread, so its
    // results are posted before the next idle.
    @Before
    public void setUp() throws Exception {
        LaunchFlow.resetAppState();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Robolectric turns every compatibility change on; a device leaves this one off for targetSdk 28.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.emptySet(), Collections.singleton(REQUIRES_CALLBACK)));
        // The Application is taken after the reset so the helpers and the grants below use this
        // test's instance.
        app = RuntimeEnvironment.getApplication();
        LaunchFlow.grantSpecialAccess();
        // Settings a device always has; the panel reads them when it opens.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        // 0 is the manual brightness mode.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
    }

    @After
    public void tearDown() {
        // Clears the override so that the disabled change does not carry into other test classes.
        Compatibility.clearOverrides();
    }

    private static void idle() {
        // Advances the main looper's clock by one second, running the work posted and delayed
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs posted work until the blur computed off the main thread has landed on (or left) the group. */
    private static int children(ViewGroup group, int expected) throws InterruptedException {
        // The blur is computed on another thread, so the loop polls up to 500 times with a 10 ms
        // real sleep, about five seconds in all. It returns the count it reached, so a caller's
        // assertEquals shows the actual number if the wait runs out.
        for (int i = 0; i < 500 && group.getChildCount() != expected; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return group.getChildCount();
    }

    private void startService() {
        // The service is created and then given one start command with flags 0 and start id 1; the
        // idle lets the windows it posts get added.
        service = Robolectric.buildService(ControlCenterService.class, new Intent(START)).create().startCommand(0, 1).get();
        idle();
    }

    private <T extends View> T window(Class<T> type) {
        // Searches every view added through the service's window manager and returns the first of
        // the type; an AssertionError names the type when none is found.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(service.getWindowManager())).getViews()) {
            if (type.isInstance(view)) return type.cast(view);
        }
        throw new AssertionError("no window " + type.getSimpleName());
    }

    /** A finger down on the bar: the panel starts to open and loads its background. */
    private ImageView openPanel(int wallpaperType) {
        // The panel reads the type when it opens, so setting it here chooses which background this
        // opening loads.
        AppPreferences.getInstance(app).setInt("wallpaper_type", wallpaperType);
        // The down and up events share a down time and a point, 10 ms apart, so they make a tap;
        // the window is looked up anew for each event.
        long down = SystemClock.uptimeMillis();
        window(DraggableFloatView.class).dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 160, 465, 0));
        window(DraggableFloatView.class).dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_UP, 160, 465, 0));
        idle();
        // This is the panel's background view after the idle has let the background load.
        return service.getControlCenterView().findViewById(R.id.imv_bg_control);
    }

    private static int resourceOf(ImageView view) {
        // Robolectric records which resource id a drawable was created from, which lets the tests
        // tell the fixed backgrounds apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static Bitmap bitmapOf(ImageView view) {
        // The cast fails when the drawable is not a BitmapDrawable, so a test that uses this also
        // checks the drawable's type.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static Bitmap bitmap(int width, int height) {
        // A solid-colour bitmap whose size is what the tests check once the app has scaled or
        // stored it.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        return bitmap;
    }

    /** The result the system's capture-consent screen gives when the user allows: a projection token. */
    private static Intent consentGranted() throws Exception {
        // The hidden interface is implemented by a dynamic proxy: isValid answers true,
        // applyVirtualDisplayFlags passes the flags through, getTaskId answers -1, and any other
        // method answers false or null.
        Class<?> type = Class.forName("android.media.projection.IMediaProjection");
        Binder token = new Binder();
        Object projection = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "asBinder": return token;
                case "isValid": return true;
                case "applyVirtualDisplayFlags": return args[0];
                case "getTaskId": return -1;
                default: return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            }
        });
        // The proxy is attached under the interface's descriptor, so queryLocalInterface on the
        // token finds the proxy and no remote call is made.
        token.attachInterface((IInterface) projection, type.getName());
        Bundle extras = new Bundle();
        extras.putBinder(CAPTURE_CONSENT, token);
        return new Intent().putExtras(extras);
    }

    private static Object field(Object owner, String name) throws Exception {
        // Only fields declared on the object's own class are found, not those of its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The projected display draws one frame into the capture surface. */
    private static void postFrame(ImageReader reader) {
        Surface surface = reader.getSurface();
        // Locking and posting the canvas queues one buffer to the reader, which ScreenFrame fills
        // with grey pixels.
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
    }

    /** The projected display: it mirrors the screen into the next capture surface WallpaperCapture makes. */
    private static Thread mirrorScreen(WallpaperCapture capture) throws Exception {
        // The reader in place before the capture starts is recorded, so the thread waits every
        // millisecond for WallpaperCapture to create a new one and posts one frame there. Because
        // of this, the thread must be started before the action that creates the reader; started
        // afterwards, it would wait for a reader that never comes.
        Object previous = field(capture, "imageReader");
        Thread display = new Thread(() -> {
            try {
                Object reader;
                while ((reader = field(capture, "imageReader")) == previous) Thread.sleep(1);
                postFrame((ImageReader) reader);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // A daemon thread cannot keep the JVM alive; callers join it with a five-second limit.
        display.setDaemon(true);
        display.start();
        return display;
    }

    /** A photo taller than 1920 px once turned by its EXIF orientation, picked through a content URI. */
    private Uri pickablePhoto() throws Exception {
        // A 2400x600 JPEG tagged as turned 90 degrees, so it is upright at 600x2400; scaled to
        // 1920 pixels high it becomes 600x1920/2400, which is 480 wide.
        File file = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap(2400, 600).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        PhotoProvider.photo = file;
        // The provider is registered under the authority photos.test; the path of the returned URI
        // is never read.
        Robolectric.setupContentProvider(PhotoProvider.class, "photos.test");
        return Uri.parse("content://photos.test/images/1");
    }

    private boolean isBlur() {
        // This is the blur flag shared by the background screen and the service; it is false while
        // unset.
        return AppPreferences.getInstance(app).getBoolean("is_blur", false);
    }

    private static File screenshotDir() {
        // The folder under external storage where the screenshot tests expect files to appear.
        return new File(Environment.getExternalStorageDirectory(), "Screenshots by ControlCenter");
    }

    // ---------------------------------------------------------------- job 1: panel background by type

    @Test
    public void panelBackgroundFollowsWallpaperType() throws Exception {
        // The wallpaper is set before the service starts, so type 1 finds it.
        SystemWallpaper.image = bitmap(60, 90);
        startService();

        // Types 0 and 3 each map to a fixed drawable, which is checked by its resource id.
        assertEquals(R.drawable.launcheriphonexs, resourceOf(openPanel(0)));
        assertEquals(R.drawable.cc_background, resourceOf(openPanel(3)));
        // Type 2 with no custom image saved yet: the plain background.
        assertEquals(R.drawable.cc_background, resourceOf(openPanel(2)));

        // Type 1 shows a new bitmap made from the system wallpaper, keeping its width of 60.
        Bitmap shown = bitmapOf(openPanel(1));
        assertNotSame(SystemWallpaper.image, shown);
        assertEquals(60, shown.getWidth());

        // A saved custom image (plain 30x40, as shown 20x10) is reloaded by the service on the wallpaper action.
        WallpaperPaths.setImagePath(app, ChangeBackgroundActivity.encodeBitmap(bitmap(30, 40)), false);
        // The true variant is the copy as shown, stored beside the plain copy.
        WallpaperPaths.setImagePath(app, ChangeBackgroundActivity.encodeBitmap(bitmap(20, 10)), true);
        // Start id 2 follows the first start command; the service reloads both images only on this
        // action.
        service.onStartCommand(new Intent("com.valtetro.controlcenterios.action.updatewallapper"), 0, 2);
        // With blur off, type 2 shows the plain 30-pixel-wide image.
        assertEquals(30, bitmapOf(openPanel(2)).getWidth());
        AppPreferences.getInstance(app).setBoolean("is_blur", true);
        // With blur on, the same type shows the copy as shown, which is 20 pixels wide.
        assertEquals(20, bitmapOf(openPanel(2)).getWidth());
    }

    @Test
    public void screenCaptureBackgroundAsksConsentThenShowsBlurredGrab() throws Exception {
        startService();
        // Type 4 without consent starts ScreenCaptureWallpaperActivity with its boolean extra set,
        // instead of grabbing the screen.
        ImageView background = openPanel(4);
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenCaptureWallpaperActivity.class.getName(), asked.getComponent().getClassName());
        assertTrue(asked.getBooleanExtra("ScreenCaptureWallpaperActivity", false));

        // setup makes the activity ask the system for capture consent with a request for a result.
        ScreenCaptureWallpaperActivity consent = Robolectric.buildActivity(ScreenCaptureWallpaperActivity.class, asked).setup().get();
        IntentForResult dialog = shadowOf(consent).getNextStartedActivityForResult();
        WallpaperCapture capture = WallpaperCapture.getInstance(app);
        // The mirror starts before the consent result, so the reader it records is the one in
        // place before the capture.
        Thread display = mirrorScreen(capture);
        shadowOf(consent).receiveResult(dialog.intent, Activity.RESULT_OK, consentGranted());
        // The join waits up to five seconds of real time for the frame, and the idle then lets the
        // blurred result be posted to the view.
        display.join(5000);
        idle();

        assertTrue(consent.isFinishing());
        // The capture keeps its data once consent is given, which is what later openings reuse.
        assertNotNull(capture.getData());
        // The grab, the size of the screen, is shown blurred.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, bitmapOf(background).getWidth());
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, bitmapOf(background).getHeight());
        // With consent held, the next opening grabs again without asking.
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // The drawable is cleared so that a non-null drawable below proves that a new grab
        // arrived.
        background.setImageDrawable(null);
        display = mirrorScreen(capture);
        openPanel(4);
        display.join(5000);
        // No new consent activity was started for the second opening.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotNull(background.getDrawable());
        // A grab that gets no frame in time leaves no display behind.
        openPanel(4);
        // Without a mirror thread no frame comes, so within openPanel's one-second idle the
        // capture must give up and release its virtual display.
        assertNull(field(capture, "virtualDisplay"));
    }

    // ---------------------------------------------------------------- job 2: custom background

    @Test
    public void customBackgroundIsPickedBlurredAndApplied() throws Exception {
        // Starting the service queues started services, and these are drained next, so
        // getNextStartedService later sees only the reload that saving asks for.
        startService();
        while (shadowOf(app).getNextStartedService() != null) ;
        Uri photo = pickablePhoto();
        // With nothing saved yet, the screen shows a placeholder and launches the picker as it
        // opens.
        ChangeBackgroundActivity screen = Robolectric.buildActivity(ChangeBackgroundActivity.class).setup().get();
        // Nothing saved yet: a placeholder, and the image picker opens.
        assertEquals(R.drawable.bg_dark, resourceOf(screen.backgroundView));
        IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());

        // The picked URI is delivered as the picker's result; the idle lets the photo be decoded
        // and scaled.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
        idle();
        // 2400x600 turned a quarter by its EXIF tag, then brought down to 1920 px high.
        assertEquals(480, bitmapOf(screen.backgroundView).getWidth());
        assertEquals(1920, bitmapOf(screen.backgroundView).getHeight());

        // The blur is a second child layer of this group: checking adds it asynchronously, and
        // unchecking removes it at once without a wait.
        ViewGroup wallpaper = screen.findViewById(R.id.wallpaper_view);
        screen.findViewById(R.id.check_blur).performClick();
        assertEquals("blurred layer on top", 2, children(wallpaper, 2));
        assertTrue(isBlur());
        screen.findViewById(R.id.check_blur).performClick();
        assertEquals(1, wallpaper.getChildCount());
        assertFalse(isBlur());
        screen.findViewById(R.id.check_blur).performClick();
        assertEquals(2, children(wallpaper, 2));

        // The bitmap shown before saving is kept to prove that saving replaces it.
        Bitmap picked = bitmapOf(screen.backgroundView);
        screen.findViewById(R.id.button_save).performClick();
        idle();
        assertTrue(screen.isFinishing());
        assertEquals("Background applied", ShadowToast.getTextOfLatestToast());
        // Saving switches the panel to type 2, the custom image.
        assertEquals(2, AppPreferences.getInstance(app).getInt("wallpaper_type", 0));
        String plain = WallpaperPaths.getImagePath(app, false);
        String asShown = WallpaperPaths.getImagePath(app, true);
        // The plain copy keeps the 1920-pixel height of the picked photo.
        assertEquals(1920, ChangeBackgroundActivity.decodeBitmap(plain).getHeight());
        // The copy as shown is the blurred image that replaced the picked one on screen.
        assertNotSame(picked, bitmapOf(screen.backgroundView));
        // The stored copy as shown equals the encoding of the bitmap now on screen.
        assertTrue(ChangeBackgroundActivity.encodeBitmap(bitmapOf(screen.backgroundView)).equals(asShown));

        // The running service reloads the images and the panel shows the blurred one.
        Intent reload = shadowOf(app).getNextStartedService();
        // The saved screen asks the service to reload; the intent is handed over by hand, as the
        // system would deliver it.
        assertEquals("com.valtetro.controlcenterios.action.updatewallapper", reload.getAction());
        service.onStartCommand(reload, 0, 2);
        assertTrue(isBlur());
        // The panel shows the very bitmap the service blurred.
        assertSame(service.getBlurredBackgroundBitmap(), bitmapOf(openPanel(2)));
    }

    @Test
    public void savedBackgroundShowsAgainAndBackAsksBeforeLeaving() throws Exception {
        // A plain image and the blur flag are saved before the screen opens, so it restores them
        // instead of asking for a photo.
        WallpaperPaths.setImagePath(app, ChangeBackgroundActivity.encodeBitmap(bitmap(30, 40)), false);
        AppPreferences.getInstance(app).setBoolean("is_blur", true);
        ChangeBackgroundActivity screen = Robolectric.buildActivity(ChangeBackgroundActivity.class).setup().get();
        assertNull("no picker", shadowOf(screen).getNextStartedActivityForResult());
        assertEquals(30, bitmapOf(screen.backgroundView).getWidth());
        assertEquals("shown blurred", 2, children(screen.findViewById(R.id.wallpaper_view), 2));

        // The on-screen back button asks for confirmation first; the negative button closes only
        // the dialog.
        screen.findViewById(R.id.nav_back).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(ask.isShowing());
        assertFalse(screen.isFinishing());
        // The system back asks the same question, and the positive button closes the screen.
        screen.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());
    }

    // Rule: a cancelled pick closes the screen only when no image is saved ("" from the store).
    @Test
    public void cancelledPickClosesOnlyWhenNothingIsSaved() {
        // Nothing is saved, so the picker opens and cancelling it leaves nothing to show, and the
        // screen closes.
        ChangeBackgroundActivity first = Robolectric.buildActivity(ChangeBackgroundActivity.class).setup().get();
        IntentForResult picker = shadowOf(first).getNextStartedActivityForResult();
        shadowOf(first).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertTrue(first.isFinishing());

        WallpaperPaths.setImagePath(app, ChangeBackgroundActivity.encodeBitmap(bitmap(30, 40)), false);
        ChangeBackgroundActivity again = Robolectric.buildActivity(ChangeBackgroundActivity.class).setup().get();
        // With an image saved, the picker opens only from the image button, and cancelling it
        // keeps the screen and the image it shows.
        again.findViewById(R.id.button_image).performClick();
        picker = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(again).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertFalse(again.isFinishing());
        assertEquals(30, bitmapOf(again.backgroundView).getWidth());
    }

    // ---------------------------------------------------------------- job 3: screenshot

    @Test
    public void screenshotSlotSavesOneFrameWithNotificationAndToast() throws Exception {
        ((MainApp) app).saveControls(new ArrayList<>(Arrays.asList(new AppInfo(1021, "Screenshot", null),
                new AppInfo(1010, "Flashlight", null), new AppInfo(1000, "Clock", null), new AppInfo(1001, "Calculator", null))));
        // The test expects slot1 to hold the first saved control, the one named Screenshot.
        startService();
        View slot = service.getControlCenterView().findViewById(R.id.slot1);
        // Without storage access the permission is asked first.
        slot.performClick();
        // Without storage permission the click starts RequestPermissionActivity, naming the
        // permission in its extra.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(RequestPermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.getStringExtra("permission_extra"));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // An accelerometer is added so the capture has a sensor to listen to while it runs.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        slot.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenCaptureActivity.class.getName(), open.getComponent().getClassName());
        // The capture activity is built from the intent the click started; it asks for consent
        // with request code 100.
        ScreenCaptureActivity capture = Robolectric.buildActivity(ScreenCaptureActivity.class, open).setup().get();
        IntentForResult consent = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(100, consent.requestCode);
        shadowOf(capture).receiveResult(consent.intent, Activity.RESULT_OK, consentGranted());
        // The activity finishes as soon as consent is given, while the capture goes on.
        assertTrue(capture.isFinishing());
        // 250 ms of looper time lets the capture set up its reader and sensor listener before the
        // frame is posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertFalse("rotation watched while capturing", shadowOf(sensors).getListeners().isEmpty());
        postFrame((ImageReader) field(capture, "imageReader"));
        idle();
        assertTrue("and no longer once the frame is taken", shadowOf(sensors).getListeners().isEmpty());

        File[] files = screenshotDir().listFiles();
        assertEquals(1, files.length);
        // The name is Screenshot_ followed by a four-digit field and five two-digit fields, joined
        // by dashes, then .png.
        assertTrue(files[0].getName(), files[0].getName().matches("Screenshot_\\d{4}(-\\d\\d){5}\\.png"));
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        // The saved image is the size of the display, in pixels.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, saved.getWidth());
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, saved.getHeight());
        assertEquals("Screenshot saved", ShadowToast.getTextOfLatestToast());

        // The test reads the notification posted with id 123.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(123);
        assertEquals("Screenshot saved", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("cc_channel_01", notification.getChannelId());
        // Tapping the notification views the file through the app's FileProvider authority, and
        // the stream opening proves the URI resolves.
        Intent view = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals("com.valtetro.controlcenterios.my.package.name.provider", view.getData().getAuthority());
        assertNotNull("the notification opens the file", app.getContentResolver().openInputStream(view.getData()));

        // The consent is kept: the next screenshot captures at once.
        assertTrue(files[0].delete());
        while (shadowOf(capture).getNextStartedActivityForResult() != null) ;
        // A second activity from the same intent finds the consent kept: it asks nothing and
        // finishes, and its reader takes the next frame.
        ScreenCaptureActivity next = Robolectric.buildActivity(ScreenCaptureActivity.class, open).setup().get();
        assertNull(shadowOf(next).getNextStartedActivityForResult());
        assertTrue(next.isFinishing());
        postFrame((ImageReader) field(next, "imageReader"));
        idle();
        // The first file was deleted, so exactly one file again means the second capture saved.
        assertEquals(1, screenshotDir().listFiles().length);
    }

    @Test
    public void screenshotThatCannotBeWrittenIsNotReportedSaved() throws Exception {
        // A file already holds the folder's name, so the screenshot can't be written there.
        assertTrue(screenshotDir().getParentFile().mkdirs() || screenshotDir().getParentFile().isDirectory());
        // A plain file now holds the folder's path, so the folder cannot be created.
        assertTrue(screenshotDir().createNewFile());
        // The activity is built without the intent the slot sends; consent is asked all the same.
        ScreenCaptureActivity capture = Robolectric.buildActivity(ScreenCaptureActivity.class).setup().get();
        IntentForResult consent = shadowOf(capture).getNextStartedActivityForResult();
        shadowOf(capture).receiveResult(consent.intent, Activity.RESULT_OK, consentGranted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        postFrame((ImageReader) field(capture, "imageReader"));
        idle();
        // The failure shows a toast and posts no notification under id 123.
        assertEquals("Screenshot failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(123));
    }

    @Test
    public void refusedCaptureConsentToastsAndCloses() {
        // Refusal needs no frame: the cancelled result alone must toast, close the activity and
        // write nothing.
        ScreenCaptureActivity capture = Robolectric.buildActivity(ScreenCaptureActivity.class).setup().get();
        IntentForResult consent = shadowOf(capture).getNextStartedActivityForResult();
        shadowOf(capture).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertTrue(capture.isFinishing());
        assertFalse(screenshotDir().exists());

        // Toasts are reset so the next check sees only the wallpaper activity's toast.
        ShadowToast.reset();
        // The activity is built with the same extra the panel sends when it asks for consent.
        Intent asked = new Intent(app, ScreenCaptureWallpaperActivity.class).putExtra("ScreenCaptureWallpaperActivity", true);
        ScreenCaptureWallpaperActivity wallpaper = Robolectric.buildActivity(ScreenCaptureWallpaperActivity.class, asked).setup().get();
        consent = shadowOf(wallpaper).getNextStartedActivityForResult();
        shadowOf(wallpaper).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertTrue(wallpaper.isFinishing());
        // Refusal leaves the wallpaper capture without data, so a later opening asks again.
        assertNull(WallpaperCapture.getInstance(app).getData());
    }
}
