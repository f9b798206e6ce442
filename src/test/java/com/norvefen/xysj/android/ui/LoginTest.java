/*
 * Covers signing in through each platform's button and what each one stores. signIn() covers QQ.
 * WeChat and Weibo need their packages registered in Robolectric's package manager, or the buttons
 * only show an "install" toast. WeChat hands back through WXEntryActivity and a saved token before
 * the login screen goes on. A failed sign-in is forced by pointing the HTTP proxy at a port where
 * nothing answers. The stored loginType is 3 for QQ, 1 for WeChat and 2 for Weibo.
 */
package com.norvefen.xysj.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.norvefen.xysj.android.AppContext;
import com.norvefen.xysj.android.AppTestCase;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.data.core.DataCore;
import com.norvefen.xysj.android.model.UserInfo;
import com.norvefen.xysj.android.share.AccessTokenKeeper;
import com.norvefen.xysj.android.utils.CommonUtil;
import com.norvefen.xysj.android.utils.PreferencesUtil;
import com.norvefen.xysj.android.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Sign in with QQ, WeChat and Weibo through hy_login.php, and a failed sign-in. */
public class LoginTest extends AppTestCase {
	@org.junit.Before
	public void start() {
		AppContext.getInstance().initImageLoader();
	}

	/**
	 * Registers a bare PackageInfo with the given name, which is enough for the app to treat that
	 * package as installed.
	 */
	static void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(AppContext.getInstance().getPackageManager()).installPackage(info);
	}

	@Test
	public void qqSignInStoresSessionAndUser() {
		signIn();
		UserInfo user = DataCore.getUserInfoFromSharedPref();
		assertTrue(user.username.startsWith("QQ用户"));
		assertTrue(user.avatar.startsWith("http://app.example/"));
		assertEquals(3, user.loginType);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weixinSignInGoesOnWithSavedToken() {
		install("com.tencent.mm");
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		final LoginActivity login = c.get();
		login.findViewById(R.id.btn_login_weixin).performClick();
		// The login screen is paused while the WeChat entry screen runs, like a real hand-off. The
		// entry saves wx_token and finishes at once.
		c.pause();
		WXEntryActivity entry = next(login);
		assertTrue(entry.isFinishing());
		assertFalse(PreferencesUtil.getString(login, "wx_token").isEmpty());
		// Resuming the login screen is what sends it on with the saved token to finish the
		// sign-in.
		c.resume();
		waitFor(() -> login.isFinishing());
		UserInfo user = DataCore.getUserInfoFromSharedPref();
		assertEquals(1, user.loginType);
		assertEquals("微信用户", user.username);
	}

	@Test
	public void weiboSignInKeepsTokenAndName() {
		install("com.sina.weibo");
		for (int i = 0; i < 2; i++) { // the second time the kept token is used at once
			final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			login.findViewById(R.id.btn_login_weibo).performClick();
			waitFor(() -> login.isFinishing());
		}
		UserInfo user = DataCore.getUserInfoFromSharedPref();
		assertEquals(2, user.loginType);
		assertTrue(user.username.startsWith("微博用户"));
		assertEquals(user.username, AccessTokenKeeper.readUserName(AppContext.getInstance()));
		assertTrue(AccessTokenKeeper.readAccessToken(AppContext.getInstance()).isSessionValid());
		assertTrue(CommonUtil.isAppLogin());
	}

	@Test
	public void failedSignInSaysWhyAndStoresNothing() {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_login_weixin).performClick();
		assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.btn_login_weibo).performClick();
		assertEquals("请安装微博", ShadowToast.getTextOfLatestToast());
		String port = System.getProperty("http.proxyPort");
		// Proxy port 1 makes the QQ request fail, and the old port is restored in finally so later
		// tests reach the server again.
		System.setProperty("http.proxyPort", "1");
		try {
			login.findViewById(R.id.btn_login_qq).performClick();
			waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertFalse(login.isFinishing());
		assertFalse(CommonUtil.isAppLogin());
		// After the failure, nothing is cached and the app does not count as signed in.
		assertNull(DataCore.getUserInfoFromSharedPref());
	}
}
