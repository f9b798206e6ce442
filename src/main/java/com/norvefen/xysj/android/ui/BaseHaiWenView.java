/*
 * Layout that adds a subclass-supplied root view containing a `TwoPullView` and uses its pull
 * gestures for previous/next navigation around the current `WHBase` item. A pull-down either
 * requests page 0 through the fragment or asks it for the previous page locally. A pull-up shows a
 * banner, requests the next page, or moves to the next page locally. The shared `mData` drives the
 * header and footer labels and the banner/more checks, so `bindData` must supply it before any
 * pull. The `isRefresh` flag records the pull direction for the response callback.
 */
package com.norvefen.xysj.android.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.norvefen.xysj.android.AppContext;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.lib.net.SimpleJSOResponse;
import com.norvefen.xysj.android.model.WHBase;
import com.norvefen.xysj.android.net.DLog;
import com.norvefen.xysj.android.utils.TimeUtil;
import com.norvefen.xysj.android.utils.ToastUtil;
import com.norvefen.xysj.android.widget.TwoPullView;

import org.json.JSONObject;

public abstract class BaseHaiWenView<T> extends RelativeLayout implements
		MainActivity.TitleClickListener,
		PullToRefreshBase.OnRefreshListener2<ScrollView> {

	/**
	 * `setTipTitle`, `hasBanner`, `hasMore` and `getPage` all read this field, so it must be
	 * non-null before any of them runs.
	 */
	public WHBase mData;
	
	public BasicFragment mFragment;
	public ScrollView mScrollView;
	public TwoPullView mPullView;
	/**
	 * A single response object, created in `init`, serves every request made from this view.
	 */
	private Response mResponse;
	public Context context;
	/**
	 * Set to true on pull-down and false on pull-up, before any request starts, because
	 * `Response.onSuccessResponse` reads it to decide whether to show the "already latest" toast.
	 */
	public boolean isRefresh;
	/**
	 * `init` calls the abstract `getRootView` and `initView` from inside this super constructor,
	 * so they run before any subclass field initializers. The fragment must already be attached,
	 * since its activity is used as the context.
	 */
	public BaseHaiWenView(BasicFragment fragment) {
		super(fragment.getActivity());
		mFragment = fragment;
		context = mFragment.getActivity();
		init();
		MainActivity.registerClickListener(this);
	}
	/**
	 * 点击标题出发的事件
	 */
	@Override
	public void onTitleClick(View view) {
		mScrollView.scrollTo(0, 0);		
	}
	
	private void init() {
		// Built first because the `Response` constructor reads `mFragment`, which the constructor
		// has already assigned.
		mResponse = new Response<T>(this);
		View view = getRootView();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(view, params);
		// Runs before `initView`, so subclasses can already use `mPullView` and `mScrollView`
		// there.
		initPullView(view);
		//初始化View
		initView(view);
	}
	
	@Override
	public abstract View getRootView();

	protected abstract void initView(View view);

	/**
	 * Places the fragment into a full HTML page with a device-width viewport and CSS that caps
	 * images at 100% width. `bodyHTML` is inserted as is.
	 */
	public String getHtmlData(String bodyHTML) {
        String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>"; 
        return "<html>" + head + "<body bgcolor=\"#f1f1f1\">" + bodyHTML + "</body></html>"; 
    } 
	
	private void initPullView(View view) {
		mPullView = (TwoPullView) view.findViewById(R.id.pullview);
		mScrollView = mPullView.getRefreshableView();
		mPullView.setOnRefreshListener(this);
	}
	
	/**
	 * Header proxies `(true, false)` show the previous item and footer proxies `(false, true)`
	 * show the next. For example, a non-empty `pretitle` "A" with a nonzero `pretime` gives
	 * "上一篇：A" plus a formatted date. An empty title or a time of 0 gives the end text and an empty
	 * date. All three state labels get the same text, so the label does not change as the pull
	 * progresses.
	 */
	protected void setTipTitle() {
		String pretitle, nextitle, prelabel, nextlabel;
		if (TextUtils.isEmpty(mData.pretitle) || mData.pretime == 0) {
			pretitle = "已经是第一篇了";
			prelabel = "";
		} else {
			pretitle = "上一篇：" + mData.pretitle;
			prelabel = getShowTime(mData.pretime);
		}
		
		mPullView.getLoadingLayoutProxy(true, false).setRefreshingLabel(pretitle);
		mPullView.getLoadingLayoutProxy(true, false).setReleaseLabel(pretitle);
		mPullView.getLoadingLayoutProxy(true, false).setPullLabel(pretitle);
		mPullView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(prelabel);
		
		if (TextUtils.isEmpty(mData.nexttitle) || mData.nexttime == 0) {
			nextitle = "没有更多内容了";
			nextlabel = "";
		} else {
			nextitle = "下一篇：" + mData.nexttitle;
			nextlabel = getShowTime(mData.nexttime);
		}
		mPullView.getLoadingLayoutProxy(false, true).setRefreshingLabel(nextitle);
		mPullView.getLoadingLayoutProxy(false, true).setReleaseLabel(nextitle);
		mPullView.getLoadingLayoutProxy(false, true).setPullLabel(nextitle);
		mPullView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(nextlabel);
		
	}	

	/**
	 * 关闭刷新
	 * @param isScroll 是否要回到顶部
	 */
	public void closePull(boolean isScroll) {
		// Ends the pull animation; `onSuccessResponse` and `onFailResponse` pass false, while
		// local page moves pass true to return to the top.
		mPullView.onRefreshComplete();
		if (isScroll)
			mScrollView.scrollTo(0, 0);
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		isRefresh = true;
		// The fragment decides whether a pull-down goes to the network. If not, the previous page
		// is shown locally and the labels are rebuilt from `mData`.
		if (mFragment.pullDownLoadNetwork()) {
			mFragment.executeRequest(MainActivity.mAuthorId, 0, true, mResponse);
		} else {
			mFragment.prePage(true);
			closePull(true);
			setTipTitle();
		}
	}
	
	public void executeRequest() {
		// Shows the refreshing indicator first, then requests page 0 as a refresh, like a network
		// pull-down.
		mPullView.setRefreshing();
		mFragment.executeRequest(MainActivity.mAuthorId, 0, true, mResponse);
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		isRefresh = false;
		if (mFragment.pullUpLoadNetwork()) {
			//判断是否可以显示大图
			if (hasBanner()) {
				mFragment.setBannerView();
				closePull(true);
				setTipTitle();
			} else if (hasMore()) {
				// Requests the page after the fragment's current one; false marks it as an append,
				// not a refresh.
				mFragment.executeRequest(MainActivity.mAuthorId, mFragment.getPage() + 1, false, mResponse);
			} else {
				ToastUtil.showText(getContext(), "没有更多内容");
				closePull(false);
			}
		} else {
			mFragment.nextPage();
			closePull(true);
			setTipTitle();
		}
	}
	
	/**
	 * @return the page
	 */
	protected int getPage() {
		return mData.page;
	}	
	
	/**
	 * Static nested callback that reaches the view only through its stored reference. Both
	 * outcomes end the pull without scrolling.
	 */
	static class Response<T> extends SimpleJSOResponse{
		private BaseHaiWenView view;
		public Response(BaseHaiWenView view) {
			super(view.mFragment.getActivity());
			this.view = view;
		}
		@Override
		public boolean onFailResponse(Exception e) {
			view.closePull(false);
			return false;
		}
		@Override
		public void onSuccessResponse(JSONObject response) {
			view.closePull(false);
			// Labels are rebuilt from whatever `mData` holds at this point; this callback does not
			// parse the response.
			view.setTipTitle();
			DLog.d("basehaiwenView", "onSuccessResponse");
			if (view.isRefresh) {
				ToastUtil.showText(AppContext.getInstance(), "已经是最新内容");
			}
		}
		
	}
	
	/**
	 * 绑定数据
	 * @param data WHBase
	 */
	public void bindData(WHBase data) {
		// The field is assigned before `refreshView` and `setTipTitle` because `setTipTitle` reads
		// `mData` rather than the argument.
		mData = data;
		refreshView(data);
		//设置标题
		setTipTitle();		
	}
	
	public void bindData() {
		// Re-renders the item already held, e.g. after the view has been rebuilt.
		bindData(mData);
	}

	public abstract void refreshView(WHBase data);
	
	public boolean hasBanner() {
		// True only when the item has a non-empty thumb and is not marked as a banner; an empty
		// thumb always gives false.
		return (!TextUtils.isEmpty(mData.thumb) && !mData.isBanner);
	}
	
	protected boolean hasMore() {
		// Mirrors the "no more" test in `setTipTitle`: both a nonzero `nexttime` and a non-empty
		// `nexttitle` are required.
		return mData.nexttime != 0 && !TextUtils.isEmpty(mData.nexttitle);
	}
	/**
	 * @return the mData
	 */
	public WHBase getData() {
		return mData;
	}	
	
	public void openBrowser(String href) {
		if (TextUtils.isEmpty(href)) return;
		Uri uri;
		if (!href.startsWith("http://") && !href.startsWith("https://")) {
			uri = Uri.parse("http://"+href);
		} else {
			uri = Uri.parse(href);
		}
		
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(intent);
	}
	
	public String getShowTime(long time) {
		String ptimed = TimeUtil.formatTime(time, "dd");
		// The "MM" text is parsed to an int, so "03" becomes index 3 into `EN_MONTHS`. The result
		// reads as day, month name, a comma, then year.
		String ptimem = TimeUtil.EN_MONTHS[Integer.valueOf(TimeUtil.formatTime(time, "MM"))];
		String ptimey = TimeUtil.formatTime(time, "yyyy");
		return ptimed + " " + ptimem
				+ "," + ptimey;
	}
}
