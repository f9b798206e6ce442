/*
 * Gives fragments the same lazily created progress dialog as BaseActivity, built on the host
 * activity, so the fragment must be attached when it is shown.
 */
package com.norvefen.xysj.android.ui;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

import com.norvefen.xysj.android.utils.DialogUtil;

public class BaseFragment extends Fragment {
	private ProgressDialog mDialog;

	protected void showProgressDialog() {
		showProgressDialog(null);
	}

	protected void showProgressDialog(String msg) {
		// The first call's message fixes the dialog text; later messages are ignored.
		if (mDialog == null) {
			if (msg == null) {
				mDialog = DialogUtil.createProgressDialog(getActivity());
			} else {
				mDialog = DialogUtil.createProgressDialog(getActivity(), msg);
			}
		}
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	protected void closeProgressDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
