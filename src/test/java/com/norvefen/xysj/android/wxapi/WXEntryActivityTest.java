package com.norvefen.xysj.android.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norvefen.xysj.android.AppTestCase;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.utils.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Each WeChat answer shows its text and closes; only a successful sign-in keeps its token. */
public class WXEntryActivityTest extends AppTestCase {

	@Test
	public void eachAnswerShowsItsTextAndCloses() {
		// {kind (1 sign-in, 2 share), errCode, text}
		int[][] cases = {{1, 0, R.string.errcode_success}, {1, -2, R.string.errcode_cancel},
				{1, -4, R.string.errcode_deny}, {1, -1, R.string.errcode_unknown},
				{2, 0, R.string.msg_errcode_success}, {2, -2, R.string.msg_errcode_cancel},
				{2, -4, R.string.msg_errcode_fail}, {2, -3, R.string.msg_errcode_fail}};
		for (int i = 0; i < cases.length; i++) {
			// The extras as the WeChat stand-in sends them.
			Intent answer = new Intent().putExtra("_wxapi_command_type", cases[i][0])
					.putExtra("_wxapi_errcode", cases[i][1]).putExtra("_wxapi_sendauth_resp_token", "token" + i);
			WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
			assertEquals(a.getString(cases[i][2]), ShadowToast.getTextOfLatestToast());
			assertTrue(a.isFinishing());
			assertEquals("token0", PreferencesUtil.getString(a, "wx_token"));
		}
	}
}
