package com.norvefen.xysj.android.ui;

import static com.norvefen.xysj.android.ui.ArticleTabTest.shown;
import static com.norvefen.xysj.android.ui.ArticleTabTest.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.norvefen.xysj.android.AppTestCase;
import com.norvefen.xysj.android.R;

import org.junit.Test;

/** The haiyou tab (hy.php): the picture opens the viewer or the video, the action button the browser. */
public class HaiyouTabTest extends AppTestCase {

	@Test
	public void opensPictureVideoActionLinkAndSharesByKind() {
		MainActivity main = ArticleTabTest.start(1).get();
		main.findViewById(R.id.haiyou).performClick();
		idleFor(100);
		final HaiyouFragment f = (HaiyouFragment) main.getFragment("haiyou");
		waitFor(() -> shownText(f).matches("\\d\\d May,2015\n手工皮面笔记本\n"));

		// ktype 2: the picture viewer with the picture's url.
		shown(f).findViewById(R.id.pic).performClick();
		Intent pic = shadowOf(main).getNextStartedActivity();
		assertEquals(PicActivity.class.getName(), pic.getComponent().getClassName());
		assertEquals("http://app.example/img/h1.png", pic.getStringExtra("url"));

		// typelink 2: the action button asks, then opens clink in the browser.
		shown(f).findViewById(R.id.ib_action).performClick();
		idleFor(100);
		DialogFragment confirm = (DialogFragment) f.getChildFragmentManager().findFragmentByTag("clink_dialog");
		((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(100);
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://app.example/index.php?id=201"), browser.getData());

		// Author 2's item: a video (ktype 1) without an action link.
		main.getSupportActionBar().getCustomView().findViewById(R.id.author2).performClick();
		waitFor(() -> shownText(f).contains("做一只纸灯笼"));
		assertEquals(View.GONE, shown(f).findViewById(R.id.ib_action).getVisibility());
		shown(f).findViewById(R.id.pic).performClick();
		Intent video = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("http://app.example/video/v1.mp4", video.getStringExtra("path"));

		// Its share link marks a video as ktype 3 of type 3 (haiyou).
		f.getView().findViewById(R.id.fx).performClick();
		idleFor(100);
		Uri link = Uri.parse(f.getChildFragmentManager().findFragmentByTag("share_dialog").getArguments()
				.getString("share_link"));
		assertEquals("211 3 3 2", link.getQueryParameter("id") + " " + link.getQueryParameter("ktype") + " "
				+ link.getQueryParameter("type") + " " + link.getQueryParameter("oid"));
	}
}
