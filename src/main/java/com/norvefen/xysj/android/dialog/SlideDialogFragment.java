/*
 * Base for dialogs that pin a subclass-supplied view to the bottom of the screen at full screen
 * width. onCreateDialog delegates to createDialog, which asks getContentView for the view and
 * builds the inner dialog with the shared style. It then adjusts the dialog's window attributes
 * and makes it cancelable by back press or by a touch outside.
 */
package com.norvefen.xysj.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.norvefen.xysj.android.AppContext;
import com.norvefen.xysj.android.R;

public abstract class SlideDialogFragment extends DialogFragment {

	public abstract View getContentView(Bundle savedInstanceState);

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return createDialog(savedInstanceState);
	}

	public Dialog createDialog(Bundle savedInstanceState) {
		// Runs before the dialog exists, so subclasses must build their view from fields already
		// set in onCreate.
		View contentView = getContentView(savedInstanceState);
		CustomDialog dialog = new CustomDialog(getActivity(),
				R.style.CommonDialogStyle);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.x = 0;
		params.y = -AppContext.getInstance().getScreenHeight();// 设置Dialog距离底部的距离
		params.gravity = Gravity.BOTTOM;
		// A minimum width equal to the screen width keeps the sheet from shrinking to its content.
		contentView.setMinimumWidth(AppContext.getInstance().getScreenWidth());
		// 将属性设置给窗体
		dialog.onWindowAttributesChanged(params);
		dialog.setCanceledOnTouchOutside(true); // 外部点击取消
		dialog.setCancelable(true);
		dialog.setContentView(contentView);
		return dialog;
	}

	class CustomDialog extends Dialog {

		protected CustomDialog(Context context, boolean cancelable,
				DialogInterface.OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
		}

		protected CustomDialog(Context context) {
			this(context, 0);
		}

		protected CustomDialog(Context context, int theme) {
			super(context, theme);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The keyboard starts hidden and, when shown, resizes the window instead of covering
			// it.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
							| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
	}
}
