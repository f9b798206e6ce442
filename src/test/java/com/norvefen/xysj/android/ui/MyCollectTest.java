/*
 * Tests the collections screen, whose two pager pages are BaseListFragment lists of articles (page
 * 0) and haiyou items (page 1). Collections are made or cancelled through the app's own request
 * queue with collect(), which waits for the reply code. Rows are found by item id, and failures
 * come from a proxy port with no listener. The tests cover switching pages, opening a detail and
 * reporting a cancelled collect back, long-press removal, loading more at the bottom, retry after
 * failures, an empty list, and both pages sharing one request queue. Static helpers are
 * package-visible so other tests can reuse them.
 */
package com.norvefen.xysj.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norvefen.xysj.android.AppClient;
import com.norvefen.xysj.android.AppContext;
import com.norvefen.xysj.android.AppTestCase;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.dialog.AlertDialogFragment2;
import com.norvefen.xysj.android.lib.net.JsonObjectRequestWrapper;
import com.norvefen.xysj.android.lib.net.SimpleJSOResponse;
import com.norvefen.xysj.android.model.WHBase;
import com.norvefen.xysj.android.utils.PreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** My collections, with the list states, paging, removal and the detail's report back. */
public class MyCollectTest extends AppTestCase {

	@Test
	public void myselfTabListsCollectionsAndDropsRowCancelledOnDetail() throws Exception {
		signIn();
		AppContext.getInstance().initImageLoader();
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("author_id", 1)).setup().get();
		// Cancelling before collecting makes each id a fresh collect, whatever state the server
		// had.
		for (String id : new String[] { "212", "213", "201", "101" }) { // cancelled first so that they come first
			collect(main, id, false);
			collect(main, id, true);
		}
		main.findViewById(R.id.myself).performClick();
		waitFor(() -> main.findViewById(R.id.my_collect) != null);
		main.findViewById(R.id.my_collect).performClick();
		MyCollectActivity c = next(main);
		ListView articles = list(c, 0);
		waitFor(() -> row(articles, "101") >= 0);

		// Buttons and pager stay in step both ways.
		ViewGroup buttons = (ViewGroup) c.findViewById(R.id.groupbtn);
		ViewPager pager = (ViewPager) c.findViewById(R.id.viewpager);
		// Selecting button 1 moves the pager. Setting the pager later moves the selected button
		// back, so both directions are checked.
		buttons.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, c.findViewById(R.id.tab_line2).getVisibility());
		ListView haiyou = list(c, 1);
		waitFor(() -> row(haiyou, "212") >= 0);
		pager.setCurrentItem(0);
		assertTrue(buttons.getChildAt(0).isSelected());
		assertEquals(View.VISIBLE, c.findViewById(R.id.tab_line1).getVisibility());

		// A tap opens the detail; cancelling the collect there drops that row, and only it, on return. A detail
		// whose request failed reports nothing back.
		leaveFailedDetail(c, articles, "101");
		cancelOnDetail(c, articles, "101", ArticleDetailActivity.class);
		pager.setCurrentItem(1);
		assertEquals(2, row(haiyou, "212")); // not row 0, which the page holds until a tap sets its position
		leaveFailedDetail(c, haiyou, "212");
		cancelOnDetail(c, haiyou, "212", HaiyouDetailActivity.class);
		assertTrue(row(haiyou, "201") >= 0 && row(haiyou, "213") >= 0);
	}

	/** Opens the row's detail with the server out of reach and leaves it: the row stays. */
	static void leaveFailedDetail(MyCollectActivity c, ListView list, String id) throws Exception {
		// The row is tapped through the ListView with a null view, which is enough for its
		// item-click listener.
		list.performItemClick(null, row(list, id), 0);
		// The intent is read with peek, so it stays queued for next(c). It is kept to pair the
		// detail's result with the request in receiveResult.
		Intent started = shadowOf(c).peekNextStartedActivityForResult().intent;
		String port = offline();
		try {
			Activity failed = next(c);
			waitFor(() -> texts(failed.findViewById(R.id.container_response)).contains("网络错误"));
			failed.finish();
			// The failed detail's result is handed back like a normal return. The row staying
			// shows that this result removes nothing.
			shadowOf(c).receiveResult(started, shadowOf(failed).getResultCode(), shadowOf(failed).getResultIntent());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertTrue(row(list, id) >= 0);
	}

	/** Opens the row's detail, cancels its collect there and hands the detail's result back to the list. */
	static void cancelOnDetail(MyCollectActivity c, ListView list, String id, Class<? extends Activity> detail) {
		// The row count before the tap. Afterwards exactly one row should be gone.
		int n = list.getAdapter().getCount();
		list.performItemClick(null, row(list, id), 0);
		Intent started = shadowOf(c).peekNextStartedActivityForResult().intent;
		Activity d = next(c);
		assertEquals(detail, d.getClass());
		assertEquals(id, d.getIntent().getStringExtra("id"));
		waitFor(() -> d.findViewById(R.id.sc).isEnabled());
		// The toast log is cleared so that the awaited toast can only come from this click, not
		// from an earlier one with the same text.
		ShadowToast.reset();
		d.findViewById(R.id.sc).performClick();
		waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		d.finish();
		// Returning the detail's result is what makes the list drop the row, as the count and row
		// checks below show.
		shadowOf(c).receiveResult(started, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertEquals(n - 1, list.getAdapter().getCount());
		assertEquals(-1, row(list, id));
	}

	@Test
	public void longPressAsksThenRemovesTheCollection() {
		signIn();
		AppContext.getInstance().initImageLoader();
		Activity host = host();
		collect(host, "202", false);
		collect(host, "202", true);
		MyCollectActivity c = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		((ViewPager) c.findViewById(R.id.viewpager)).setCurrentItem(1);
		ListView haiyou = list(c, 1);
		waitFor(() -> row(haiyou, "202") >= 0);
		int n = haiyou.getAdapter().getCount();

		// The negative button keeps the row. The positive button removes it once the server has
		// answered.
		longPress(c, haiyou, "202").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(n, haiyou.getAdapter().getCount());
		longPress(c, haiyou, "202").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> row(haiyou, "202") < 0);
		assertEquals(n - 1, haiyou.getAdapter().getCount());
		// Gone on the server too: collecting it again is no longer "already collected".
		assertEquals(0, collect(c, "202", true));
	}

	@Test
	public void loadsMoreAtTheBottomWhileThereIsMore() {
		signIn();
		AppContext.getInstance().initImageLoader();
		Activity host = host();
		for (String id : new String[] { "101", "102", "103", "111", "112", "113" }) {
			collect(host, id, true);
		}
		MyCollectActivity c = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		ListView articles = list(c, 0);
		// Five items is one page. The extra adapter entry is the footer, so six collected articles
		// leave one for the next page.
		waitFor(() -> articles.getAdapter().getCount() == 5 + 1); // a page and the footer
		View footer = footer(articles);
		assertTrue(texts(footer).contains("点击加载更多"));
		// Scrolling by 2000 pixels reaches the bottom of the list, which loads the sixth item.
		articles.scrollListBy(2000); // scrolled to the bottom
		waitFor(() -> articles.getAdapter().getCount() == 6 + 1);
		assertTrue(texts(footer).contains("点击加载更多"));
		// Clicking the footer after the last page shows "没有更多了" right away, which the assertion
		// checks straight after the click.
		footer.performClick();
		assertTrue(texts(footer).contains("没有更多了"));
	}

	@Test
	public void failuresOfferRetryAndAnEmptyListSaysSo() throws Exception {
		signIn();
		AppContext.getInstance().initImageLoader();
		Activity host = host();
		for (String id : new String[] { "201", "202", "203", "211", "212", "213" }) {
			collect(host, id, false);
		}
		collect(host, "103", false);
		collect(host, "103", true);
		MyCollectActivity c;
		// Both pages are built while requests cannot connect, so each shows the network-error
		// retry text. The port is restored before any retry.
		String port = offline();
		try {
			c = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
			waitFor(() -> texts(result(c, 0)).contains("网络错误，点击重新获取")
					&& texts(result(c, 1)).contains("网络错误，点击重新获取"));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		View result = result(c, 0);
		// Clicking the retry view shows the progress widget at once. The view hides again when the
		// list loads.
		result.performClick();
		assertEquals(View.VISIBLE, c.findViewById(R.id.widget_progress).getVisibility());
		ListView articles = list(c, 0);
		waitFor(() -> row(articles, "103") >= 0);
		assertEquals(View.GONE, result.getVisibility());

		((ViewPager) c.findViewById(R.id.viewpager)).setCurrentItem(1);
		View haiyouResult = result(c, 1);
		haiyouResult.performClick();
		// Every haiyou id was cancelled above, so the reload succeeds with no rows and shows the
		// empty text.
		waitFor(() -> texts(haiyouResult).contains("暂无数据"));

		// A reply with an error code (here an unknown session) also offers a retry.
		PreferencesUtil.putString(c, "session_token", "unknown");
		haiyouResult.performClick();
		waitFor(() -> texts(haiyouResult).contains("加载失败，点击重新获取"));
	}

	@Test
	public void pagesOpenedBeforeAnyRequestShareTheAppsQueue() throws Exception {
		PreferencesUtil.putString(AppContext.getInstance(), "session_token", "unknown");
		MyCollectActivity c = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		// mQueue is private, so it is read by reflection on BaseListFragment.
		java.lang.reflect.Field queue = BaseListFragment.class.getDeclaredField("mQueue");
		queue.setAccessible(true);
		assertSame(queue.get(fragment(c, 0)), queue.get(fragment(c, 1)));
		assertSame(AppClient.getInstance().getRequestQueue(), queue.get(fragment(c, 0)));
	}

	static Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Points the app at a closed port; returns the port to restore. */
	static String offline() throws java.io.IOException {
		// Port 0 gets a free port from the system. Closing the socket leaves nothing listening
		// there, so proxied requests are refused. It returns the previous proxy port.
		java.net.ServerSocket s = new java.net.ServerSocket(0);
		s.close();
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		return port;
	}

	/** Collects (hy_scing) or cancels (hy_qxsc) an item through the app's net layer; returns the reply's code. */
	static int collect(Activity a, String id, boolean on) {
		// Integer.MIN_VALUE marks "no reply yet". A reply sets its code, and a failure sets -1, so
		// the wait ends either way.
		final int[] code = { Integer.MIN_VALUE };
		String url = "http://app.example/" + (on ? "hy_scing" : "hy_qxsc") + ".php?sid=" + id + "&session_token="
				+ PreferencesUtil.getString(a, "session_token");
		AppClient.getInstance().addRequest(new JsonObjectRequestWrapper(url, new SimpleJSOResponse(a) {
			public void onSuccessResponse(JSONObject response) {
				code[0] = response.optInt("code");
			}

			public boolean onFailResponse(Exception error) {
				code[0] = -1;
				return true;
			}
		}));
		waitFor(() -> code[0] != Integer.MIN_VALUE);
		return code[0];
	}

	static BaseListFragment<?> fragment(MyCollectActivity c, int page) {
		for (Fragment f : c.getSupportFragmentManager().getFragments()) {
			// Page 0 is the CollectArticleragment, and page 1 is any other BaseListFragment. If
			// neither is found, the test fails with an AssertionError.
			if (f instanceof BaseListFragment && (page == 0) == (f instanceof CollectArticleragment)) {
				return (BaseListFragment<?>) f;
			}
		}
		throw new AssertionError("no page " + page);
	}

	static View result(MyCollectActivity c, int page) {
		return fragment(c, page).getView().findViewById(R.id.container_response);
	}

	static ListView list(MyCollectActivity c, int page) {
		return (ListView) fragment(c, page).getView().findViewById(R.id.common_listview);
	}

	/** The position of the item with that id, or -1. */
	static int row(ListView list, String id) {
		// Footer views are left out of the count, so only data items are cast to WHBase and
		// compared by id.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			if (id.equals(((WHBase) list.getAdapter().getItem(i)).id)) {
				return i;
			}
		}
		return -1;
	}

	static View footer(ListView list) {
		// The footer is the last adapter position, built with no view to reuse.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	static android.app.AlertDialog longPress(MyCollectActivity c, ListView list, String id) {
		// Calls the long-click listener directly with a null view, at the row for that id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row(list, id), 0);
		// Idling the main looper lets the dialog fragment be added before it is looked up.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The dialog is looked up on page 1 only, so this helper serves rows of the haiyou list.
		AlertDialogFragment2 dialog = (AlertDialogFragment2) fragment(c, 1).getChildFragmentManager()
				.findFragmentByTag("dialog");
		android.app.AlertDialog d = (android.app.AlertDialog) dialog.getDialog();
		assertEquals("是否删除数据？", shadowOf(d).getMessage().toString());
		return d;
	}
}
