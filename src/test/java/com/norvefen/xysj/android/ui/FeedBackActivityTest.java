package com.norvefen.xysj.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.norvefen.xysj.android.AppTestCase;
import com.norvefen.xysj.android.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Feedback reaches the server with the signed-in user; an empty text is not sent. */
public class FeedBackActivityTest extends AppTestCase {

	@Test
	public void feedbackIsKeptByTheServer() {
		signIn();
		int before = server().feedback().size();
		final FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		EditText text = (EditText) a.findViewById(R.id.feedback_content);
		text.setText("  ");
		a.findViewById(R.id.right_action).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		text.setText("字再大一点");
		a.findViewById(R.id.right_action).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// Only the second text went out, with the session's user ("uid: text").
		List<String> all = server().feedback();
		assertEquals(before + 1, all.size());
		assertTrue(all.get(before).matches("\\d+: 字再大一点"));
	}
}
