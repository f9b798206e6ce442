package com.norvefen.xysj.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norvefen.xysj.android.AppContext;
import com.norvefen.xysj.android.AppTestCase;
import com.norvefen.xysj.android.R;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start, from the launcher to the main screen's article tab; prints each screen it reaches. */
public class StartTest extends AppTestCase {

	@Test
	public void launcherReachesArticleTabFromServer() {
		ActivityController<SplashActivity> start = Robolectric.buildActivity(SplashActivity.class).setup();
		start.recreate(); // the system makes the guide again
		SplashActivity splash = start.get();
		show(splash);
		splash.findViewById(R.id.go).performClick();
		final BannerActivity banner = next(splash);
		waitFor(() -> banner.findViewById(R.id.pic).hasOnClickListeners());
		show(banner);
		idleFor(3000);
		final SelAuthorActivity sel = next(banner);
		waitFor(() -> ((TextView) sel.findViewById(R.id.lt_txt)).length() > 0);
		show(sel);
		swipe(sel.findViewById(R.id.centerpic), 300, 100);
		final MainActivity main = next(sel);
		assertEquals(SelAuthorActivity.OID_LT, main.getIntent().getIntExtra("author_id", 0));
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("文/"));
		show(main);
		assertTrue(texts(main.getWindow().getDecorView()).contains("文/"));

		// Later starts skip the guide.
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(BannerActivity.class.getName(),
				org.robolectric.Shadows.shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void adTapAsksBeforeTheBrowser() {
		AppContext.getInstance().initImageLoader();
		final BannerActivity banner = Robolectric.buildActivity(BannerActivity.class).setup().get();
		waitFor(() -> banner.findViewById(R.id.pic).hasOnClickListeners());
		assertEquals(Intent.ACTION_VIEW, tapAd(banner, DialogInterface.BUTTON_POSITIVE).getAction());
		assertEquals("http://app.example/index.php",
				shadowOf(banner).getNextStartedActivity().getDataString());
		assertFalse(banner.isFinishing());
		tapAd(banner, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(banner.isFinishing());
		assertEquals(SelAuthorActivity.class.getName(),
				shadowOf(banner).getNextStartedActivity().getComponent().getClassName());
	}

	private static Intent tapAd(BannerActivity banner, int button) {
		banner.findViewById(R.id.pic).performClick();
		idleFor(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("跳转到相关页面", shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		idleFor(0);
		return shadowOf(banner).peekNextStartedActivity();
	}

	@Test
	public void bannerGoesOnWithoutAnAnswer() throws IOException {
		// The proxy port first names a socket that never answers, then a closed one.
		ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		String port = System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
		try {
			BannerActivity banner = Robolectric.buildActivity(BannerActivity.class).setup().get();
			idleFor(11900);
			assertFalse(banner.isFinishing());
			idleFor(100);
			assertTrue(banner.isFinishing());
			silent.close();
			final BannerActivity failed = Robolectric.buildActivity(BannerActivity.class).setup().get();
			waitFor(() -> failed.isFinishing());
			assertEquals(SelAuthorActivity.class.getName(),
					shadowOf(failed).getNextStartedActivity().getComponent().getClassName());
		} finally {
			silent.close();
			System.setProperty("http.proxyPort", port);
		}
	}

	static void swipe(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 50, 0));
	}

	static void show(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName() + "\n" + texts(a.getWindow().getDecorView()));
	}
}
