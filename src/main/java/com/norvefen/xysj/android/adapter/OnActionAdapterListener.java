/*
 * Callback for an action on an adapter item, given the view, its data and position.
 */
package com.norvefen.xysj.android.adapter;

import android.view.View;

public interface OnActionAdapterListener {
	public void onActionView(View v, Object o, int pos);
}
