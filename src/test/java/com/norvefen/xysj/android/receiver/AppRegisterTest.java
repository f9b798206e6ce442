/*
 * Sends the refresh broadcast through the application and checks that some broadcast aimed at the
 * WeChat package carries the expected app id.
 */
package com.norvefen.xysj.android.receiver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.norvefen.xysj.android.AppContext;
import com.norvefen.xysj.android.AppTestCase;

import org.junit.Test;

/** WeChat's refresh broadcast makes the app register its id with WeChat again. */
public class AppRegisterTest extends AppTestCase {

	@Test
	public void refreshRegistersTheAppId() {
		AppContext app = AppContext.getInstance();
		app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		shadowOf(Looper.getMainLooper()).idle();
		boolean registered = false;
		// Every broadcast sent so far is scanned, so the match may come from any of them, not only
		// the last.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			registered |= "com.tencent.mm".equals(sent.getPackage())
					&& "YOUR_WX_APP_ID".equals(sent.getStringExtra("appid"));
		}
		assertTrue(registered);
	}
}
