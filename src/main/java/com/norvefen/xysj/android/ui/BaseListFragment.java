/*
 * Abstract list fragment that wires a `ListView`, a `WaitingLayout` and a `ListUIManager`, and
 * sends list requests through the app's request queue. `onCreate` builds the shared `ListResponse`
 * and gets the queue, and `onCreateView` builds the views and the manager, so both must run before
 * `fetchData`. Each fetch cancels the pending request and queues a fresh one. Results pass through
 * `ListResponse` to `parseData`, then the manager, then the subclass hooks. The `isRefresh` flag,
 * set on each fetch, is read by the retry listener and by `setupListview`.
 */
package com.norvefen.xysj.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norvefen.xysj.android.AppClient;
import com.norvefen.xysj.android.common.IAdapter;
import com.norvefen.xysj.android.common.IEmptyView;
import com.norvefen.xysj.android.common.IListUIStandard;
import com.norvefen.xysj.android.common.ListUIManager;
import com.norvefen.xysj.android.lib.net.SimpleJSOResponse;
import com.norvefen.xysj.android.net.Request;
import com.norvefen.xysj.android.net.RequestQueue;
import com.norvefen.xysj.android.widget.WaitingLayout;

import java.util.List;

import org.json.JSONObject;

public abstract class BaseListFragment<T> extends BaseFragment implements
		IListUIStandard<T> {

	protected WaitingLayout mWaitingLayout;
	protected ListView mListView;
	/**
	 * Created once in `onCreate` and reused for every request this fragment sends.
	 */
	protected ListResponse<T> mResponse;
	private ListUIManager mListViewManager;
	protected Request<T> mRequest;
	private RequestQueue mQueue;
	/**
	 * True means a reload from the first page, false means an append of the next page. The default
	 * is true.
	 */
	protected boolean isRefresh = true;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mResponse = new ListResponse<T>(this);
		mQueue = AppClient.getInstance().getRequestQueue(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The waiting layout is created first because `onBindToroot` wraps the subclass view
		// inside it, and `createListView` is then given that wrapped root.
		mWaitingLayout = new WaitingLayout(getActivity());
		mWaitingLayout.setOnClickToResponseView(new ViewOnClickListener());
		ViewGroup oldResult = (ViewGroup) prepareOnCreateView(inflater, container, savedInstanceState);
		View finalResult = onBindToroot(oldResult);
		mListView = createListView(finalResult);
		//管理ListView的view
		mListViewManager = new ListUIManager(getActivity(), mListView, mWaitingLayout);
		return finalResult;
	}

	/**
	 * Subclasses can override this to change how their view is placed into the waiting layout.
	 */
	protected View onBindToroot(ViewGroup oldResult) {
		return mWaitingLayout.onBindToRoot(oldResult);
	}

	public void fetchDataAfterSelection() {
		fetchData(true);
	}
	
	public void fetchData(boolean isRefresh) {
		// Stored before the request is sent so the retry listener and `setupListview` see the mode
		// of the latest fetch.
		this.isRefresh = isRefresh;
		// The request still pending is cancelled first, so only the latest one answers.
		cancel();
		mRequest = createRequest();
		mQueue.add(mRequest);
	}
	
	@Override
	public ListView createListView() {
		return null;
	}
	
	public abstract ListView createListView(View parent);
	
	public abstract View prepareOnCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	/****************************非必要都不用实现************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, Bundle savedInstanceState) {
		return null;
	}

	/**
	 * Passes the error to the manager, which owns the error display of the waiting layout.
	 */
	public void onExceptionResponse(Exception e) {
		mListViewManager.onErrorResponse(e);
	}

	class ViewOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Retry tap is ignored while the activity is a back activity. Otherwise the failed load
			// is repeated: a refresh from page 0, a load-more after the kept page.
			if (getActivity() instanceof BaseActivity && ((BaseActivity)getActivity()).isBackActivity()) {
				return;
			} else {
				if (isRefresh)
					setCurPage(0);
				// The progress view is shown before the fetch so the retry tap gives feedback
				// immediately.
				mWaitingLayout.showProgressView();
				fetchData(isRefresh);
			}
		}

	}

	public void setEmptyView(IEmptyView emptyView) {
		mListViewManager.setEmptyView(emptyView);
	}

	public void setShowDefaultEmptyView(boolean showDefaultEmptyView) {
		mListViewManager.setShowDefaultEmptyView(showDefaultEmptyView);
	}

	/**
	 * These paging methods only delegate; the fragment keeps no page count of its own.
	 */
	public int getNextPage() {
		return mListViewManager.getNextPage();
	}

	public void setTotal(int total) {
		mListViewManager.setTotal(total);
	}

	public int getTotal() {
		return mListViewManager.getTotal();
	}

	public boolean hasMore() {
		return mListViewManager.hasMore();
	}

	public void setCurPage(int page) {
		mListViewManager.setCurPage(page);
	}

	public <T> void setupListview(IAdapter<T> adapter, List<T> data) {
		// Passes the mode of the last `fetchData` call with the adapter and data.
		mListViewManager.setupListview(adapter, data, isRefresh);
	}
	
	protected abstract void onListViewFailResponse(Exception e);
	protected abstract void onListViewSucessResponse(JSONObject response);
	
	protected static class ListResponse<T> extends SimpleJSOResponse {
		
		BaseListFragment<T> fragment;

		public ListResponse(BaseListFragment<T> fragment) {
			super(fragment.getActivity());
			this.fragment = fragment;
		}

		/**
		 * The manager handles the error first, then the subclass hook runs.
		 */
		@Override
		public boolean onFailResponse(Exception e) {
			fragment.onExceptionResponse(e);
			fragment.onListViewFailResponse(e);
			return true;
		}

		@Override
		public void onSuccessResponse(JSONObject response) {
			fragment.parseData((T) response);
			fragment.mListViewManager.onResponse();
			fragment.onListViewSucessResponse(response);
		}

	}
	
	@Override
	public void onDestroyView() {
		// The pending request is cancelled once the views are gone; `onDetach` cancels again.
		cancel();
		super.onDestroyView();
	}
	
	@Override
	public void onDetach() {
		cancel();
		super.onDetach();
	}
	
	private void cancel() {
		// Does nothing before the first `fetchData`, when no request exists yet.
		if (mRequest != null) {
			mRequest.cancel();
		}
	}
}
