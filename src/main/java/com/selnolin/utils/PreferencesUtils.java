/*
 * Reads and writes typed values by key in one private preferences file, which each call fetches
 * through sp; every write goes through apply.
 */
package com.selnolin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings in one SharedPreferences file. Without a default, strings read as null,
 * booleans as false and ints as 0.
 */
public class PreferencesUtils {

	private static SharedPreferences sp(Context context) {
		// Every method opens the same file name, so all callers in the app share one set of
		// values; MODE_PRIVATE keeps the file to this app.
		return context.getSharedPreferences("muzhi_user", Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key) {
		return getString(context, key, null);
	}

	public static String getString(Context context, String key, String def) {
		return sp(context).getString(key, def);
	}

	public static void putString(Context context, String key, String value) {
		// apply changes the in-memory value at once, so a following get sees the new value, while
		// the disk write happens in the background.
		sp(context).edit().putString(key, value).apply();
	}

	public static boolean getBoolean(Context context, String key) {
		return getBoolean(context, key, false);
	}

	public static boolean getBoolean(Context context, String key, boolean def) {
		return sp(context).getBoolean(key, def);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).apply();
	}

	public static int getInt(Context context, String key) {
		// There is no overload that takes a default, so a missing key reads as 0.
		return sp(context).getInt(key, 0);
	}

	public static void putInt(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).apply();
	}
}
