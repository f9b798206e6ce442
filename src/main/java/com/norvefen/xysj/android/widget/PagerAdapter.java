package com.norvefen.xysj.android.widget;

import android.database.DataSetObserver;

/**
 * Pager adapter for {@link VerticalViewPager}. The support adapter keeps its observer registration
 * package-private, so this one hands notifyDataSetChanged on to the pager itself; the pager then
 * re-creates the pages whose getItemPosition is POSITION_NONE.
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {

	private DataSetObserver mPagerObserver;

	void setPagerObserver(DataSetObserver observer) {
		mPagerObserver = observer;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (mPagerObserver != null) {
			mPagerObserver.onChanged();
		}
	}
}
