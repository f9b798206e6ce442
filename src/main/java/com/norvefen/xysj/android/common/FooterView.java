package com.norvefen.xysj.android.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvefen.xysj.android.common.DoMoreListViewWrapper.RefreshStatus;
import com.norvefen.xysj.android.utils.DisplayUtil;

/**
 * The "load more" row at the bottom of a list: a spinner while loading and a text for the state.
 */
public class FooterView extends LinearLayout {
	private ProgressBar mProgress;
	private TextView mText;
	private RefreshStatus mStatus = RefreshStatus.none;

	public FooterView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		int padding = DisplayUtil.dipToPixel(12);
		setPadding(padding, padding, padding, padding);
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(mProgress);
		mText = new TextView(context);
		mText.setPadding(padding, 0, 0, 0);
		addView(mText);
	}

	/** Loading the next page. */
	public void doMore() {
		setStatus(RefreshStatus.refreshing, "正在加载...", true);
	}

	/** Every item is shown. */
	public void noMore() {
		setStatus(RefreshStatus.noData, "没有更多了", false);
	}

	/** Loading failed; a tap tries again. */
	public void doFailed() {
		setStatus(RefreshStatus.failed, "加载失败，点击重试", false);
	}

	/** Ready to load more. */
	public void doneMore() {
		setStatus(RefreshStatus.normal, "点击加载更多", false);
	}

	public RefreshStatus getRefreshStatus() {
		return mStatus;
	}

	public RefreshStatus getMoreStatus() {
		return mStatus;
	}

	public boolean isRefreshing() {
		return mStatus == RefreshStatus.refreshing;
	}

	private void setStatus(RefreshStatus status, String text, boolean loading) {
		mStatus = status;
		mText.setText(text);
		mProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
	}
}
