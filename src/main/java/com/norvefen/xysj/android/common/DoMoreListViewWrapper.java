/*
 * Adds a load-more footer to a ListView. When the footer is clicked or the list reaches the
 * bottom, it asks an OnLoadMoreListener for more data, but only while doMoreWhenBottom is set. The
 * footer holds the load status; doMore, noMore, doFailed and doneMore only forward status changes
 * to it. The wrapper installs itself as the list's scroll listener, so any other scroll listener
 * must go through setOnScrollListener here, which forwards every event after the wrapper's own
 * check.
 */
package com.norvefen.xysj.android.common;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class DoMoreListViewWrapper implements AbsListView.OnScrollListener {

	public enum RefreshStatus {
		none, 		// 初始
		normal, 	// 正常
		refreshing, // 加载中
		noData, 	// 空
		failed 		// 失败
	};

	public interface OnLoadMoreListener {
		public void onMore(DoMoreListViewWrapper dListViewWrapper);
	}

	private boolean doMoreWhenBottom = false;
	private ListView mListView;

	private AbsListView.OnScrollListener mOnScrollListener;

	private OnLoadMoreListener onMoreListener;
	private FooterView mFooterView;

	public DoMoreListViewWrapper(Context context,
			ListView listView) {
		mListView = listView;
		initThis(context);
	}

	private void initThis(Context context) {
		mFooterView = new FooterView(context);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击进来采取加载更多
				if (doMoreWhenBottom && onMoreListener != null
						&& mFooterView.getRefreshStatus() != RefreshStatus.refreshing) {
					onMoreListener.onMore(DoMoreListViewWrapper.this);
				}
			}
		});
		// The footer is not selectable but still counts in totalItemCount.
		mListView.addFooterView(mFooterView, null, false);
		mListView.setOnScrollListener(this);
		// Sets the footer's starting status through the same call that ends a load.
		doneMore();
	}

	public void setOnScrollListener(AbsListView.OnScrollListener mOnScrollListener) {
		this.mOnScrollListener = mOnScrollListener;
	}

	public boolean isRefreshing() {
		return mFooterView.isRefreshing();
	}

	public OnLoadMoreListener getOnMoreListener() {
		return onMoreListener;
	}

	public void setOnMoreListener(OnLoadMoreListener onMoreListener) {
		this.onMoreListener = onMoreListener;
	}

	public boolean isDoMoreWhenBottom() {
		return doMoreWhenBottom;
	}

	/**
	 * 是否自动加载更多Listview滚动到底部的时候
	 * 
	 * @param doMoreWhenBottom
	 */
	public void setDoMoreWhenBottom(boolean doMoreWhenBottom) {
		this.doMoreWhenBottom = doMoreWhenBottom;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Never triggers while the first row is still visible. For example, first 5, visible 10
		// and total 15 reach the end and call loadMore.
		if (firstVisibleItem != 0
				&& firstVisibleItem + visibleItemCount == totalItemCount) {
			// 滚动到底部
			loadMore();
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}
	}

	/**
	 * 加载更多
	 */
	public void loadMore() {
		if (doMoreWhenBottom
				&& onMoreListener != null
				&& mFooterView.getRefreshStatus() != RefreshStatus.refreshing
				&& mFooterView.getRefreshStatus() != RefreshStatus.failed) {
			onMoreListener.onMore(this);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	public void doMore() {
		mFooterView.doMore();
	}

	public void noMore() {
		mFooterView.noMore();
	}

	public void doFailed() {
		mFooterView.doFailed();
	}

	public void doneMore() {
		mFooterView.doneMore();
	}

	public RefreshStatus getMoreStatus() {
		return mFooterView.getMoreStatus();
	}

}
