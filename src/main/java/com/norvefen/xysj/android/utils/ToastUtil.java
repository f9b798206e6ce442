package com.norvefen.xysj.android.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * Shows a short toast; an empty or null text shows nothing.
	 */
	public static void showText(Context context, String text) {
		if (context == null || TextUtils.isEmpty(text)) {
			return;
		}
		Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}
}
