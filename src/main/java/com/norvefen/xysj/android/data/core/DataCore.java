/*
 * Reads and writes user data in SharedPreferences through AppContext's singleton context. The user
 * profile shares the pref_user_info file with any key written by saveString, saveInt or saveLong,
 * so clearUserInfo wipes them all together. The exit mode and the session token go through
 * PreferencesUtil instead. Each writer calls commit and returns its boolean result.
 */
package com.norvefen.xysj.android.data.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvefen.xysj.android.AppContext;
import com.norvefen.xysj.android.constants.AppConfig;
import com.norvefen.xysj.android.model.UserInfo;
import com.norvefen.xysj.android.utils.PreferencesUtil;

public class DataCore {
	/**
	 * Unlike the other savers, writes to the preference file named by the caller rather than to
	 * pref_user_info.
	 */
	public static boolean putInt(String prefreName, String name, int value) {
		SharedPreferences sp = AppContext.getInstance().getSharedPreferences(prefreName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		return edit.putInt(name, value).commit();
	}

	/**
	 * 将UserInfo保存到SharedPreferences中
	 * 
	 * @param userInfo
	 * @return
	 */
	public static boolean saveUserInfo2SharedPref(UserInfo userInfo) {
		boolean isSuccess = false;
		// A null userInfo writes nothing and returns false.
		if (null != userInfo) {
			SharedPreferences sp = AppContext.getInstance().getSharedPreferences(
					AppConfig.PREF_NAME_USER_INFO, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("user_name", userInfo.username);
			edit.putString("user_id", userInfo.uid);
			edit.putInt("sex", userInfo.sex);
			edit.putInt("login_type", userInfo.loginType);
			edit.putString("avatar", userInfo.avatar);
			edit.putLong("birthday", userInfo.birthday);
			isSuccess = edit.commit();
		}
		return isSuccess;
	}
	
	/**
	 * Keys share pref_user_info with the profile fields, so a name such as "sex" or "avatar"
	 * overwrites that field, and clearUserInfo removes these values too.
	 */
	public static boolean saveString(String name, String value) {
		SharedPreferences sp = AppContext.getInstance().getSharedPreferences(
				AppConfig.PREF_NAME_USER_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(name, value);
		return edit.commit();
	}
	
	public static boolean saveInt(String name, int value) {
		SharedPreferences sp = AppContext.getInstance().getSharedPreferences(
				AppConfig.PREF_NAME_USER_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(name, value);
		return edit.commit();
	}
	
	public static boolean saveLong(String name, long value) {
		SharedPreferences sp = AppContext.getInstance().getSharedPreferences(
				AppConfig.PREF_NAME_USER_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putLong(name, value);
		return edit.commit();
	}
	
	/**
	 * 清空UserInfo，在注销时调用
	 * 
	 * @return
	 */
	public static boolean clearUserInfo() {
		// Clears the session token before the profile file, but only the profile commit's result
		// is returned; the outcome of the token write is not reported.
		PreferencesUtil.putString(AppContext.getInstance(), "session_token", null);
		SharedPreferences sp = AppContext.getInstance().getSharedPreferences(
				AppConfig.PREF_NAME_USER_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.clear();
		return edit.commit();
	}

	/**
	 * 取UserInfo
	 * 
	 * @return
	 */
	public static UserInfo getUserInfoFromSharedPref() {
		UserInfo userInfo = null;
		SharedPreferences sp = AppContext.getInstance().getSharedPreferences(
				AppConfig.PREF_NAME_USER_INFO, Context.MODE_PRIVATE);
		// A stored "user_name" marks a saved profile, and without it the method returns null.
		// Other missing keys fall back to "", 0 or 0L.
		if (sp.contains("user_name")) {
			userInfo = new UserInfo();
			userInfo.username = sp.getString("user_name", "");
			userInfo.uid = sp.getString("user_id", "");
			userInfo.sex = sp.getInt("sex", 0);
			userInfo.loginType = sp.getInt("login_type", 0);
			userInfo.avatar = sp.getString("avatar", "");
			userInfo.birthday = sp.getLong("birthday", 0);
		}
		return userInfo;
	}
	
	public static void saveExitAppType(Context context, int exitType) {
		PreferencesUtil.putInt(context, "exit_app_mode", exitType);
	}
	
	/**
	 * Returns 0 when no exit mode was ever saved.
	 */
	public static int getExitAppType(Context context) {
		return PreferencesUtil.getInt(context, "exit_app_mode", 0);
	}
}
