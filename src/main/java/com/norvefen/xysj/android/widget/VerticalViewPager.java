/*
 * Lays out each adapter page one full height below the previous one and moves between pages by
 * scrolling the view itself, so page n sits at scrollY n × height. setAdapter, setCurrentItem and
 * adapter changes all go through populate, which creates the pages within one of mCurItem and
 * destroys the rest; each change is bracketed by startUpdate and finishUpdate. mItems records each
 * page object with its position, and onLayout uses it to place the matching children. A drag
 * scrolls directly, a release snaps through setCurrentItem, and the Scroller animation is driven
 * frame by frame from computeScroll. Scroll offsets and state changes are reported to the one
 * listener.
 */
package com.norvefen.xysj.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A pager whose pages are stacked vertically, one page per full height. It keeps the current page
 * and its two neighbours; a drag of a quarter page pages up or down.
 */
public class VerticalViewPager extends ViewGroup {

	/**
	 * Values passed to onPageScrollStateChanged; setScrollState reports only real transitions
	 * between them.
	 */
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SETTLING = 2;

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	/**
	 * Pairs the adapter's page object with its page index; dataSetChanged rewrites the index when
	 * the adapter moves a page.
	 */
	static class ItemInfo {
		Object object;
		int position;

		ItemInfo(Object object, int position) {
			this.object = object;
			this.position = position;
		}
	}

	/**
	 * Pages now instantiated; populate keeps only those within one position of mCurItem.
	 */
	private final List<ItemInfo> mItems = new ArrayList<ItemInfo>();
	private final Scroller mScroller;
	private final int mTouchSlop;
	private PagerAdapter mAdapter;
	private OnPageChangeListener mListener;
	private int mCurItem;
	private int mScrollState = SCROLL_STATE_IDLE;
	/**
	 * mDownY is where the gesture started, for the slop test; mLastY is the previous Y, for the
	 * per-move scroll delta.
	 */
	private float mDownY, mLastY;

	/**
	 * Registered on the adapter by setAdapter, so any adapter change repositions or drops pages
	 * through dataSetChanged.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataSetChanged();
		}
	};

	public VerticalViewPager(Context context) {
		super(context);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * The old adapter is detached and every page it made is destroyed inside one update bracket
	 * before the new adapter is set and page 0 is shown.
	 */
	public void setAdapter(PagerAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.setPagerObserver(null);
			mAdapter.startUpdate(this);
			for (ItemInfo ii : mItems) {
				mAdapter.destroyItem(this, ii.position, ii.object);
			}
			mAdapter.finishUpdate(this);
			mItems.clear();
		}
		mAdapter = adapter;
		mCurItem = 0;
		scrollTo(0, 0);
		if (adapter != null) {
			adapter.setPagerObserver(mObserver);
			populate();
		}
	}

	public PagerAdapter getAdapter() {
		return mAdapter;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mListener = listener;
	}

	public int getCurrentItem() {
		return mCurItem;
	}

	public void setCurrentItem(int item) {
		setCurrentItem(item, true);
	}

	public void setCurrentItem(int item, boolean smoothScroll) {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		// Clamps to the adapter's range: with 5 pages, 7 becomes 4 and -2 becomes 0; with no
		// pages, min gives -1 and max lifts it to 0.
		item = Math.max(0, Math.min(item, count - 1));
		boolean changed = item != mCurItem;
		mCurItem = item;
		// Runs before scrolling, so the target page exists when the scroll reaches it.
		populate();
		// The target is the page's top, e.g. page 2 at height 800 is y 1600.
		int y = item * getHeight();
		// Stops any earlier animation so its remaining frames cannot pull the view away from the
		// new target.
		mScroller.abortAnimation();
		if (smoothScroll && y != getScrollY()) {
			mScroller.startScroll(0, getScrollY(), 0, y - getScrollY());
			setScrollState(SCROLL_STATE_SETTLING);
			invalidate();
		} else {
			scrollTo(0, y);
			setScrollState(SCROLL_STATE_IDLE);
		}
		// Reported only when the index really changed, after the scroll has been started or done.
		if (changed && mListener != null) {
			mListener.onPageSelected(item);
		}
	}

	/**
	 * A page the adapter reports as POSITION_NONE is destroyed, and a non-negative answer moves
	 * the page to that index; any other negative answer keeps it where it was. The final
	 * setCurrentItem re-clamps to the new count, repopulates and jumps without animation.
	 */
	private void dataSetChanged() {
		mAdapter.startUpdate(this);
		for (Iterator<ItemInfo> it = mItems.iterator(); it.hasNext();) {
			ItemInfo ii = it.next();
			int position = mAdapter.getItemPosition(ii.object);
			if (position == PagerAdapter.POSITION_NONE) {
				mAdapter.destroyItem(this, ii.position, ii.object);
				it.remove();
			} else if (position >= 0) {
				ii.position = position;
			}
		}
		mAdapter.finishUpdate(this);
		setCurrentItem(mCurItem, false);
	}

	/** Keeps the current page and its neighbours, destroying the others. */
	private void populate() {
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		mAdapter.startUpdate(this);
		for (Iterator<ItemInfo> it = mItems.iterator(); it.hasNext();) {
			ItemInfo ii = it.next();
			// Also drops pages past the end when the count has shrunk.
			if (Math.abs(ii.position - mCurItem) > 1 || ii.position >= count) {
				mAdapter.destroyItem(this, ii.position, ii.object);
				it.remove();
			}
		}
		// Fills the window around the current page: with 5 pages, current 0 gives 0..1 and current
		// 4 gives 3..4; with 0 pages the loop runs from 0 to -1 and adds nothing.
		for (int i = Math.max(0, mCurItem - 1); i <= Math.min(count - 1, mCurItem + 1); i++) {
			if (infoForPosition(i) == null) {
				mItems.add(new ItemInfo(mAdapter.instantiateItem(this, i), i));
			}
		}
		mAdapter.finishUpdate(this);
		requestLayout();
	}

	private ItemInfo infoForPosition(int position) {
		for (ItemInfo ii : mItems) {
			if (ii.position == position) {
				return ii;
			}
		}
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Every child is measured to exactly the pager's size, so each page fills one screen.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l, height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			for (ItemInfo ii : mItems) {
				if (mAdapter.isViewFromObject(child, ii.object)) {
					// Position 2 at height 800 is laid out from 1600 to 2400; a child that matches
					// no recorded object is not laid out.
					child.layout(0, ii.position * height, width, (ii.position + 1) * height);
				}
			}
		}
		// Re-aligns to the current page after a layout, such as a size change, but only while no
		// animation or drag is moving the view.
		if (mScroller.isFinished() && mScrollState != SCROLL_STATE_DRAGGING) {
			scrollTo(0, mCurItem * height);
		}
	}

	@Override
	public void computeScroll() {
		// Each frame advances the animation and schedules the next; once it ends, a settling state
		// falls back to idle.
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		} else if (mScrollState == SCROLL_STATE_SETTLING) {
			setScrollState(SCROLL_STATE_IDLE);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int height = getHeight();
		if (mListener != null && height > 0) {
			// Scroll 1000 at height 800 gives page 1, offset 0.25 and 200 pixels.
			int position = t / height;
			mListener.onPageScrolled(position, (t - position * height) / (float) height, t - position * height);
		}
	}

	private void setScrollState(int state) {
		if (mScrollState != state) {
			mScrollState = state;
			if (mListener != null) {
				mListener.onPageScrollStateChanged(state);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Once a move passes the slop from the down point, the pager enters the drag state and
			// returns true, so the rest of the gesture goes to onTouchEvent. mLastY is reset so
			// the first scroll does not jump by the slop.
			mDownY = mLastY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getY() - mDownY) > mTouchSlop) {
			mLastY = ev.getY();
			setScrollState(SCROLL_STATE_DRAGGING);
		}
		return mScrollState == SCROLL_STATE_DRAGGING;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Not handled when there are no pages or no size yet.
		if (mAdapter == null || mAdapter.getCount() == 0 || getHeight() == 0) {
			return false;
		}
		int height = getHeight();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.abortAnimation();
			mLastY = ev.getY();
			setScrollState(SCROLL_STATE_DRAGGING);
			break;
		case MotionEvent.ACTION_MOVE:
			// The limit is the last page's top: 5 pages at 800 allow 0..3200. A finger moving up
			// makes mLastY − y positive, which scrolls down.
			int max = (mAdapter.getCount() - 1) * height;
			scrollTo(0, (int) Math.max(0, Math.min(max, getScrollY() + mLastY - ev.getY())));
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The distance moved is measured in pages from the current one, and a remainder past a
			// quarter page adds one more page. From page 1 at 800, scroll 1100 gives 0.375, so
			// page 2; scroll 600 gives −0.25, which is not below −0.25, so it stays on 1; scroll
			// 2500 gives 1.875, so 1 + 1 + 1 = 3.
			float moved = (getScrollY() - mCurItem * height) / (float) height;
			float part = moved - (int) moved;
			// setCurrentItem clamps the result and moves the state from dragging to settling, or
			// to idle.
			setCurrentItem(mCurItem + (int) moved + (part > 0.25f ? 1 : part < -0.25f ? -1 : 0), true);
			break;
		}
		return true;
	}
}
