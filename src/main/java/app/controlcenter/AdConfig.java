package app.controlcenter;

import android.graphics.Color;

import java.util.LinkedHashMap;

public class AdConfig {
	/**
	 * One shared instance, built when the class is first loaded.
	 */
	public static LinkedHashMap<String, String> languageNames = new LanguageNames();
	public static String bannerAdUnitId = "ca-app-pub-0000000000000000/0000000000";
    public static String interstitialAdUnitId = "ca-app-pub-0000000000000000/0000000000";
    public static String nativeAdUnitId = "ca-app-pub-0000000000000000/0000000000";
	
	public static interface Colors {
		/**
		 * Parsed once, when the interface is first initialized.
		 */
		int gray = Color.parseColor("#aaaaaa");
		/**
		 * Default colour of the floating bar (pref "color"), read by the settings screen and the service.
		 */
		int DEFAULT = gray;
		int defaultColor = DEFAULT;
	}
}
