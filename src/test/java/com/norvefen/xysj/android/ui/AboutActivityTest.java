/*
 * Opens the about screen with the proxy port pointing at a port that nothing listens on. The
 * request fails, and the test checks the error text in the result view and in a toast. A tap on
 * the result view then retries against the real server, and the test checks that the web view
 * shows the loaded page.
 */
package com.norvefen.xysj.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvefen.xysj.android.AppTestCase;
import com.norvefen.xysj.android.R;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The about page; a failed request shows the error, and a tap on it tries again. */
public class AboutActivityTest extends AppTestCase {

	@Test
	public void failedRequestShowsErrorAndTapRetries() throws IOException {
		// A port freed at once is bound by nothing, so requests through it fail to connect.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		// setProperty returns the previous port, which the finally block restores even if the wait
		// fails, so the retry and later tests reach the server again.
		String port = System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		final AboutActivity a;
		final TextView result;
		try {
			a = Robolectric.buildActivity(AboutActivity.class).setup().get();
			result = (TextView) a.findViewById(R.id.container_response);
			waitFor(() -> result.getVisibility() == View.VISIBLE);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals("网络错误", result.getText().toString());
		assertEquals("网络错误", ShadowToast.getTextOfLatestToast());

		// The tap comes after the real port is back, so the retry succeeds and the result view
		// gives way to the web view.
		result.performClick();
		final TextView title = (TextView) a.findViewById(R.id.author);
		waitFor(() -> title.length() > 0);
		assertEquals("关于我们", title.getText().toString());
		assertEquals(View.GONE, result.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.webview).getVisibility());
		assertTrue(shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data
				.contains("<p>每天一篇文章，一件好物。</p>"));
	}
}
