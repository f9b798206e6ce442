package com.norvefen.xysj.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norvefen.xysj.android.AppTestCase;
import com.norvefen.xysj.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1: the start, from the launcher to the main screen's article tab; prints each screen it reaches. */
public class StartTest extends AppTestCase {

	@Test
	public void launcherReachesArticleTabFromServer() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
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
