/*
 * Builds the fixed shortcut entries and the labels for control actions. init must run first: it
 * stores the context that getIcon needs and creates the AppInfo fields that getItems returns. If
 * getItems runs before init, the list holds nulls.
 */
package app.controlcenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.valtetro.controlcenterios.R;
import com.valtetro.controlcenterios.model.AppInfo;

import utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class ControlItems {
	private static Context context;
	public static AppInfo
		clock,
		calculator,
		flashlight,
		camera,
		screenshot,
		screenRecording;

	/**
	 * Ids offered as control actions, in this order. Each one has a label in getControlNames.
	 */
	public static int[] controlIds = {
		1029,
		1026,
		1030,
		1019,
		1022,
		1018,
		1031,
		1023
	};

	/**
	 * Keeps the context in a static field for getIcon and rebuilds every AppInfo, so calling it
	 * again replaces the earlier objects.
	 */
	public static void init(Context context) {
		ControlItems.context = context;
		flashlight = new AppInfo(1010, "Flashlight", getIcon(R.drawable.ic_flashlight_on));
		clock = new AppInfo(1000, "Clock", getIcon(R.drawable.ic_shortcut_clock));
		calculator = new AppInfo(1001, "Calculator", getIcon(R.drawable.ic_shortcut_calculator));
		camera = new AppInfo(1028, "Camera", getIcon(R.drawable.ic_shortcut_camera));
		screenshot = new AppInfo(1021, "Screenshot", getIcon(R.drawable.ic_shortcut_screenshot));
		screenRecording = new AppInfo(1032, "Screen Recording", getIcon(R.drawable.ic_shortcut_record));
	}

	/**
	 * Builds a new map on each call. Keys 1021 and 1032 are the same ids that init gives
	 * screenshot and screenRecording, so those entries get labels too.
	 */
	public static HashMap<Integer, String> getControlNames() {
		HashMap<Integer, String> map = new HashMap<>();
		map.put(1029, "None");
		map.put(1026, "Show Control Center");
		map.put(1030, "Home");
		map.put(1019, "Recent");
		map.put(1022, "Back");
		map.put(1018, "Pull down notification");
		map.put(1031, "Quick setting");
		map.put(1023, "Power menu");
		map.put(1021, "Screenshot");
		map.put(1032, "Screen Recording");
		return map;
	}

	public static ArrayList<AppInfo> getItems() {
		ArrayList<AppInfo> items = new ArrayList<>();
		items.add(flashlight);
		items.add(clock);
		items.add(calculator);
		items.add(camera);
		// Screenshot and recording are added only when DisplayUtils reports capture support.
		// Otherwise the list holds just the four entries above.
		if (DisplayUtils.isScreenCaptureSupported()) {
			items.add(screenshot);
			items.add(screenRecording);
		}
		return items;
	}

	/**
	 * Uses the context saved by init, which is still null if init has not run.
	 */
	public static Drawable getIcon(int icon) {
		return ContextCompat.getDrawable(context, icon);
	}
}
