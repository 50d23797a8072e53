/*
 * Runs LaunchFlow on a simulated 360x760 dp screen at xhdpi (720x1520 pixels) and reports what a
 * user would face. It prints the activity reached, its visible texts, every window added and the
 * intents sent outside the app, then saves a PNG drawn from the decor view. Special access is
 * granted first, as a user who had allowed it in the system settings would have it.
 */
package com.valtetro.controlcenterios;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): runs the app from its launcher activity as a user would open it, prints the screen reached
 * and saves a picture of it to target/start/screen.png. Not a test: run it with mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class StartApp {

    /**
     * Native graphics mode makes draw paint real pixels, so the saved picture shows the screen as
     * laid out.
     */
    @Test
    public void start() throws Exception {
        LaunchFlow.grantSpecialAccess();
        LaunchFlow flow = new LaunchFlow();
        Activity activity = flow.launch();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Activity reached: " + activity.getClass().getName());
        System.out.println("Visible texts: " + LaunchFlow.visibleTexts(screen));
        // The shadow lists every view added through a window manager, so overlay windows appear
        // here beside the activity's own.
        WindowManagerImpl windows = (WindowManagerImpl) RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            System.out.println("Window: " + window.getClass().getName() + " " + window.getWidth() + "x" + window.getHeight()
                    + " shown=" + window.isShown());
        }
        for (String intent : flow.systemIntents) System.out.println("Asked the system for: " + intent);
        // The bitmap takes the decor view's laid-out size; PNG is lossless, so the quality of 100
        // has no effect.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/start/screen.png");
        // mkdirs creates target/start when it is missing; the path is relative to the directory
        // the tests run in.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
