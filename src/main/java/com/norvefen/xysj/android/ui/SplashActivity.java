package com.norvefen.xysj.android.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.norvefen.xysj.android.AppContext;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.constants.AppConfig;
import com.norvefen.xysj.android.utils.CommonUtil;
import com.norvefen.xysj.android.utils.PreferencesUtil;

import java.io.IOException;

/**
 * The launcher. The guide shows on the first start only; later starts go straight to the banner.
 * Extras (a push's "id" and "type") are passed on to the banner either way.
 */
public class SplashActivity extends FragmentActivity {

	private static final String KEY_GUIDE_SHOWN = "start_splash";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			AppConfig.loadConfig(this);
		} catch (IOException e) {
			e.printStackTrace();
		}
		AppContext.getInstance().initImageLoader();
		// A recreated activity gets its guide fragment back from the fragment manager.
		if (savedInstanceState != null) {
			return;
		}
		Bundle extras = getIntent().getExtras();
		if (PreferencesUtil.getBoolean(this, KEY_GUIDE_SHOWN, false)) {
			CommonUtil.startActivity(this, BannerActivity.class, extras);
			finish();
			return;
		}
		PreferencesUtil.putBoolean(this, KEY_GUIDE_SHOWN, true);
		GuideFragment guide = GuideFragment.newInstance(R.drawable.guide_myself);
		// The guide's GO button hands its arguments to the banner as extras.
		if (extras != null) {
			guide.getArguments().putAll(extras);
		}
		getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, guide).commit();
	}
}
