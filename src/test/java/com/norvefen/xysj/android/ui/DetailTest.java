/*
 * Opens article and haiyou detail screens by id after signing in and setting each item's collected
 * state with the MyCollectTest helpers. The tests check the shown texts and the picture, link and
 * video intents each screen starts. They also cancel collecting and read the issc value reported
 * when the screen finishes. Ids unknown to the server, and a port nothing listens on, must both
 * end in the result view.
 */
package com.norvefen.xysj.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.norvefen.xysj.android.AppContext;
import com.norvefen.xysj.android.AppTestCase;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.dialog.AlertDialogFragment2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Article and haiyou detail by id, with cancel collect and the failure views. */
public class DetailTest extends AppTestCase {

	@Test
	public void articleDetailShowsItemAndOpensItsPictures() {
		signIn();
		AppContext.getInstance().initImageLoader();
		Activity host = MyCollectTest.host();
		// The later checks rely on 102 being collected, so its collect button is enabled, and on
		// 103 not being collected, so its button is disabled.
		MyCollectTest.collect(host, "102", true);
		MyCollectTest.collect(host, "103", false);

		ArticleDetailActivity d = open(ArticleDetailActivity.class, "102");
		String shown = texts(d.getWindow().getDecorView());
		assertTrue(shown, shown.contains("一张旧车票") && shown.contains("文/LT") && shown.contains("May,2015"));
		assertTrue(d.findViewById(R.id.sc).isEnabled());
		ListView pictures = (ListView) d.findViewById(R.id.listview);
		assertEquals(View.VISIBLE, pictures.getVisibility());
		assertEquals(2, pictures.getAdapter().getCount());
		// A click on the first row must open the picture screen with that picture's url and
		// height.
		pictures.performItemClick(null, 0, 0);
		Intent pic = shadowOf(d).getNextStartedActivity();
		assertEquals(PicActivity.class.getName(), pic.getComponent().getClassName());
		assertEquals("http://app.example/img/a1.png", pic.getStringExtra("url"));
		assertEquals(400, pic.getIntExtra("height", 0));

		// Cancel collect: a toast, and finishing reports issc 0.
		d.findViewById(R.id.sc).performClick();
		waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		// The result is read only after finish, from what the screen set before closing.
		d.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		// The default of 1 makes a missing extra fail the check instead of passing as 0.
		assertEquals(0, shadowOf(d).getResultIntent().getIntExtra("issc", 1));

		// Not collected: sc cannot be used; a plain article shows its text, not a picture list.
		ArticleDetailActivity plain = open(ArticleDetailActivity.class, "103");
		assertFalse(plain.findViewById(R.id.sc).isEnabled());
		assertEquals(View.VISIBLE, plain.findViewById(R.id.webview).getVisibility());
	}

	@Test
	public void haiyouDetailPictureActionAndCancel() {
		signIn();
		AppContext.getInstance().initImageLoader();
		MyCollectTest.collect(MyCollectTest.host(), "201", true);

		HaiyouDetailActivity d = open(HaiyouDetailActivity.class, "201");
		assertTrue(texts(d.getWindow().getDecorView()).contains("手工皮面笔记本"));
		d.findViewById(R.id.pic).performClick();
		Intent pic = shadowOf(d).getNextStartedActivity();
		assertEquals(PicActivity.class.getName(), pic.getComponent().getClassName());
		assertEquals("http://app.example/img/h1.png", pic.getStringExtra("url"));

		Intent browser = action(d);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://app.example/index.php?id=201", browser.getDataString());
		// A second item's secure link goes through the same confirm path and is passed on
		// unchanged.
		assertEquals("https://app.example/index.php?id=202", action(open(HaiyouDetailActivity.class, "202")).getDataString());

		d.findViewById(R.id.sc).performClick();
		waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		d.finish();
		assertEquals(0, shadowOf(d).getResultIntent().getIntExtra("issc", 1));

		// A video item opens the player with its link.
		HaiyouDetailActivity video = open(HaiyouDetailActivity.class, "211");
		// A video item hides the action button; its picture opens the player instead of the
		// picture screen.
		assertEquals(View.GONE, video.findViewById(R.id.ib_action).getVisibility());
		video.findViewById(R.id.pic).performClick();
		Intent player = shadowOf(video).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("http://app.example/video/v1.mp4", player.getStringExtra("path"));
	}

	@Test
	public void failuresShowInTheResultView() throws Exception {
		AppContext.getInstance().initImageLoader();
		for (Class<? extends Activity> cls : java.util.Arrays.asList(ArticleDetailActivity.class,
				HaiyouDetailActivity.class)) {
			// Id 999 is unknown to the server and must end in the server error text; the same id
			// type is then loaded offline for the network error text.
			Activity unknown = Robolectric.buildActivity(cls, new Intent().putExtra("id", "999")).setup().get();
			View result = unknown.findViewById(R.id.container_response);
			waitFor(() -> texts(result).contains("服务器错误"));

			// The previous port is returned and restored in finally, so the next class in the loop
			// and later tests reach the server.
			String port = MyCollectTest.offline();
			try {
				Activity off = Robolectric.buildActivity(cls, new Intent().putExtra("id", "101")).setup().get();
				View offResult = off.findViewById(R.id.container_response);
				waitFor(() -> texts(offResult).contains("网络错误"));
			} finally {
				System.setProperty("http.proxyPort", port);
			}
		}
	}

	/** Taps the action button and confirms; returns what it started. */
	static Intent action(HaiyouDetailActivity d) {
		d.findViewById(R.id.ib_action).performClick();
		// The main looper is run after each tap, so the dialog fragment is committed before it is
		// looked up and the confirmed start is recorded before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialogFragment2 confirm = (AlertDialogFragment2) d.getSupportFragmentManager()
				.findFragmentByTag("clink_dialog");
		((android.app.AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return shadowOf(d).getNextStartedActivity();
	}

	/** Starts the detail screen for the id and waits until it shows the item. */
	static <A extends Activity> A open(Class<A> cls, String id) {
		A a = Robolectric.buildActivity(cls, new Intent().putExtra("id", id)).setup().get();
		// The wait requires both the result view and the progress view to be gone. Waiting only
		// for the progress view would also pass on a failure, since the result view would then be
		// showing.
		waitFor(() -> a.findViewById(R.id.container_response).getVisibility() == View.GONE
				&& a.findViewById(R.id.widget_progress).getVisibility() == View.GONE);
		return a;
	}
}
