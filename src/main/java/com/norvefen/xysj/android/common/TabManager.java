package com.norvefen.xysj.android.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;

import com.norvefen.xysj.android.constants.ServiceProtocolBasic;
import com.norvefen.xysj.android.ui.ArticleFragment;
import com.norvefen.xysj.android.ui.HaiyouFragment;
import com.norvefen.xysj.android.ui.MyselfFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's bottom tabs: 0 "myself", 1 "article", 2 "haiyou". Each tab's fragment is
 * created once, added to the container under its tag, and later only hidden or shown.
 */
public class TabManager {

	public static final class TabInfo {
		public final String tag;
		public final Class<?> clss;
		public final Bundle args;
		public Fragment fragment;

		TabInfo(String tag, Class<?> clss, Bundle args) {
			this.tag = tag;
			this.clss = clss;
			this.args = args;
		}
	}

	private final FragmentActivity mActivity;
	private final FragmentManager mManager;
	private final int mContainerId;
	private final List<TabInfo> mTabs = new ArrayList<TabInfo>();
	private TabInfo mLastTab;

	public TabManager(FragmentActivity activity, FragmentManager manager, int containerId) {
		mActivity = activity;
		mManager = manager;
		mContainerId = containerId;
	}

	/**
	 * Registers the tabs of the bottom bar (whose buttons the activity drives) in its order. A
	 * fragment already restored by the FragmentManager is taken over.
	 */
	public void initTabs(LinearLayout tabs) {
		mTabs.clear();
		addTab("myself", MyselfFragment.class, null);
		addTab("article", ArticleFragment.class, urlArgs(ServiceProtocolBasic.GET_WENZHANG_LIST_URL));
		addTab("haiyou", HaiyouFragment.class, urlArgs(ServiceProtocolBasic.HY_LIST_URL));
	}

	private static Bundle urlArgs(String url) {
		Bundle args = new Bundle();
		args.putString("url", url);
		return args;
	}

	private void addTab(String tag, Class<?> clss, Bundle args) {
		TabInfo info = new TabInfo(tag, clss, args);
		info.fragment = mManager.findFragmentByTag(tag);
		mTabs.add(info);
	}

	/** The tag of the tab at index, or null out of range. */
	public String getFragmentTagByIndex(int index) {
		return index >= 0 && index < mTabs.size() ? mTabs.get(index).tag : null;
	}

	public TabInfo getTabInfo(String tag) {
		for (TabInfo info : mTabs) {
			if (info.tag.equals(tag)) {
				return info;
			}
		}
		return null;
	}

	/** The tab now shown, for a fragment that the activity put in the container itself. */
	public void setLastTabInfo(TabInfo tabInfo) {
		mLastTab = tabInfo;
	}

	/**
	 * Hides the shown tab's fragment and shows (or first adds) the one at position, in ft or a new
	 * transaction that the caller commits. Null when that tab is already shown.
	 */
	public FragmentTransaction doTabChanged(int position, FragmentTransaction ft) {
		TabInfo newTab = getTabInfo(getFragmentTagByIndex(position));
		if (newTab == null || newTab == mLastTab) {
			return null;
		}
		if (ft == null) {
			ft = mManager.beginTransaction();
		}
		if (mLastTab != null && mLastTab.fragment != null) {
			ft.hide(mLastTab.fragment);
		}
		showTab(newTab, ft);
		mLastTab = newTab;
		return ft;
	}

	private void showTab(TabInfo tab, FragmentTransaction ft) {
		if (tab.fragment == null) {
			tab.fragment = Fragment.instantiate(mActivity, tab.clss.getName(), tab.args);
			ft.add(mContainerId, tab.fragment, tab.tag);
		} else {
			ft.show(tab.fragment);
		}
	}

	/**
	 * After re-creation every restored fragment is visible again: shows the tab of currentTag and
	 * hides the others.
	 */
	public void handleViewStateRestored(String currentTag) {
		TabInfo current = getTabInfo(currentTag);
		if (current == null) {
			return;
		}
		FragmentTransaction ft = mManager.beginTransaction();
		for (TabInfo tab : mTabs) {
			if (tab != current) {
				Fragment f = tab.fragment != null ? tab.fragment : mManager.findFragmentByTag(tab.tag);
				if (f != null) {
					ft.hide(f);
				}
			}
		}
		showTab(current, ft);
		mLastTab = current;
		ft.commitAllowingStateLoss();
	}

	/** Drops the fragments held once the activity's views are gone. */
	public void handleDestroyView() {
		for (TabInfo tab : mTabs) {
			tab.fragment = null;
		}
		mLastTab = null;
	}
}
