package com.norvefen.xysj.android.common;

import android.content.Context;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norvefen.xysj.android.widget.WaitingLayout;

import java.util.List;

/**
 * Keeps a list's paging and shows its states in the WaitingLayout: the items, an empty view, or a
 * result view to tap for a retry after a failure. Pages count from 1; hasMore needs the total
 * that the screen reports through setTotal.
 */
public class ListUIManager {
	private ListView mListView;
	private WaitingLayout mWaitingLayout;
	private IEmptyView mEmptyView;
	private boolean mShowDefaultEmptyView = true;
	private int mCurPage;
	private int mTotal;
	// set by setupListview, so onResponse can tell a reply without a list (error code) apart
	private boolean mUpdated;

	public ListUIManager(Context context, ListView listView, WaitingLayout waitingLayout) {
		mListView = listView;
		mWaitingLayout = waitingLayout;
	}

	public void setEmptyView(IEmptyView emptyView) {
		mEmptyView = emptyView;
	}

	public void setShowDefaultEmptyView(boolean showDefaultEmptyView) {
		mShowDefaultEmptyView = showDefaultEmptyView;
	}

	public int getNextPage() {
		return mCurPage + 1;
	}

	public void setCurPage(int page) {
		mCurPage = page;
	}

	public void setTotal(int total) {
		mTotal = total;
	}

	public int getTotal() {
		return mTotal;
	}

	public boolean hasMore() {
		return getItemCount() < mTotal;
	}

	/**
	 * A refresh replaces the items with the first page, otherwise the page is appended.
	 */
	public <T> void setupListview(IAdapter<T> adapter, List<T> data, boolean isRefresh) {
		if (isRefresh) {
			adapter.refreshData(data);
			mCurPage = 1;
		} else {
			adapter.addData(data);
			mCurPage++;
		}
		mUpdated = true;
	}

	/** After a reply has been parsed. */
	public void onResponse() {
		if (getItemCount() > 0) {
			mWaitingLayout.closeProgressView();
		} else if (!mUpdated) {
			mWaitingLayout.showResultView(-1, "加载失败，点击重新获取");
		} else if (mEmptyView != null) {
			mWaitingLayout.closeProgressView();
			mEmptyView.showEmptyView();
		} else if (mShowDefaultEmptyView) {
			mWaitingLayout.showResultView(-1, "暂无数据");
		} else {
			mWaitingLayout.closeProgressView();
		}
		mUpdated = false;
	}

	/** A failed request: items already shown stay, an empty list offers a retry. */
	public void onErrorResponse(Exception e) {
		if (getItemCount() > 0) {
			mWaitingLayout.closeProgressView();
		} else {
			mWaitingLayout.showResultView(-1, "网络错误，点击重新获取");
		}
		mUpdated = false;
	}

	private int getItemCount() {
		ListAdapter adapter = mListView.getAdapter();
		if (adapter == null) {
			return 0;
		}
		return adapter.getCount() - mListView.getHeaderViewsCount()
				- mListView.getFooterViewsCount();
	}
}
