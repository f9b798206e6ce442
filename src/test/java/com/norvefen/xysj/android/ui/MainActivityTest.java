/*
 * Drives the main screen through Robolectric and checks which title-bar views and tab fragments
 * show for each tab. It also checks that the author buttons move both pagers, that back pressed
 * twice within 1.5 seconds exits, and that re-creation keeps the chosen tab. Exit is caught with a
 * SecurityManager that turns System.exit into an exception, so the test can check the status
 * without the JVM stopping. Pager and fragment fields are read directly from BasicFragment.
 */
package com.norvefen.xysj.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.norvefen.xysj.android.AppContext;
import com.norvefen.xysj.android.AppTestCase;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.utils.PreferencesUtil;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The main screen's tabs, title bar, author buttons, back-to-exit and re-creation. */
public class MainActivityTest extends AppTestCase {

	/**
	 * The author_id extra chooses the starting author. Tests pass 1 or 2.
	 */
	private static ActivityController<MainActivity> start(int author) {
		AppContext.getInstance().initImageLoader();
		return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("author_id", author)).setup();
	}

	@Test
	public void tabsTitleBarAndAuthorButtons() {
		final MainActivity main = start(1).get();
		main.findViewById(R.id.myself).performClick();
		idleFor(0);
		assertTrue(main.getFragment("article").isHidden());
		assertFalse(main.getFragment("myself").isHidden());
		// Each letter is one view's visibility, in the order given. "VGGG" means only tv_center is
		// visible on the myself tab.
		assertEquals("VGGG", visibility(main, R.id.tv_center, R.id.title_icon, R.id.author1, R.id.author2));
		assertEquals("II", visibility(main, R.id.tab_line1, R.id.tab_line2));

		main.findViewById(R.id.haiyou).performClick();
		idleFor(0);
		assertTrue(main.getFragment("myself").isHidden());
		assertFalse(main.getFragment("haiyou").isHidden());
		assertEquals("GVVV", visibility(main, R.id.tv_center, R.id.title_icon, R.id.author1, R.id.author2));
		assertEquals("IV", visibility(main, R.id.tab_line1, R.id.tab_line2));

		// Both pagers show LT (item 1); the author 2 button turns them to DDZ (item 0).
		final BasicFragment<?> article = (BasicFragment<?>) main.getFragment("article");
		final BasicFragment<?> haiyou = (BasicFragment<?>) main.getFragment("haiyou");
		waitFor(() -> article.mViewpager.getAdapter() != null && haiyou.mViewpager.getAdapter() != null);
		assertEquals(2, article.mViewpager.getCurrentItem() + haiyou.mViewpager.getCurrentItem());
		main.findViewById(R.id.author2).performClick();
		assertTrue(main.findViewById(R.id.author2).isSelected());
		assertFalse(main.findViewById(R.id.author1).isSelected());
		// Choosing author 2 updates the static field and the saved "author_id" preference at once.
		assertEquals(2, MainActivity.mAuthorId);
		assertEquals(2, PreferencesUtil.getInt(main, "author_id", 0));
		assertEquals(0, article.mViewpager.getCurrentItem() + haiyou.mViewpager.getCurrentItem());
	}

	/**
	 * Encodes visibilities as one string so that one assertion covers a group of views.
	 */
	private static String visibility(MainActivity main, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids) {
			int v = main.findViewById(id).getVisibility();
			b.append(v == View.VISIBLE ? 'V' : v == View.INVISIBLE ? 'I' : 'G');
		}
		return b.toString();
	}

	@Test
	public void backTwiceWithinOneAndAHalfSecondsExits() throws InterruptedException {
		MainActivity main = start(2).get();
		SecurityManager old = System.getSecurityManager();
		// checkPermission allows everything, so the test can still put the old manager back.
		// checkExit throws with the status, which turns System.exit(0) into an exception the test
		// can catch.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			back(main);
			assertEquals("退出程序", ShadowToast.getTextOfLatestToast());
			Thread.sleep(1600); // the app reads the wall clock
			// More than 1.5 seconds passed since the first back, so this press counts as a first
			// press again and shows a second toast instead of exiting.
			back(main);
			assertEquals(2, ShadowToast.shownToastCount());
			assertFalse(main.isFinishing());
			try {
				// This press falls inside the window, so the app finishes and then calls exit. The
				// exception carries status 0.
				back(main);
				fail("no exit");
			} catch (SecurityException e) {
				assertEquals("exit 0", e.getMessage());
			}
			assertTrue(main.isFinishing());
		} finally {
			System.setSecurityManager(old);
		}
	}

	private static void back(MainActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void recreatedMainScreenKeepsItsTab() {
		ActivityController<MainActivity> c = start(1);
		c.get().findViewById(R.id.haiyou).performClick();
		idleFor(0);
		final BasicFragment<?> article = (BasicFragment<?>) c.get().getFragment("article");
		final BasicFragment<?> haiyou = (BasicFragment<?>) c.get().getFragment("haiyou");
		// Both tabs have their answers before the screen goes away.
		waitFor(() -> !article.layout.isShowing() && !haiyou.layout.isShowing());
		// Re-creation and a new intent both reach SinaWeiboHelper.onNewIntent before any Weibo share.
		c.recreate();
		c.newIntent(new Intent());
		MainActivity main = c.get();
		// Position 2 is the haiyou tab, which the re-created activity restores along with its
		// fragments' hidden state.
		assertEquals(2, main.getCurrentPosition());
		assertFalse(main.getFragment("haiyou").isHidden());
		assertTrue(main.getFragment("article").isHidden());
		assertTrue(main.findViewById(R.id.haiyou).isSelected());
	}
}
