package com.norvefen.xysj.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.norvefen.xysj.android.AppClient;
import com.norvefen.xysj.android.AppContext;
import com.norvefen.xysj.android.AppTestCase;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.widget.VerticalViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The article tab (wz.php): both authors side by side, paged up and down, cached for the next start. */
public class ArticleTabTest extends AppTestCase {

	@Test
	public void showsBothAuthorsAndPagesThroughTheServer() {
		MainActivity main = start(1).get();
		final ArticleFragment f = (ArticleFragment) main.getFragment("article");
		ViewPager outer = (ViewPager) f.getView().findViewById(R.id.pager);
		assertEquals(1, outer.getCurrentItem());
		assertTrue(shownText(f).matches("\\d\\d May,2015\n清晨的码头\n文/LT\n雾散以后，船就开了\n雾里的码头总是安静的。\n"));
		assertTrue(shadowOf((android.webkit.WebView) shown(f).findViewById(R.id.webview))
				.getLastLoadDataWithBaseURL().data.contains("只有缆绳拍打船身的声音"));

		// The title buttons and a swipe switch the author, on the outer pager's page 0 (author 2) or 1 (author 1).
		main.getSupportActionBar().getCustomView().findViewById(R.id.author2).performClick();
		waitFor(() -> shownText(f).contains("巷口的修表匠\n文/DDZ"));
		assertEquals(0, outer.getCurrentItem());
		StartTest.swipe(outer, 300, 50);
		waitFor(() -> shownText(f).contains("清晨的码头"));
		assertEquals(1, MainActivity.mAuthorId);
		assertTrue(main.getSupportActionBar().getCustomView().findViewById(R.id.author1).isSelected());

		// Pull up: the banner of the item's thumb first, then page 1 from the server (an image list).
		pullUp(f);
		waitFor(() -> onBanner(f));
		assertEquals(View.GONE, f.getView().findViewById(R.id.action_container).getVisibility());
		pullUp(f);
		waitFor(() -> shownText(f).contains("一张旧车票"));
		ListView images = (ListView) shown(f).findViewById(R.id.listview);
		assertEquals(2, images.getAdapter().getCount());
		assertEquals(View.GONE, shown(f).findViewById(R.id.webview).getVisibility());

		// A title tap scrolls the page back to the top.
		shown(f).mScrollView.scrollTo(0, 200);
		assertTrue(shown(f).mScrollView.getScrollY() > 0);
		main.getSupportActionBar().getCustomView().performClick();
		assertEquals(0, shown(f).mScrollView.getScrollY());

		// Pull down goes back a page without the server. A tap on the banner asks, then opens the item's
		// link, here a secure one.
		pullDown(f);
		waitFor(() -> onBanner(f));
		shown(f).findViewById(R.id.big_pic).performClick();
		idleFor(100);
		DialogFragment ask = (DialogFragment) f.getChildFragmentManager().findFragmentByTag("dialog");
		((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(100);
		assertEquals("https://app.example/index.php?id=101", shadowOf(main).getNextStartedActivity().getDataString());
		pullDown(f);
		waitFor(() -> shownText(f).contains("清晨的码头"));

		main.findViewById(R.id.haiyou).performClick();
		idleFor(100);
		HaiyouFragment haiyou = (HaiyouFragment) main.getFragment("haiyou");
		waitFor(() -> shownText(haiyou).contains("手工皮面笔记本"));
		bannerFillsTheWidth(haiyou); // b1 from memory
	}

	/** The article banner page finds the picture that the haiyou banner loaded in memory (the reverse is above). */
	@Test
	public void bannerPictureFillsTheWidthAlsoFromMemory() {
		MainActivity main = start(1).get();
		ArticleFragment article = (ArticleFragment) main.getFragment("article");
		main.findViewById(R.id.haiyou).performClick();
		idleFor(100);
		HaiyouFragment haiyou = (HaiyouFragment) main.getFragment("haiyou");
		waitFor(() -> shownText(haiyou).contains("手工皮面笔记本"));
		bannerFillsTheWidth(haiyou); // b1 from the server
		main.findViewById(R.id.wenzhang).performClick();
		idleFor(100);
		bannerFillsTheWidth(article); // b1 from memory, before the new page is laid out
	}

	/** Pulls up to the banner page; its picture (640×360) takes the screen's width at its own aspect. */
	static void bannerFillsTheWidth(BasicFragment<?> f) {
		pullUp(f);
		waitFor(() -> onBanner(f));
		ImageView big = (ImageView) shown(f).findViewById(R.id.big_pic);
		waitFor(() -> big.getDrawable() instanceof BitmapDrawable);
		assertEquals(AppContext.getInstance().getScreenWidth() * 360 / 640, big.getLayoutParams().height);
	}

	@Test
	public void saysLatestOnTopAndNoMoreAtTheEnd() {
		final ArticleFragment f = (ArticleFragment) start(2).get().getFragment("article");
		pullDown(f);
		waitFor(() -> "已经是最新内容".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shownText(f).contains("巷口的修表匠"));
		pullUp(f);
		waitFor(() -> onBanner(f));
		pullUp(f);
		waitFor(() -> shownText(f).contains("外婆的搪瓷杯"));
		pullUp(f);
		waitFor(() -> shownText(f).contains("夏天的冰棍"));
		pullUp(f);
		assertEquals("没有更多内容", ShadowToast.getTextOfLatestToast());
		assertTrue(shownText(f).contains("夏天的冰棍"));
	}

	@Test
	public void showsCachedPagesOnTheNextStart() {
		final ArticleFragment f = (ArticleFragment) start(1).get().getFragment("article");
		pullUp(f);
		waitFor(() -> onBanner(f));
		pullUp(f);
		waitFor(() -> shownText(f).contains("一张旧车票"));
		// With the queue stopped, nothing but the cache under CACHE_PAGE_2 can fill the next start.
		AppClient.getInstance().stopRequestQueue();
		final ArticleFragment next = (ArticleFragment) start(1).get().getFragment("article");
		assertTrue(shownText(next).contains("清晨的码头"));
		assertEquals(2, next.mAllData.size());
		assertEquals("一张旧车票", next.mAllData.get(1).get(0).title);
		// The first cached item asks the server for a fresh page once.
		assertTrue(shown(next).mPullView.isRefreshing());
	}

	@Test
	public void offersARetryWhenTheServerIsOutOfReach() throws Exception {
		String port = System.getProperty("http.proxyPort");
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		final MainActivity main;
		try {
			AppContext.getInstance().initImageLoader();
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			waitFor(() -> texts(main.getWindow().getDecorView()).contains("网络错误，点击重新获取"));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		main.findViewById(R.id.container_response).performClick();
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("文/DDZ"));
	}

	/** Starts the main screen as the start does (image loader, author_id) and waits for the article tab. */
	static ActivityController<MainActivity> start(int author) {
		AppContext.getInstance().initImageLoader();
		Intent intent = new Intent(AppContext.getInstance(), MainActivity.class).putExtra("author_id", author);
		final ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
		waitFor(() -> texts(c.get().getWindow().getDecorView()).contains("文/"));
		return c;
	}

	/** The reading page now shown in the fragment's current author's pager, or null. */
	static BaseHaiWenView<?> shown(BasicFragment<?> f) {
		VerticalViewPager p = f.mViewpager == null ? null : f.getCurVerticalViewPager();
		for (int i = 0; p != null && p.getHeight() > 0 && i < p.getChildCount(); i++) {
			if (p.getChildAt(i).getTop() == p.getCurrentItem() * p.getHeight()) {
				return (BaseHaiWenView<?>) p.getChildAt(i);
			}
		}
		return null;
	}

	static boolean onBanner(BasicFragment<?> f) {
		return shown(f) != null && shown(f).mData.isBanner;
	}

	static String shownText(BasicFragment<?> f) {
		return shown(f) == null ? "" : texts(shown(f));
	}

	/** A pull at the bottom, handed to the listener that the page registers, as the library does. */
	static void pullUp(BasicFragment<?> f) {
		shown(f).onPullUpToRefresh(shown(f).mPullView);
	}

	static void pullDown(BasicFragment<?> f) {
		shown(f).onPullDownToRefresh(shown(f).mPullView);
	}
}
