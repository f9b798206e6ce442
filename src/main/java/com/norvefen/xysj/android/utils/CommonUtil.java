package com.norvefen.xysj.android.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.norvefen.xysj.android.AppContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class CommonUtil {

	/**
	 * Signed in means a session token from hy_login.php is stored (logout clears it).
	 */
	public static boolean isAppLogin() {
		return !TextUtils.isEmpty(PreferencesUtil.getString(AppContext.getInstance(), "session_token"));
	}

	public static void startActivity(Context context, Class<?> cls) {
		startActivity(context, cls, null);
	}

	/**
	 * Starts cls with the bundle as extras (null for none); outside an activity it needs a new task.
	 */
	public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void startActivityForResult(Activity activity, Class<?> cls, Bundle bundle,
			int requestCode) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	public static String convertReqParamToGetMethodUrl(String url, String key, String value) {
		StringBuilder sb = new StringBuilder(url);
		appendParam(sb, key, value);
		return sb.toString();
	}

	/**
	 * Appends the params as a UTF-8 encoded query to url ("?" or "&" as needed). Null values are
	 * left out.
	 */
	public static String convertReqParamToGetMethodUrl(String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(url);
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				appendParam(sb, entry.getKey(), entry.getValue());
			}
		}
		return sb.toString();
	}

	private static void appendParam(StringBuilder sb, String key, String value) {
		if (value == null) {
			return;
		}
		int q = sb.indexOf("?");
		if (q < 0) {
			sb.append('?');
		} else if (q != sb.length() - 1 && sb.charAt(sb.length() - 1) != '&') {
			sb.append('&');
		}
		try {
			sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * File path of a picture Uri: a file Uri gives its path, a content Uri the MediaStore DATA
	 * column; null when it cannot be found.
	 */
	public static String query(Context context, Uri uri) {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
