/*
 * Maps locale codes to the names shown for choosing a language. Because it is a LinkedHashMap,
 * iteration follows insertion order: the "Auto" entry comes first, then the codes in alphabetical
 * order.
 */
package app.controlcenter;

import java.util.LinkedHashMap;

final class LanguageNames extends LinkedHashMap<String, String> {

	LanguageNames() {
		// Inserted first so that it comes before every language when the map is iterated.
		put("", "Auto");
		put("ar", "العربية");
		put("bg", "Български");
		put("cs", "Čeština");
		put("da", "Dansk");
		put("de", "Deutsch");
		put("el", "Ελληνικά");
		put("en", "English");
		put("es", "Español (España)");
		put("fr", "Français");
		put("hi", "हिन्दी");
		put("hr", "Hrvatski");
		put("hu", "Magyar");
		put("it", "Italiano");
		put("iw", "עברית");
		put("ja", "日本語");
		put("ko", "한국어");
		put("ms", "Bahasa Melayu");
		put("nl", "Nederlands");
		put("pl", "Polski");
		put("pt", "Português");
		put("pt-rBr", "Português (Brasil)");
		put("ro", "Română");
		put("ru", "Pусский");
		put("sk", "Slovenský");
		put("sl", "Slovenski");
		put("sr", "Српски");
		put("th", "ไทย");
		put("tr", "Türkçe");
		put("uk", "Українська");
		put("vi", "Tiếng Việt");
		put("zh", "中文 (简体)");
		put("zh-rTW", "中文 (繁體)");
	}

}
