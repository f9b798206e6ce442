/*
 * Checks that the like button changes its count on screen at once, and that the server's stored
 * count follows after each tap. The server is read directly over HTTP, without the app's network
 * code, so each check shows what the server kept and not what the app shows.
 */
package com.norvefen.xysj.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.norvefen.xysj.android.AppTestCase;
import com.norvefen.xysj.android.R;

import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;

/** The like button (hy_dzim.php) toggles, and the count goes up and back down, here and on the server. */
public class LikeTest extends AppTestCase {

	@Test
	public void likeTogglesTheCountHereAndOnTheServer() throws Exception {
		ArticleFragment f = (ArticleFragment) ArticleTabTest.start(1).get().getFragment("article");
		View zan = f.getView().findViewById(R.id.zan);
		TextView count = (TextView) zan.findViewById(R.id.praise);
		final int before = serverPoint("101");
		assertEquals(String.valueOf(before), count.getText().toString());

		zan.performClick();
		assertTrue(zan.isSelected());
		assertEquals(String.valueOf(before + 1), count.getText().toString());
		// The screen updates during the click, but the server's count is reached later, so it is
		// polled until it matches.
		waitFor(() -> serverPoint("101") == before + 1);

		zan.performClick();
		assertFalse(zan.isSelected());
		assertEquals(String.valueOf(before), count.getText().toString());
		waitFor(() -> serverPoint("101") == before);
	}

	/** The item's like count as the server keeps it. */
	static int serverPoint(String id) throws Exception {
		Scanner s = new Scanner(new URL("http://app-server.example/wz_xx.php?id=" + id).openStream(), "UTF-8");
		try {
			// The "\\A" delimiter makes next() return the whole reply as one token. The count is
			// read from data.point.
			return new JSONObject(s.useDelimiter("\\A").next()).getJSONObject("data").getInt("point");
		} finally {
			s.close();
		}
	}
}
