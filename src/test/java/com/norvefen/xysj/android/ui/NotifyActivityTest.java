package com.norvefen.xysj.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.norvefen.xysj.android.AppContext;
import com.norvefen.xysj.android.AppTestCase;
import com.norvefen.xysj.android.R;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A JPush notification opens the detail, through the start when the app is not running. */
public class NotifyActivityTest extends AppTestCase {

	@Test
	public void pushReachesDetailThroughTheStart() {
		NotifyActivity notify = notify("{\"type\":2,\"id\":\"112\"}");
		assertTrue(notify.isFinishing());
		SplashActivity splash = next(notify);
		splash.findViewById(R.id.go).performClick();
		final BannerActivity banner = next(splash);
		waitFor(() -> banner.findViewById(R.id.pic).hasOnClickListeners());
		idleFor(3000);
		final SelAuthorActivity sel = next(banner);
		waitFor(() -> ((TextView) sel.findViewById(R.id.lt_txt)).length() > 0);
		StartTest.swipe(sel.findViewById(R.id.centerpic), 100, 300);
		MainActivity main = next(sel);
		assertEquals(SelAuthorActivity.OID_DDZ, main.getIntent().getIntExtra("author_id", 0));
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("112", detail.getStringExtra("id"));
	}

	@Test
	public void runningAppOpensDetailDirectly() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = task.baseActivity = new ComponentName(AppContext.getInstance(), MainActivity.class);
		task.numActivities = 2;
		shadowOf((ActivityManager) AppContext.getInstance().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		Intent haiyou = shadowOf(notify("{\"type\":3,\"id\":\"201\"}")).getNextStartedActivity();
		assertEquals(HaiyouDetailActivity.class.getName(), haiyou.getComponent().getClassName());
		assertEquals("201", haiyou.getStringExtra("id"));
		assertEquals(ArticleDetailActivity.class.getName(), shadowOf(notify("{\"type\":2,\"id\":\"101\"}"))
				.getNextStartedActivity().getComponent().getClassName());
		// An unknown type opens nothing; no id only closes.
		for (String extra : new String[] {"{\"type\":5,\"id\":\"101\"}", "{\"type\":2}"}) {
			NotifyActivity n = notify(extra);
			assertTrue(n.isFinishing());
			assertNull(shadowOf(n).getNextStartedActivity());
		}
	}

	/** Sends the broadcast of an opened notification, as the push service does, and starts what it started. */
	private static NotifyActivity notify(String extra) {
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.addCategory(AppContext.getInstance().getPackageName())
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "t").putExtra(JPushInterface.EXTRA_EXTRA, extra);
		AppContext.getInstance().sendBroadcast(opened);
		idleFor(0);
		Intent started = shadowOf(AppContext.getInstance()).getNextStartedActivity();
		assertEquals(NotifyActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(NotifyActivity.class, started).setup().get();
	}
}
