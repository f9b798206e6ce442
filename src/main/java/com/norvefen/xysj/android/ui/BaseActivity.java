/*
 * Gives each subclass screen a custom title bar in the Sherlock action bar and a lazily created
 * progress dialog. onCreate inflates common_titlebar into the action bar with the stock logo, home
 * and title hidden, and exposes leftAction and rightAction to subclasses. setTitle writes into the
 * bar's centre text instead of the stock title. The left button calls clickback, which finishes
 * the screen unless a subclass overrides it.
 */
package com.norvefen.xysj.android.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.utils.DialogUtil;

public class BaseActivity extends SherlockFragmentActivity {
	protected ImageButton leftAction;
	protected Button rightAction;
	private TextView centerTxt;
	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitlebar();

	}

	@Override
	public void setTitle(CharSequence title) {
		centerTxt.setText(title);
	}

	private void setCustomTitlebar() {
		View titlebar = LayoutInflater.from(this).inflate(
				R.layout.common_titlebar, null);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(titlebar);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.common_titalbar_bg));

		leftAction = (ImageButton) titlebar.findViewById(R.id.left_action);
		rightAction = (Button) titlebar.findViewById(R.id.right_action);
		centerTxt = (TextView) titlebar.findViewById(R.id.center_txt);
		leftAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickback();

			}
		});

	}

	protected void clickback() {
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// finish is called explicitly after the default back handling.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public boolean isBackActivity() {
		return false;
	}

	protected void showProgressDialog() {
		showProgressDialog(null);
	}

	protected void showProgressDialog(String msg) {
		// The dialog is created only once; a message passed on later calls is ignored because the
		// existing dialog is reused.
		if (mDialog == null) {
			if (msg == null) {
				mDialog = DialogUtil.createProgressDialog(this);
			} else {
				mDialog = DialogUtil.createProgressDialog(this, msg);
			}
		}
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	protected void closeProgressDialog() {
		// Does nothing when no dialog exists or it is not showing.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
