package com.norvefen.xysj.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.norvefen.xysj.android.AppTestCase;
import com.norvefen.xysj.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Collect and cancel from the reading pager (hy_scing.php / hy_qxsc.php); signed out goes to sign in. */
public class CollectTest extends AppTestCase {

	@Test
	public void signedOutSignsInSignedInCollectsAndCancels() {
		MainActivity signedOut = ArticleTabTest.start(1).get();
		signedOut.getFragment("article").getView().findViewById(R.id.sc).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());

		signIn();
		View sc = uncollected();
		sc.performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(sc.isSelected());
		sc.performClick();
		waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(sc.isSelected());
	}

	@Test
	public void collectingFromAStalePageSaysAlreadyCollected() {
		signIn();
		View stale = uncollected();
		View fresh = ArticleTabTest.start(1).get().getFragment("article").getView().findViewById(R.id.sc);
		fresh.performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server answers code 3 to the page loaded before.
		stale.performClick();
		waitFor(() -> "已收藏过".equals(ShadowToast.getTextOfLatestToast()));
		fresh.performClick();
		waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The collect button of a new main screen's first article, cancelled first if an earlier test left it collected. */
	private static View uncollected() {
		View sc = ArticleTabTest.start(1).get().getFragment("article").getView().findViewById(R.id.sc);
		if (sc.isSelected()) {
			sc.performClick();
			waitFor(() -> !sc.isSelected());
		}
		return sc;
	}
}
