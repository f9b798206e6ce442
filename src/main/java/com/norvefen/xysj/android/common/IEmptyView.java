package com.norvefen.xysj.android.common;

/**
 * A list's own empty state, shown by ListUIManager instead of its default "no data" view.
 */
public interface IEmptyView {
	public void showEmptyView();
}
