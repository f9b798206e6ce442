/*
 * Shows a splash advertisement, then moves on to SelAuthorActivity. onCreate requests the ad and
 * schedules autoRunnable after 12 seconds as a fallback; a successful reply shows the image and
 * schedules runnable after the ad's own number of seconds. goActivity removes both pending
 * runnables before leaving, so whichever path reaches it first wins. Tapping the image sets
 * isShow, which stops the fallback, and offers to open the ad link.
 */
package com.norvefen.xysj.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvefen.xysj.android.AppClient;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.dialog.AlertDialogFragment2;
import com.norvefen.xysj.android.lib.net.JsonObjectRequestWrapper;
import com.norvefen.xysj.android.lib.net.SimpleJSOResponse;
import com.norvefen.xysj.android.utils.CommonUtil;

import org.json.JSONObject;

public class BannerActivity extends FragmentActivity {
	String url = "http://api.example/gg.php";
	private Handler mHandler = new Handler();
	/**
	 * The 12-second fallback leaves only if the user has not tapped the ad image.
	 */
	Runnable autoRunnable = new Runnable() {

		@Override
		public void run() {
			if (!isShow) {
				goActivity();
			}
		}
	};
	/**
	 * Fires after the ad's display time and leaves regardless of isShow.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			goActivity();

		}
	};
	private ImageView mIv;
	private boolean isShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.banner);
		mIv = (ImageView) findViewById(R.id.pic);
		JsonObjectRequestWrapper request = new JsonObjectRequestWrapper(url,
				new SimapleResponse(this));
		AppClient.getInstance().addRequest(request);
		// The 12000 ms fallback also covers a reply that is slow or never arrives.
		mHandler.postDelayed(autoRunnable, 12000);
	}

	public void openBrowser(String url) {
		if (!TextUtils.isEmpty(url)) {
			if (!url.startsWith("http://") && !url.startsWith("https://"))
				url = "http://" + url;
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	static class SimapleResponse extends SimpleJSOResponse {

		public SimapleResponse(Activity activity) {
			super(activity);
		}

		@Override
		public boolean onFailResponse(Exception ex) {
			BannerActivity activity = (BannerActivity) getActivity();
			activity.goActivity();
			return true;
		}

		@Override
		public void onSuccessResponse(JSONObject response) {
			BannerActivity activity = (BannerActivity) getActivity();
			int code = response.optInt("code");
			// Only code 0 shows the ad; any other code leaves at once, just as a failed request
			// does.
			if (code == 0) {
				JSONObject dataObj = response.optJSONObject("data");
				// ggtime is a number of seconds that response turns into second*1000 ms; for
				// example, 5 gives a 5000 ms delay. A missing ggtime reads as 0.
				int second = dataObj.optInt("ggtime");
				String img = dataObj.optString("ggimg");
				String ggurl = dataObj.optString("gg");
				activity.response(img, ggurl, second);
			} else {
				activity.goActivity();
			}
		}

	}

	/**
	 * Back is ignored, so the splash ends only through the timers, the reply or the dialog.
	 */
	@Override
	public void onBackPressed() {
	}

	private void response(String pic, final String url, int second) {
		ImageLoader.getInstance().displayImage(pic, mIv);
		mIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting isShow stops autoRunnable from leaving while the dialog is up.
				isShow = true;
				AlertDialogFragment2 adDialog = AlertDialogFragment2
						.newInstance("跳转到相关页面");
				adDialog.show(getSupportFragmentManager(), "dialog");
				adDialog
						.setOnButtonClickListener(new AlertDialogFragment2.OnButtonClickListener() {

							@Override
							public void onDialogPositiveClick(
									DialogFragment dialog) {
								// The positive button opens the link but does not call goActivity;
								// the negative button leaves.
								openBrowser(url);

							}

							@Override
							public void onDialogNegativeClick(
									DialogFragment dialog) {
								goActivity();
							}
						});
			}
		});
		// The ad stays for the given number of seconds unless goActivity removes this runnable
		// first.
		mHandler.postDelayed(runnable, second * 1000);

	}

	private void goActivity() {
		mHandler.removeCallbacks(runnable);
		mHandler.removeCallbacks(autoRunnable);
		goSelAuthorActivity();
	}

	private void goSelAuthorActivity() {
		// This intent's extras are passed on unchanged to SelAuthorActivity.
		Bundle b = getIntent().getExtras();
		CommonUtil.startActivity(this, SelAuthorActivity.class, b);
		finish();
	}
}
