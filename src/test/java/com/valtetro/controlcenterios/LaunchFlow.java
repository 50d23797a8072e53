/*
 * Drives this app's activities the way the system does after a tap on the launcher icon, and
 * records what the app asks other apps for. launch takes the manifest's launch intent and hands it
 * to open, then drains the intents started since with nextOwnIntent. Intents for this package are
 * opened in turn, and all others are kept as strings in systemIntents. launch and open share the
 * stack of controllers, top first. resetAppState and grantSpecialAccess are called before launch,
 * and visibleTexts reads the screen the flow ends on.
 */
package com.valtetro.controlcenterios;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtetro.controlcenterios.receiver.NotificationListener;
import com.valtetro.controlcenterios.service.NavigationService;

import app.controlcenter.AppPreferences;
import app.controlcenter.SharedPreferenceHelper;
import app.controlcenter.device.ControllerRegistry;
import app.controlcenter.device.WallpaperCapture;
import lockscreen.ChargingReceiver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

/**
 * Runs the app's start as Android would: the launcher activity of the manifest, then each activity of this app
 * that the running ones start, on one back stack, with posted and delayed work run, until none is started.
 */
public final class LaunchFlow {
    /**
     * Every started intent that targets another package or names no component, in the order it was
     * started; callers read this list after launch.
     */
    public final List<String> systemIntents = new ArrayList<>();
    /**
     * Controllers of the activities still alive, with the top at the head: push adds there and
     * peek reads it.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    /**
     * Forgets the app's singletons: each test has a new Application, and these keep the first Context they get
     * (a real process starts with none).
     */
    public static void resetAppState() throws Exception {
        // Each listed class must declare a static field named instance; otherwise getDeclaredField
        // throws and the reset stops at that class.
        for (Class<?> type : new Class<?>[]{AppPreferences.class, SharedPreferenceHelper.class, ControllerRegistry.class,
                WallpaperCapture.class, ChargingReceiver.class, NavigationService.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Grants what the app sends the user to the system settings for, as the user would there. */
    public static void grantSpecialAccess() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((AppOpsManager) app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // putString replaces the whole list of enabled listeners with this app's single listener.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationListener.class).flattenToString());
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
    }

    /** Starts the launcher activity and follows the app until it rests; answers the activity on top. */
    public Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This is null when the manifest declares no launcher activity; the loop then never runs
        // and launch answers null.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            open(intent);
            intent = nextOwnIntent();
            if (intent == null) {
                // Nothing was started at once, so five seconds of main-looper time run delayed
                // work before the next check; if still nothing has started, the loop ends.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                intent = nextOwnIntent();
            }
        }
        // peek answers the head, which is the activity opened last that has not finished.
        return stack.isEmpty() ? null : stack.peek().get();
    }

    private Intent nextOwnIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        // getNextStartedActivity removes each intent it answers, so each intent is seen once;
        // returning one stops the drain, and later intents wait for the next call.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = next.getComponent();
            if (component != null && component.getPackageName().equals(app.getPackageName())) return next;
            systemIntents.add(next.toString());
        }
        return null;
    }

    private void open(Intent intent) throws Exception {
        // The old top is only paused, as when a new activity covers it, so it can be resumed if
        // the new one finishes.
        if (!stack.isEmpty()) stack.peek().pause();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so an activity that finishes
        // in onCreate is already finishing when it is checked below.
        stack.push(Robolectric.buildActivity(type, intent).setup());
        boolean topGone = false;
        // Any activity on the stack may have finished, not only the new one, so all of them are
        // checked; removal goes through the iterator so the walk stays valid. For example, a first
        // activity that starts a second and then finishes is removed and destroyed when the second
        // is opened, and the second stays on top.
        for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> controller = it.next();
            if (controller.get().isFinishing()) {
                topGone |= controller == stack.peek();
                it.remove();
                controller.pause().stop().destroy();
            }
        }
        // Only when the finished activity was on top does the one now on top come back to the
        // foreground.
        if (topGone && !stack.isEmpty()) stack.peek().resume();
    }

    /** The texts shown on screen under the view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false for a view that is not visible or has a hidden ancestor, so a hidden
        // group drops its whole subtree.
        if (!view.isShown()) return;
        // Parents come before their children, depth first, and empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
