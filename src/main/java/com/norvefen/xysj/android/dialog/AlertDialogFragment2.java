/*
 * Builds a confirm dialog from the message held in the fragment's arguments and forwards each
 * button to an optional listener, passing the fragment itself.
 */
package com.norvefen.xysj.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A confirm dialog with a message, "确定" and "取消". The listener may be set before or after
 * show(); it is not kept across re-creation.
 */
public class AlertDialogFragment2 extends DialogFragment {

	public interface OnButtonClickListener {
		public void onDialogPositiveClick(DialogFragment dialog);

		public void onDialogNegativeClick(DialogFragment dialog);
	}

	private OnButtonClickListener mListener;

	/**
	 * The message is kept in the arguments rather than a field, so it is still there when the
	 * fragment's dialog is rebuilt after re-creation.
	 */
	public static AlertDialogFragment2 newInstance(String message) {
		AlertDialogFragment2 fragment = new AlertDialogFragment2();
		Bundle args = new Bundle();
		args.putString("message", message);
		fragment.setArguments(args);
		return fragment;
	}

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage(getArguments().getString("message"))
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Without a listener, a tap only dismisses the dialog, as AlertDialog
						// buttons do by default.
						if (mListener != null) {
							mListener.onDialogPositiveClick(AlertDialogFragment2.this);
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mListener != null) {
							mListener.onDialogNegativeClick(AlertDialogFragment2.this);
						}
					}
				}).create();
	}
}
