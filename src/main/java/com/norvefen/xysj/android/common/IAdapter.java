package com.norvefen.xysj.android.common;

import java.util.List;

/**
 * What ListUIManager needs of a list adapter.
 */
public interface IAdapter<T> {
	/** Replaces the items (null = none). */
	public void refreshData(List<T> data);

	/** Appends a further page of items. */
	public void addData(List<T> data);

	public int getCount();
}
