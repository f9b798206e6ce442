package com.norvefen.xysj.android.widget;

import android.content.Context;
import android.view.MotionEvent;

/**
 * A vertical pager that ignores touch: it is paged only by setCurrentItem, and every touch goes
 * to its pages.
 */
public class NonScrollViewPager extends VerticalViewPager {

	public NonScrollViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
