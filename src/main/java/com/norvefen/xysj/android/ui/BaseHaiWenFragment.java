/*
 * Base fragment for screens that hold a list of items of type T, keeping a topic id `oid` and a
 * `showImg` flag; subclasses supply the data, banner check, redraw and big-image actions.
 * `onCreate` overwrites `oid` with the stored "author_id" preference, so a value passed to
 * `setOid` before `onCreate` runs is replaced.
 */
package com.norvefen.xysj.android.ui;

import android.os.Bundle;
import android.view.View;

import com.norvefen.xysj.android.AppContext;
import com.norvefen.xysj.android.utils.PreferencesUtil;

import java.util.List;

public abstract class BaseHaiWenFragment<T> extends BaseFragment {
	
	/**
	 * 数据的主题id
	 */
	public int oid;
	public boolean showImg = false;
	
	/**
	 * @param oid the oid to set
	 */
	public void setOid(int oid) {
		this.oid = oid;
	}
	public abstract void setData(List<T> mData);
	public abstract boolean hasBanner();
	public abstract List<T> getAllData();
	public abstract void refreshView(List<T> data);
	public abstract void showBigImg();
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When no "author_id" preference exists, `SelAuthorActivity.OID_LT` is used as the
		// default.
		oid = PreferencesUtil.getInt(AppContext.getInstance(), "author_id", SelAuthorActivity.OID_LT);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	/**
	 * @return the showImg
	 */
	public boolean isShowImg() {
		return showImg;
	}

}
