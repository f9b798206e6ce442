package com.norvefen.xysj.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvefen.xysj.android.common.IAdapter;
import com.norvefen.xysj.android.common.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a copy of a list (null = empty) whose rows come from one layout; subclasses fill a
 * row in convert.
 */
public abstract class CommonAdapter<T> extends BaseAdapter implements IAdapter<T> {
	protected Context mContext;
	protected List<T> mDatas = new ArrayList<T>();
	private int mItemLayoutId;

	public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
		mContext = context;
		mItemLayoutId = itemLayoutId;
		if (datas != null) {
			mDatas.addAll(datas);
		}
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId);
		T item = getItem(position);
		prepareConvert(holder, item, position);
		convert(holder, item, position);
		return holder.getConvertView();
	}

	/**
	 * Runs before convert on every bind, for row set-up that does not depend on the item's data.
	 * Nothing by default.
	 */
	protected void prepareConvert(ViewHolder holder, T item, int position) {
	}

	public abstract void convert(ViewHolder holder, T item, int position);

	@Override
	public void refreshData(List<T> data) {
		mDatas.clear();
		if (data != null) {
			mDatas.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public void addData(List<T> data) {
		if (data != null) {
			mDatas.addAll(data);
		}
		notifyDataSetChanged();
	}

	/** Removes the item at position; an index out of range changes nothing. */
	public void remove(int position) {
		if (position >= 0 && position < mDatas.size()) {
			mDatas.remove(position);
			notifyDataSetChanged();
		}
	}
}
