/*
 * Wraps SharedPreferences for reading and writing single values, and for listing, removing and
 * clearing keys. Every call opens its file in private mode through getPref. Each write uses
 * commit, which writes synchronously, so the value is on disk when the method returns.
 */
package com.branetec.lgvrtv.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The *Pref* methods use the app's one default file; the others take the file name.
 */
public class SharePreferenceTool {
	/**
	 * The file behind the Pref methods; renaming it leaves values saved under the old name unread.
	 */
	private static final String DEFAULT_FILE_NAME = "lgplayertv_config";

	private static SharedPreferences getPref(Context context) {
		return getPref(context, DEFAULT_FILE_NAME);
	}

	private static SharedPreferences getPref(Context context, String fileName) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	/** Values are strings (the callers keep JSON text). */
	public static void setParam(Context context, String fileName, String key, Object value) {
		// value must be a String or null; any other type fails the cast with ClassCastException.
		getPref(context, fileName).edit().putString(key, (String) value).commit();
	}

	public static Object getParam(Context context, String fileName, String key, Object defaultValue) {
		// Returns the stored string, or defaultValue when the key is absent; defaultValue needs a
		// String or null for the same cast.
		return getPref(context, fileName).getString(key, (String) defaultValue);
	}

	public static Map<String, ?> getAll(Context context, String fileName) {
		return getPref(context, fileName).getAll();
	}

	public static boolean removePrefKey(Context context, String fileName, String key) {
		// Returns commit's result, true once the change reached storage.
		return getPref(context, fileName).edit().remove(key).commit();
	}

	public static void clearPref(Context context, String fileName) {
		getPref(context, fileName).edit().clear().commit();
	}

	public static boolean hasKey(Context context, String fileName, String key) {
		// Unlike the getters, this tells a stored value that equals the default apart from an
		// absent key.
		return getPref(context, fileName).contains(key);
	}

	public static void setPrefBoolean(Context context, String key, boolean value) {
		getPref(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getPrefBoolean(Context context, String key, boolean defaultValue) {
		return getPref(context).getBoolean(key, defaultValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		getPref(context).edit().putString(key, value).commit();
	}

	public static String getPrefString(Context context, String key, String defaultValue) {
		return getPref(context).getString(key, defaultValue);
	}

	public static void setPrefInt(Context context, String key, int value) {
		getPref(context).edit().putInt(key, value).commit();
	}

	public static int getPrefInt(Context context, String key, int defaultValue) {
		// A key stored with another type makes SharedPreferences throw ClassCastException instead
		// of returning the default.
		return getPref(context).getInt(key, defaultValue);
	}

	public static float getPrefFloat(Context context, String key, float defaultValue) {
		return getPref(context).getFloat(key, defaultValue);
	}
}
