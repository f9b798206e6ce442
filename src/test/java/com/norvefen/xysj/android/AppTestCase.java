package com.norvefen.xysj.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ApiServer;

/**
 * Base of the app's tests: the stand-in API server runs in this process on the port that the JVM's http.proxyPort
 * names (or, with -Dapi.port=N, an ApiServer already started on N is used), and the app's own RequestQueue is
 * dropped after each test so that the next one delivers on its own main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	private static ApiServer server;

	@Before
	public void useServer() throws java.io.IOException {
		String external = System.getProperty("api.port");
		if (external != null) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", external);
		} else if (server == null) {
			server = ApiServer.start(Integer.getInteger("http.proxyPort", 0));
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
	}

	/** What lives for the whole process (queue, image loader, share helpers) is dropped, as a new process would start. */
	@After
	public void dropQueue() throws Exception {
		if (AppClient.mClient != null) {
			AppClient.mClient.stopRequestQueue();
			AppClient.mClient = null;
		}
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		com.norvefen.xysj.android.share.SinaWeiboHelper.getInstance().clear();
		java.lang.reflect.Field wx = com.norvefen.xysj.android.share.WeiXinHelper.class.getDeclaredField("mInstance");
		wx.setAccessible(true);
		wx.set(null, null);
	}

	/** The in-process server (null when -Dapi.port names an outside one). */
	protected static ApiServer server() {
		return server;
	}

	/** Runs the main looper until the condition holds (network answers come from other threads). */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 60000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Advances the main looper's clock, running what was posted for that time. */
	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Starts the activity that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <A extends Activity> A next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			intent = shadowOf(from.getApplication()).getNextStartedActivity();
		}
		if (intent == null) {
			throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
		}
		try {
			Class<A> cls = (Class<A>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Signs in through the app's own sign-in screen (QQ), as a user would. */
	protected static void signIn() {
		final com.norvefen.xysj.android.ui.LoginActivity login =
				Robolectric.buildActivity(com.norvefen.xysj.android.ui.LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_login_qq).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		if (!com.norvefen.xysj.android.utils.CommonUtil.isAppLogin()) {
			throw new AssertionError("sign-in failed");
		}
	}

	/** The visible texts under a view, one line each. */
	protected static String texts(View v) {
		StringBuilder b = new StringBuilder();
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			b.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				b.append(texts(g.getChildAt(i)));
			}
		}
		return b.toString();
	}
}
