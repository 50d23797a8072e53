/*
 * Exercises the control list under Robolectric, from the JSON that MainApp loads and saves in
 * AppPreferences through to the screens that edit it. ControlCenterSettingActivity splits its rows
 * into active and available controls around a spacer, AllApplicationsActivity rebinds one slot to
 * an app, and SelectMusicAppActivity stores one media app. setUp installs fake apps in the shadow
 * package manager, and every screen scans them. The helpers read each screen back as a list of
 * strings and the store back as a list of ids, so most assertions compare two lists. Every change
 * is expected to write the store and then start ControlCenterService with the reload action, which
 * assertServiceReloads checks and drains.
 */
package com.valtetro.controlcenterios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.valtetro.controlcenterios.LaunchFlow;
import com.valtetro.controlcenterios.MainApp;
import com.valtetro.controlcenterios.R;
import com.valtetro.controlcenterios.model.AppInfo;
import com.valtetro.controlcenterios.service.ControlCenterService;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adapters.ControlCenterAdapter;
import app.controlcenter.AppPreferences;
import app.touch.SwipeCallback;

/** The saved control list, the controls editor, the app picker for a slot and the music-app picker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class ControlsEditorTest {
    /**
     * How rows renders the spacer row, so an expected list can show exactly where active controls
     * end and available ones begin.
     */
    private static final String DIVIDER = "|";
    /**
     * Titles of the active list when nothing has been stored yet, in the order loadControls puts
     * them.
     */
    private static final List<String> DEFAULTS = Arrays.asList("Flashlight", "Clock", "Calculator", "Camera");
    private MainApp app;

    @Before
    public void setUp() throws Exception {
        LaunchFlow.resetAppState();
        // The screens load apps in an AsyncTask; run its background part in place, its results on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = (MainApp) RuntimeEnvironment.getApplication();
        // Three apps get a launcher activity and two get only a media-button receiver, so the
        // editor and the slot picker offer Notes, Maps and Books while the music picker lists only
        // Player and Radio.
        installApp("com.example.notes", "Notes", false);
        installApp("com.example.maps", "Maps", false);
        installApp("com.example.books", "Books", false);
        installApp("com.example.player", "Player", true);
        installApp("com.example.radio", "Radio", true);
    }

    @Test
    public void savedListStartsWithDefaultsAndSurvivesRestart() throws Exception {
        // With nothing stored, loading fills the list with the defaults and also writes them,
        // which is why savedIds already holds four entries before any save.
        app.loadControls();
        assertEquals(DEFAULTS, titles(app.getControls()));
        assertEquals(Arrays.asList(1010, 1000, 1001, 1028), savedIds());

        // The edits rebind slot 1 to Maps while keeping its title, put an installed Notes entry in
        // front and append an entry for a package that was never installed.
        ArrayList<AppInfo> controls = app.getControls();
        controls.get(1).setKey("com.example.maps");
        controls.get(1).setSummary("com.example.maps.Main");
        AppInfo notes = new AppInfo(2000, "Notes", null, true, "com.example.notes");
        notes.setSummary("com.example.notes.Main");
        controls.add(0, notes);
        controls.add(new AppInfo(2000, "Gone", null, true, "com.example.uninstalled"));
        app.saveControls(controls);

        // Restarting drops the cached preferences, so the list below is rebuilt from the stored
        // JSON alone.
        restartApp();
        app.loadControls();
        ArrayList<AppInfo> restored = app.getControls();
        assertEquals(Arrays.asList("Notes", "Flashlight", "Clock", "Calculator", "Camera"), titles(restored));
        // An app that is no longer installed is left out of the list.
        assertEquals(Arrays.asList(2000, 1010, 1000, 1001, 1028, 2000), savedIds());
        // The stored array keeps all six entries, the uninstalled one included, so only loading
        // skips it; Notes comes back first with its key and summary intact.
        assertEquals("com.example.notes", restored.get(0).getKey());
        assertEquals("com.example.notes.Main", restored.get(0).getSummary());
        // Index 2 is the slot that was Clock: its title comes back unchanged, while its key and
        // summary point at Maps.
        assertEquals("com.example.maps", restored.get(2).getKey());
        assertEquals("com.example.maps.Main", restored.get(2).getSummary());
    }

    @Test
    public void editorListsActiveThenAvailableAndTapsAddAndRemove() throws Exception {
        Activity editor = openEditor();
        List<String> rows = rows(editor);
        assertEquals(DEFAULTS, rows.subList(0, 4));
        assertEquals(DIVIDER, rows.get(4));
        // Built-in controls not in use first, then the launcher apps by name.
        assertEquals(Arrays.asList("Screen Recording", "Screenshot", "Books", "Control Center", "Maps", "Notes"),
                rows.subList(5, rows.size()));
        // Opening the editor alone starts no service; only a change sends the reload.
        assertNull(shadowOf(app).getNextStartedService());

        // Tapping an available row appends it to the end of the active list; an app slot is stored
        // with id 2000, the package as name and the launcher activity as description.
        tap(editor, "Maps");
        assertEquals(Arrays.asList("Flashlight", "Clock", "Calculator", "Camera", "Maps", DIVIDER), rows(editor).subList(0, 6));
        JSONArray saved = savedList();
        assertEquals(5, saved.length());
        assertEquals(2000, saved.getJSONObject(4).getInt("id"));
        assertEquals("com.example.maps", saved.getJSONObject(4).getString("name"));
        assertEquals("com.example.maps.Main", saved.getJSONObject(4).getString("description"));
        assertServiceReloads();

        // Tapping an active row removes it; Clock comes back at the head of the available rows,
        // ahead of Screen Recording, and the stored ids lose its entry.
        tap(editor, "Clock");
        assertEquals(Arrays.asList("Flashlight", "Calculator", "Camera", "Maps", DIVIDER), rows(editor).subList(0, 5));
        assertEquals("Clock", rows(editor).get(5));
        assertEquals(Arrays.asList(1010, 1001, 1028, 2000), savedIds());
        assertServiceReloads();

        // Opened again, the editor shows the saved list in order; an app in use is not offered again.
        assertEquals(Arrays.asList("Flashlight", "Calculator", "Camera", "Maps", DIVIDER, "Clock", "Screen Recording",
                "Screenshot", "Books", "Control Center", "Notes"), rows(openEditor()));
    }

    @Test
    public void activeListStaysBetweenFourAndEight() throws Exception {
        Activity editor = openEditor();
        // With exactly four active controls, removing one is refused and both lists stay as they
        // were.
        tap(editor, "Camera");
        assertEquals(DEFAULTS, rows(editor).subList(0, 4));
        assertEquals(DIVIDER, rows(editor).get(4));
        assertNull("a refused tap saves nothing", shadowOf(app).getNextStartedService());

        // Four adds bring the active list to eight, so the spacer moves to row 8; a ninth add is
        // then refused and Screen Recording stays below the spacer.
        for (String name : Arrays.asList("Notes", "Books", "Screenshot", "Maps")) tap(editor, name);
        assertEquals(8, savedIds().size());
        assertEquals(DIVIDER, rows(editor).get(8));
        tap(editor, "Screen Recording");
        assertEquals(8, savedIds().size());
        assertEquals(DIVIDER, rows(editor).get(8));
        assertTrue(rows(editor).indexOf("Screen Recording") > 8);

        // A swipe goes through the same rules: swiping the divider changes nothing, an active row is removed.
        RecyclerView list = editor.findViewById(R.id.split);
        // The callback is built on the editor's adapter and onSwiped is called directly, so no
        // touch gesture is involved; idle lets the resulting save and rebind run.
        SwipeCallback swipe = new SwipeCallback((ControlCenterAdapter) list.getAdapter());
        swipe.onSwiped(list.findViewHolderForAdapterPosition(8), ItemTouchHelper.START);
        idle();
        assertEquals(8, savedIds().size());
        // Removing Flashlight from eight leaves seven, inside the allowed range, so this swipe
        // goes through and every active row moves up by one.
        swipe.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.START);
        idle();
        assertEquals(Arrays.asList("Clock", "Calculator", "Camera", "Notes", "Books", "Screenshot", "Maps", DIVIDER),
                rows(editor).subList(0, 8));
        assertEquals(Arrays.asList(1000, 1001, 1028, 2000, 2000, 1021, 2000), savedIds());
    }

    @Test
    public void dragByHandleReordersActiveControlsOnly() throws Exception {
        Activity editor = openEditor();
        RecyclerView list = editor.findViewById(R.id.split);
        // Adding Screenshot makes five active rows, so the spacer sits at 5 and row 6 is the first
        // available one, whose drag handle is hidden.
        tap(editor, "Screenshot");
        assertEquals(View.GONE, handle(list, 6).getVisibility());

        // A quick drag passes two rows in one step: the row lands there, the rows between move up.
        drag(list, 0, 2);
        // Flashlight moves from 0 to 2 while Clock and Calculator shift up, and the stored ids
        // follow the same order.
        assertEquals(Arrays.asList("Clock", "Calculator", "Flashlight", "Camera", "Screenshot", DIVIDER), rows(editor).subList(0, 6));
        assertEquals(Arrays.asList(1000, 1001, 1010, 1028, 1021), savedIds());
        assertServiceReloads();

        // Dragging the last active control over the divider and beyond leaves the lists as they are.
        drag(list, 4, 2);
        // Position 4 holds Screenshot; two rows down would cross the spacer at 5, so nothing moves
        // and nothing is saved.
        assertEquals(Arrays.asList("Clock", "Calculator", "Flashlight", "Camera", "Screenshot", DIVIDER), rows(editor).subList(0, 6));
        assertEquals(Arrays.asList(1000, 1001, 1010, 1028, 1021), savedIds());

        // The dragged row, tapped where it now is, removes itself.
        tap(editor, "Flashlight");
        assertEquals(Arrays.asList(1000, 1001, 1028, 1021), savedIds());
    }

    @Test
    public void appPickerBindsTheSlotToTheTappedApp() throws Exception {
        // index_click names the slot to rebind, here position 1 of the stored list, and
        // all_app_title fills the screen's title.
        Intent intent = new Intent(app, AllApplicationsActivity.class)
                .putExtra("all_app_title", "Clock").putExtra("index_click", 1);
        ActivityController<AllApplicationsActivity> controller = Robolectric.buildActivity(AllApplicationsActivity.class, intent);
        // The scan on its own thread leaves the grid's list to the main thread.
        int[] addedOffMain = {-1};
        ShadowPausedAsyncTask.overrideExecutor(scan -> {
            Thread thread = new Thread(scan);
            thread.start();
            try { thread.join(); } catch (InterruptedException e) { throw new AssertionError(e); }
            // This read happens after the background part has finished but before idle runs the
            // posted results, so a non-zero size would mean the list had been filled off the main
            // thread.
            addedOffMain[0] = controller.get().apps.size();
        });
        Activity picker = controller.setup().get();
        idle();
        assertEquals(0, addedOffMain[0]);
        assertEquals("Choose Clock app", ((TextView) picker.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, picker.findViewById(R.id.loading_layout).getVisibility());
        AdapterView<?> grid = picker.findViewById(R.id.app_grid);
        List<String> labels = new ArrayList<>();
        // getChildAt reaches every position because the tall screen set in @Config lays out all
        // the grid items.
        for (int i = 0; i < grid.getCount(); i++) labels.add(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString());
        assertTrue(labels.containsAll(Arrays.asList("Notes", "Maps", "Books")));
        // Player has only a media-button receiver, so the launcher-app grid leaves it out.
        assertFalse(labels.contains("Player"));

        int position = labels.indexOf("Books");
        // Clicking Books keeps slot 1's id and replaces its name and description, then the picker
        // finishes.
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));

        JSONArray saved = savedList();
        assertEquals(Arrays.asList(1010, 1000, 1001, 1028), savedIds());
        assertEquals("com.example.books", saved.getJSONObject(1).getString("name"));
        assertEquals("com.example.books.Main", saved.getJSONObject(1).getString("description"));
        assertServiceReloads();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void musicPickerMarksStoredAppAndStoresTheTappedOne() {
        AdapterView<?> listView = openMusicPicker();
        // Until an app is stored the adapter's default row (the first) carries the check.
        assertEquals(Arrays.asList("Player \u2713", "Radio"), musicRows(listView));
        // Tapping stores the package, the label and the receiver's class under three keys, then
        // closes the picker.
        listView.performItemClick(listView.getChildAt(0), 0, listView.getItemIdAtPosition(0));
        assertEquals("com.example.player", AppPreferences.getInstance(app).getString("music_app_package", null));
        assertEquals("Player", AppPreferences.getInstance(app).getString("music_app_name", null));
        assertEquals("com.example.player.Main", AppPreferences.getInstance(app).getString("music_app_activity", null));
        assertTrue(((Activity) listView.getContext()).isFinishing());

        // On reopening, the check comes from the stored package rather than from the default,
        // which here is the same row.
        listView = openMusicPicker();
        assertEquals(Arrays.asList("Player \u2713", "Radio"), musicRows(listView));
        listView.performItemClick(listView.getChildAt(1), 1, listView.getItemIdAtPosition(1));
        assertEquals("com.example.radio", AppPreferences.getInstance(app).getString("music_app_package", null));
        assertEquals(Arrays.asList("Player", "Radio \u2713"), musicRows(openMusicPicker()));
    }

    // ---- helpers

    /** Installs an app with a launcher activity, or with a media-button receiver. */
    private void installApp(String packageName, String label, boolean mediaButton) {
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = packageName;
        applicationInfo.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        // Both branches use packageName + ".Main" as the component, which is why every stored
        // description ends in .Main.
        ComponentName name = new ComponentName(packageName, packageName + ".Main");
        if (mediaButton) {
            // Media-button apps get only a receiver and no launcher activity, so no launcher scan
            // finds them.
            shadowOf(app.getPackageManager()).addReceiverIfNotPresent(name).applicationInfo = applicationInfo;
            shadowOf(app.getPackageManager()).addIntentFilterForReceiver(name, new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
        } else {
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(name).applicationInfo = applicationInfo;
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(name, filter);
        }
    }

    private AdapterView<?> openMusicPicker() {
        Activity picker = Robolectric.buildActivity(SelectMusicAppActivity.class).setup().get();
        idle();
        return picker.findViewById(R.id.listView);
    }

    /** The music picker's rows as shown, the marked one with a check. */
    private static List<String> musicRows(AdapterView<?> listView) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < listView.getCount(); i++) {
            View row = listView.getChildAt(i);
            // A row counts as marked only when its check icon is VISIBLE; INVISIBLE and GONE both
            // read as unmarked.
            boolean marked = row.findViewById(R.id.check_icon).getVisibility() == View.VISIBLE;
            rows.add(((TextView) row.findViewById(R.id.title)).getText() + (marked ? " \u2713" : ""));
        }
        return rows;
    }

    /** A new process: fresh built-in controls and settings store; only what was written stays. */
    private void restartApp() throws Exception {
        // Clearing the static field makes the next getInstance build a new store, so values held
        // only in memory are lost; rerunning onCreate rebuilds the app state on top of that store.
        Field instance = AppPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app.onCreate();
    }

    private Activity openEditor() {
        Activity editor = Robolectric.buildActivity(ControlCenterSettingActivity.class).setup().get();
        idle();
        // The loading view must be gone, which shows the app scan and its posted results finished
        // within the idle time.
        assertEquals(View.GONE, editor.findViewById(R.id.loading_view).getVisibility());
        return editor;
    }

    private static void idle() {
        // Advancing the main looper's clock by two seconds also runs tasks posted with a delay up
        // to that long, which a plain idle would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The editor's rows as shown: control names, with the divider as "|". */
    private static List<String> rows(Activity editor) {
        RecyclerView list = editor.findViewById(R.id.split);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition returns null for a row that is not laid out; the
            // tall screen in @Config keeps every row on screen, so each position has a holder.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            rows.add(holder instanceof ControlCenterAdapter.SpacerViewHolder ? DIVIDER
                    : ((TextView) holder.itemView.findViewById(R.id.item_title)).getText().toString());
        }
        return rows;
    }

    private static void tap(Activity editor, String title) {
        RecyclerView list = editor.findViewById(R.id.split);
        int position = rows(editor).indexOf(title);
        assertTrue(title + " is listed", position >= 0);
        // The click goes to the row's click_area view, and performClick returning true shows that
        // a listener is attached there.
        assertTrue(list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.click_area).performClick());
        idle();
    }

    private static View handle(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.drag_handle);
    }

    /** Presses the row's handle and moves the finger down by the given number of rows in one quick move. */
    private static void drag(RecyclerView list, int position, int rowsDown) {
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        View handle = item.findViewById(R.id.drag_handle);
        // x is the handle's centre in list coordinates, so the press lands on the handle and not
        // elsewhere on the row.
        float x = item.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        // Ending 0.2 rows past the target keeps the finger inside the target row: from row 0 with
        // height h, y = 0.5h and to = 0.5h + 2.2h = 2.7h, which falls inside row 2's span of 2h to
        // 3h.
        float to = y + item.getHeight() * (rowsDown + 0.2f);
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A 2 px move followed by an idle lets the drag begin on the handle before the large jump
        // arrives.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, x, y + 2, 0));
        idle();
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, to, 0));
        idle();
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, to, 0));
        idle();
    }

    private JSONArray savedList() throws Exception {
        // An empty store reads as an empty array through the "[]" default.
        return new JSONArray(AppPreferences.getInstance(app).getString("list_key_app", "[]"));
    }

    private List<Integer> savedIds() throws Exception {
        JSONArray saved = savedList();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < saved.length(); i++) ids.add(saved.getJSONObject(i).getInt("id"));
        return ids;
    }

    private static List<String> titles(List<AppInfo> controls) {
        List<String> titles = new ArrayList<>();
        for (AppInfo control : controls) titles.add(control.getTitle());
        return titles;
    }

    /** The last service start is the reload action to the bar service; each change sends one. */
    private void assertServiceReloads() {
        Intent last = null;
        // The loop drains every queued service start and keeps the last, so later checks see only
        // starts made after this call; if none is queued, last stays null and the check that
        // follows fails.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) last = next;
        assertEquals(new ComponentName(app, ControlCenterService.class), last.getComponent());
        assertEquals("com.valtetro.controlcenterios.action.updatedata", last.getAction());
    }
}
