package com.norvefen.xysj.android.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtil {

	public static ProgressDialog createProgressDialog(Context context) {
		return createProgressDialog(context, "加载中...");
	}

	/**
	 * An indeterminate, not yet shown progress dialog that a touch outside does not close.
	 */
	public static ProgressDialog createProgressDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setMessage(msg);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
