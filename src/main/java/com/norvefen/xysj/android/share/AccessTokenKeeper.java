package com.norvefen.xysj.android.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo token and the Weibo user name in their own preferences file.
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "weibo_token";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		getPref(context).edit().putString("uid", token.getUid())
				.putString("access_token", token.getToken())
				.putLong("expires_time", token.getExpiresTime()).commit();
	}

	/**
	 * Never null; with nothing stored the token is empty and not valid.
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = getPref(context);
		return new Oauth2AccessToken(pref.getString("uid", ""),
				pref.getString("access_token", ""), pref.getLong("expires_time", 0));
	}

	public static void saveUserName(Context context, String name) {
		getPref(context).edit().putString("user_name", name).commit();
	}

	public static String readUserName(Context context) {
		return getPref(context).getString("user_name", "");
	}

	private static SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
