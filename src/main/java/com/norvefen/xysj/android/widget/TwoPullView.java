package com.norvefen.xysj.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * A scroll view pulled at both ends: down for the previous item, up for the next.
 */
public class TwoPullView extends PullToRefreshScrollView {

	public TwoPullView(Context context) {
		super(context);
		setMode(Mode.BOTH);
	}

	public TwoPullView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMode(Mode.BOTH);
	}
}
