/*
 * Typed getters and setters over the default preferences of the context's package, with the
 * preferences looked up again on every call. A getter returns the given default when the key is
 * absent. clearPreference works on whichever preferences object it is passed, not on the default
 * one.
 */
package com.selrelio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default SharedPreferences. Each setter commits at once.
 */
public class PreferenceUtils {

	public static String getPrefString(Context context, String key, String defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		// commit() writes to storage before returning, on the caller's thread, and its success
		// flag is not passed back.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	public static int getPrefInt(Context context, String key, int defaultValue) {
		// A key stored with another type, such as a String under "uid", makes getInt throw
		// ClassCastException instead of returning the default.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
	}

	public static void setPrefInt(Context context, String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
	}

	public static boolean getPrefBoolean(Context context, String key, boolean defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
	}

	public static void setPrefBoolean(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * Removes every key of the given preferences.
	 */
	public static void clearPreference(Context context, SharedPreferences p) {
		p.edit().clear().commit();
	}
}
