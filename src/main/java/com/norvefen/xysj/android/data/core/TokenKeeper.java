/*
 * Persists one token string under the key "token" in its own preference file, separate from
 * DataCore's files; clear empties that whole file.
 */
package com.norvefen.xysj.android.data.core;

import android.content.Context;
import android.content.SharedPreferences;

public class TokenKeeper {
	private static final String PREFERENCES_NAME = "com_zou_android";

	/**
	 * 保存token
	 * 
	 * @param context
	 * @param values
	 */
	public static void keepAccessToken(Context context, AccessToken values) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_APPEND).edit();
		// values must be non-null; its tokenStr is stored as given.
		editor.putString("token", values.tokenStr);
		editor.commit();
	}

	/**
	 * 清除token
	 * 
	 * @param context
	 */
	public static void clear(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_APPEND).edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * 获取token
	 * 
	 * @param context
	 * @return
	 */
	public static AccessToken readAccessToken(Context context) {
		// Always returns a new AccessToken, whose tokenStr is null when nothing was saved or after
		// clear.
		AccessToken token = new AccessToken();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		token.tokenStr = pref.getString("token", null);
		return token;
	}
}
