/*
 * Checks the myself tab of the main screen before and after signing in. It covers the name and
 * platform shown, the cache size, the avatar, and the screens each entry opens. Clearing the cache
 * and logging out both go through confirmation dialogs in the tab's child fragment manager. The
 * tab reads the cached user again when the activity is paused and resumed, which the tests use
 * after each change to the cache or files.
 */
package com.norvefen.xysj.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvefen.xysj.android.AppContext;
import com.norvefen.xysj.android.AppTestCase;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.data.core.DataCore;
import com.norvefen.xysj.android.model.UserInfo;
import com.norvefen.xysj.android.utils.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The Myself tab of the main screen. */
public class MyselfTest extends AppTestCase {
	private ActivityController<MainActivity> main;
	private View root;

	@Before
	public void openTab() {
		AppContext.getInstance().initImageLoader();
		// No author_id extra is given here. Clicking myself and idling the main looper makes sure
		// the "myself" fragment exists before its view is taken.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.myself).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		root = main.get().getSupportFragmentManager().findFragmentByTag("myself").getView();
	}

	private String text(int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the positive button of the tab's dialog fragment with the given tag, then lets the
	 * result run.
	 */
	private void confirm(String tag) {
		DialogFragment d = (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("myself")
				.getChildFragmentManager().findFragmentByTag(tag);
		((AlertDialog) d.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(0);
	}

	@Test
	public void signInShowsUserThenCacheClearAndLogout() throws Exception {
		assertEquals("点此登录", text(R.id.name));
		assertEquals(View.GONE, root.findViewById(R.id.my_collect).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.btn_logout).getVisibility());

		root.findViewById(R.id.login_container).performClick();
		final LoginActivity login = next(main.get());
		login.findViewById(R.id.btn_login_qq).performClick();
		waitFor(() -> login.isFinishing());
		// The cache folder is created before two zeroed files are written into it.
		new File(AppContext.CACHE_PAGE_2).mkdirs();
		write("wenzhang", 1024);
		write("haiyou", 512);
		// Pausing and resuming makes the tab re-read the sign-in and the cache size.
		main.pause().resume();
		assertTrue(text(R.id.name).startsWith("QQ用户"));
		assertEquals("此账号通过QQ登录", text(R.id.desc));
		// 1024 + 512 = 1536 bytes, and 1536 / 1024 = 1.50, shown as "1.50K".
		assertEquals("1.50K", text(R.id.size));
		final ImageView avatar = (ImageView) root.findViewById(R.id.avatar);
		// The avatar is loaded out of band, so the test waits until a bitmap 120 pixels wide is
		// shown.
		waitFor(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 120);

		// ids and screens are parallel arrays. Each click should start the screen at the same
		// index.
		int[] ids = { R.id.about, R.id.feedback, R.id.my_collect };
		Class<?>[] screens = { AboutActivity.class, FeedBackActivity.class, MyCollectActivity.class };
		for (int i = 0; i < ids.length; i++) {
			root.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
		}

		root.findViewById(R.id.clearcache).performClick();
		// Idling lets the confirmation dialog be added before confirm() looks it up.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		confirm("dialog");
		waitFor(() -> "清除缓存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, root.findViewById(R.id.size).getVisibility());
		assertFalse(new File(AppContext.CACHE_PAGE_2).exists());

		root.findViewById(R.id.btn_logout).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		confirm("logout");
		assertEquals("点此登录", text(R.id.name));
		assertEquals(View.GONE, root.findViewById(R.id.my_collect).getVisibility());
		assertFalse(CommonUtil.isAppLogin());
	}

	private static void write(String name, int size) throws Exception {
		FileOutputStream out = new FileOutputStream(new File(AppContext.CACHE_PAGE_2, name));
		out.write(new byte[size]);
		out.close();
	}

	@Test
	public void loginTypeNamesThePlatform() {
		// names is indexed by loginType: 0 and 3 both show QQ, 1 shows WeChat and 2 shows Weibo.
		String[] names = { "QQ", "微信", "微博", "QQ" };
		for (int type = 0; type < 4; type++) {
			UserInfo user = new UserInfo();
			user.username = "u" + type;
			user.loginType = type;
			DataCore.saveUserInfo2SharedPref(user);
			main.pause().resume();
			assertEquals("此账号通过" + names[type] + "登录", text(R.id.desc));
		}
	}
}
