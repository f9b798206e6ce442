/*
 * Every accessor goes through getPrefs, so all keys share one private file and the same key name
 * means the same value everywhere in the app. Each put opens its own editor and commits
 * synchronously, returning commit()'s result, so a value can be read back right after writing.
 */
package com.norvefen.xysj.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvefen.xysj.android.constants.AppConfig;

/**
 * App-wide settings ("session_token", "author_id", like flags, ...) in the PREF_NAME_GENERAL file.
 * Writes use commit(); putString with a null value removes the key.
 */
public class PreferencesUtil {

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(AppConfig.PREF_NAME_GENERAL, Context.MODE_PRIVATE);
	}

	/** Returns null when the key is absent. */
	public static String getString(Context context, String key) {
		return getPrefs(context).getString(key, null);
	}

	public static boolean putString(Context context, String key, String value) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		// Removing instead of storing null keeps getString's contract that an absent key reads as
		// null; LoginActivity clears "wx_token" this way.
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		return editor.commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return getPrefs(context).getInt(key, defValue);
	}

	public static boolean putInt(Context context, String key, int value) {
		return getPrefs(context).edit().putInt(key, value).commit();
	}

	/**
	 * An absent key reads as false.
	 */
	public static boolean getBoolean(Context context, String key) {
		return getBoolean(context, key, false);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPrefs(context).getBoolean(key, defValue);
	}

	public static boolean putBoolean(Context context, String key, boolean value) {
		return getPrefs(context).edit().putBoolean(key, value).commit();
	}
}
