/*
 * Shows paged items for two authors: an outer two-page pager switches author, and each outer page
 * holds an inner pager whose pages come from the shared mAllData list. On view creation it uses
 * the subclass's cached data or requests page 0 from requestUrl; Response then parses with the
 * subclass's parseData, and updateView replaces or appends page lists. The collect and like
 * buttons act on the item getWHBase picks from the current author and inner position. Collect and
 * cancel-collect change local state only after the server reports success, but a like updates the
 * view and preferences before its request goes out.
 */
package com.norvefen.xysj.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvefen.xysj.android.AppClient;
import com.norvefen.xysj.android.AppContext;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.common.UmengEventWraper;
import com.norvefen.xysj.android.data.parse.SimpleParse;
import com.norvefen.xysj.android.lib.net.JsonObjectRequestWrapper;
import com.norvefen.xysj.android.lib.net.SimpleJSOResponse;
import com.norvefen.xysj.android.model.WHBase;
import com.norvefen.xysj.android.net.DLog;
import com.norvefen.xysj.android.utils.CommonUtil;
import com.norvefen.xysj.android.utils.PreferencesUtil;
import com.norvefen.xysj.android.utils.TimeUtil;
import com.norvefen.xysj.android.utils.ToastUtil;
import com.norvefen.xysj.android.widget.NonScrollViewPager;
import com.norvefen.xysj.android.widget.VerticalViewPager;
import com.norvefen.xysj.android.widget.WaitingLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class BasicFragment<T extends WHBase> extends BaseFragment implements
		View.OnClickListener, View.OnLongClickListener ,ViewPager.OnPageChangeListener{

	private static final String TAG = "BasicFragment";
	protected WaitingLayout layout;

	/**
	 * Set true when onViewCreated showed cached data instead of requesting page 0.
	 */
	protected boolean hasCache;

	protected TextView mPointNum;
	
	/**
	 * Mode of the latest executeRequest: true replaces mAllData, false appends to it.
	 */
	protected boolean isRefresh = true;
	/**
	 * Taken from the "url" argument in onCreate and used as the base of every list request; stays
	 * null if the argument is absent.
	 */
	protected String requestUrl;

	/**
	 * One entry per loaded page, and each entry's list is indexed by author (entry 1 for OID_DDZ,
	 * entry 0 otherwise). Both FragmentViewAdapters hold this same list, so changes here reach
	 * them on notifyDataSetChanged; reassigning the field does not.
	 */
	protected List<List<T>> mAllData;

	private ImageButton fx;
	protected ImageButton sc;
	protected View zan;
	
	protected ViewPager mViewpager;
	
	protected FragmentAdapter fragmentAdapter;

	/**
	 * Inner pagers for outer pages 0 and 1, assigned in FragmentAdapter.instantiateItem and null
	 * until the outer pager creates them.
	 */
	private NonScrollViewPager mDDZPager;
	private NonScrollViewPager mLTPager;
	
	/**
	 * Holds the action buttons; FragmentAdapter.onPageSelected hides it for banner items.
	 */
	private View mActionContainer;
	/**
	 * Page number sent by the most recent executeRequest.
	 */
	private int page;

	public void setOid(){
		updateViewPagerItem();
	}
	
	/**
	 * Moves the outer pager without animation to the page of MainActivity.mAuthorId (0 for
	 * OID_DDZ, 1 otherwise), then resyncs the buttons.
	 */
	public void updateViewPagerItem(){
		if(mViewpager != null){
			
			if(MainActivity.mAuthorId == SelAuthorActivity.OID_DDZ){
				mViewpager.setCurrentItem(0,false);
			}else{
				mViewpager.setCurrentItem(1,false);
			}
			
			changeOidState();
		}
	}

	public int getPage() {
		return page;
	}

	/**
	 * For banner subclasses both inner pagers step back one page first; the buttons are then
	 * refreshed from the item now selected.
	 */
	private void changeOidState() {
		
		if(mViewpager != null){
			
			if(isBanner()){
				prePage(false);
			}
			
			WHBase base = getWHBase();
			refreshDzAndScView(base);
		}
	}

	/**
	 * Builds "dd Month,yyyy": the "MM" text is parsed with Integer.valueOf and used directly as
	 * the index into TimeUtil.EN_MONTHS.
	 */
	public String getShowTime(long time) {
		String ptimed = TimeUtil.formatTime(time, "dd");
		String ptimem = TimeUtil.EN_MONTHS[Integer.valueOf(TimeUtil
				.formatTime(time, "MM"))];
		String ptimey = TimeUtil.formatTime(time, "yyyy");
		return ptimed + " " + ptimem + "," + ptimey;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null && getArguments().containsKey("url")) {
			requestUrl = getArguments().getString("url");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// WaitingLayout wraps the inflated root, and the view returned by onBindToRoot is what
		// this fragment shows, so the buttons are looked up in it.
		layout = new WaitingLayout(getActivity());

		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_article_layout, null);
		
		mViewpager = (ViewPager) rootView.findViewById(R.id.pager);

		ViewGroup contentView = (ViewGroup) layout.onBindToRoot(rootView);

		fx = (ImageButton) contentView.findViewById(R.id.fx);
		sc = (ImageButton) contentView.findViewById(R.id.sc);
		zan = contentView.findViewById(R.id.zan);
		mPointNum = (TextView) zan.findViewById(R.id.praise);

		mActionContainer = contentView.findViewById(R.id.action_container);
		
		fx.setOnClickListener(this);
		sc.setOnClickListener(this);
		zan.setOnClickListener(this);
		// A tap on the waiting layout's result view comes back to onClick as container_response
		// and retries page 0.
		layout.setOnClickToResponseView(this);

		mViewpager.setOnPageChangeListener(this);
		
		// Installs the outer adapter now; onViewCreated runs it again when cached data has
		// replaced mAllData, so new inner adapters get that list.
		setAdapter();
		return contentView;
	}

	/**
	 * Page 0 of the given author in refresh mode, with no extra callback.
	 */
	protected void executeFirstRequest(int oid, int page) {
		executeRequest(oid, page, true, null);
	}

	/**
	 * Records mode and page, adds oid, page and the session token when logged in, and queues a GET
	 * through AppClient. The optional simpleJSOResponse is told the outcome after this fragment
	 * has handled it.
	 */
	protected void executeRequest(int oid, int page, boolean isRefresh, SimpleJSOResponse simpleJSOResponse) {
		this.isRefresh = isRefresh;
		this.page = page;
		String url = requestUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("oid", oid + "");
		params.put("page", page + "");
		if (CommonUtil.isAppLogin()) {
			String token = PreferencesUtil.getString(getActivity(),
					"session_token");
			params.put("session_token", token);
		}
		url = CommonUtil.convertReqParamToGetMethodUrl(url, params);

		// Each Response keeps its own isRefresh, so a reply is applied in the mode of the request
		// that produced it.
		Response<T> response = new Response<T>(this, isRefresh, simpleJSOResponse);

		JsonObjectRequestWrapper request = new JsonObjectRequestWrapper(url,
				response);
		AppClient.getInstance().addRequest(request);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 请求数据
		// 1、首先加载数据（假设有）
		mAllData = hasCacheData();
		DLog.d(TAG, "cacha data size:" + (mAllData == null ? 0 : mAllData.size()));

		// An empty cached list counts as no cache: mAllData becomes a fresh list and the progress
		// view covers the screen until Response closes it.
		if (mAllData != null && !mAllData.isEmpty()) {
			setAdapter();
			hasCache = true;
		} else {
			mAllData = new ArrayList<List<T>>();
			layout.showProgressView();
			// 2、请求网络
			executeFirstRequest(MainActivity.mAuthorId, 0);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Called only by CancelResponse after the server confirms; resets the item's issc and the
	 * button.
	 */
	private void cancelSc() {
		WHBase info = getWHBase();
		if (info != null) {
			ToastUtil.showText(AppContext.getInstance(), "取消收藏");
			sc.setSelected(false);
			info.issc = 0;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.container_response:
			//点击重新加载
			layout.showProgressView();
			executeFirstRequest(MainActivity.mAuthorId, 0);
			break;
		case R.id.sc:

			// Collecting needs a login; otherwise the login screen opens and nothing is sent.
			if (!CommonUtil.isAppLogin()) {
				CommonUtil.startActivity(getActivity(), LoginActivity.class);
				return;
			}

			WHBase base = getWHBase();
			if (base != null) {
				// issc 0 means not yet collected, so a collect request is sent; any other value
				// sends a cancel request.
				if (base.issc == 0) {
					executeSCRequest(base.id);
				} else {
					// cancel
					exectueCancelRequest(base.id);
				}

				if (this instanceof HaiyouFragment) {
					UmengEventWraper.onEvent(getActivity(),
							"collect_haiyou_btn_click");
				} else {
					UmengEventWraper.onEvent(getActivity(),
							"collect_article_btn_click");
				}
			}

			break;
		case R.id.zan:
			if (this instanceof HaiyouFragment) {
				UmengEventWraper.onEvent(getActivity(),
						"favour_alsosome_btn");
			} else {
				UmengEventWraper
						.onEvent(getActivity(), "favour_article_btn");
			}
			executeDZRequest();
			break;

		}

	}

	/**
	 * Toggles the like at once: if zan was not selected, jj is 1 and a point of 4 becomes 5; if it
	 * was, jj is 0 and 4 becomes 3. The new state is saved before the request, and DianZanResponse
	 * does not undo it.
	 */
	private void executeDZRequest() {

		WHBase info = getWHBase();
		int jj = 0;
		if (info != null) {
			if (zan.isSelected()) {
				jj = 0;
			} else {
				jj = 1;
			}
			zan.setSelected(!zan.isSelected());
			if (jj == 1) {
				info.point++;
				// The flag is keyed by the item's pubtime as text; refreshDzAndScView reads the
				// same key to restore the like state.
				PreferencesUtil.putBoolean(getActivity(), info.pubtime + "",
						true);
			} else {
				info.point-- ;
				PreferencesUtil.putBoolean(getActivity(), info.pubtime + "",
						false);
			}

			//requestDzing
			mPointNum.setText(info.point + "");
			
			String url = "http://app-server.example/hy_dzim.php";

			Map<String, String> params = new HashMap<String, String>();
			params.put("id", info.id);
			params.put("jj", jj + "");
			url = CommonUtil.convertReqParamToGetMethodUrl(url, params);

			DianZanResponse response = new DianZanResponse(this);
			JsonObjectRequestWrapper request = new JsonObjectRequestWrapper(url,
					response);
			AppClient.getInstance().addRequest(request);
		}
	}

	/**
	 * Shows a progress dialog that CancelResponse closes on both success and failure; the token is
	 * sent only when one is stored.
	 */
	private void exectueCancelRequest(String id) {
		showProgressDialog();
		String url = "http://app-server.example/hy_qxsc.php";

		Map<String, String> params = new HashMap<String, String>();
		params.put("sid", id);
		String token = PreferencesUtil.getString(AppContext.getInstance(),
				"session_token");
		if (token != null) {
			params.put("session_token", token);
		}
		url = CommonUtil.convertReqParamToGetMethodUrl(url, params);

		CancelResponse response = new CancelResponse(this);
		JsonObjectRequestWrapper request = new JsonObjectRequestWrapper(url,
				response);
		AppClient.getInstance().addRequest(request);

	}

	/**
	 * Shows a progress dialog that ShouChangResponse closes; the token is put in the params even
	 * when getString returns null.
	 */
	private void executeSCRequest(String id) {
		showProgressDialog();
		String url = "http://app-server.example/hy_scing.php";

		Map<String, String> params = new HashMap<String, String>();
		params.put("sid", id);
		String token = PreferencesUtil.getString(AppContext.getInstance(),
				"session_token");
		params.put("session_token", token);
		url = CommonUtil.convertReqParamToGetMethodUrl(url, params);

		ShouChangResponse response = new ShouChangResponse(this);
		JsonObjectRequestWrapper request = new JsonObjectRequestWrapper(url,
				response);
		AppClient.getInstance().addRequest(request);
	}

	/**
	 * Like replies only get parsed; the outcome changes neither the view nor the saved flag.
	 */
	static class DianZanResponse extends SimpleJSOResponse {

		private BasicFragment fragment;

		public DianZanResponse(BasicFragment fragment) {
			super(fragment.getActivity());
			this.fragment = fragment;
		}

		@Override
		public boolean onFailResponse(Exception error) {
			return true;
		}

		@Override
		public void onSuccessResponse(JSONObject response) {
			SimpleParse parse = new SimpleParse(response);
			parse.isSuccess();
		}

	}

	/**
	 * On success clears the collected state through cancelSc; the dialog is closed in every case.
	 */
	static class CancelResponse extends SimpleJSOResponse {

		private BasicFragment basicFragment;

		public CancelResponse(BasicFragment basicFragment) {
			super(basicFragment.getActivity());
			this.basicFragment = basicFragment;
		}

		@Override
		public boolean onFailResponse(Exception error) {
			basicFragment.closeProgressDialog();
			return true;
		}

		@Override
		public void onSuccessResponse(JSONObject response) {
			SimpleParse parse = new SimpleParse(response);
			if (parse.isSuccess()) {
				basicFragment.cancelSc();
			}
			basicFragment.closeProgressDialog();
		}

	}

	/**
	 * Reply handler for list requests, holding the fragment, the request's mode and an optional
	 * callback to notify afterwards.
	 */
	static class Response<T> extends SimpleJSOResponse {

		private BasicFragment fragment;
		private boolean isRefresh;

		private SimpleJSOResponse simpleJSOResponse;

		public Response(BasicFragment fragment, boolean isRefresh, SimpleJSOResponse simpleJSOResponse) {
			super(fragment.getActivity());
			this.fragment = fragment;
			this.isRefresh = isRefresh;
			this.simpleJSOResponse = simpleJSOResponse;
		}

		@Override
		public boolean onFailResponse(Exception error) {
			// Only while the waiting layout is showing (first load or retry) is the retry message
			// put up; later load failures leave the current pages in place.
			if (fragment.layout.isShowing()) {
				fragment.layout.showResultView(-1, "网络错误，点击重新获取");
			}
			if(simpleJSOResponse != null){
				simpleJSOResponse.onFailResponse(error);
			}
			return false;
		}

		@Override
		public void onSuccessResponse(JSONObject response) {
			// When parseData returns null, mAllData is left as it was but the progress view still
			// closes and the callback still runs.
			List<T> data = fragment.parseData(response) ;
			
			//从网络加载数据
			if (data != null) {
				fragment.updateView(data, isRefresh);
				
				//处理dz和sc状态
				WHBase base = fragment.getWHBase();
				fragment.refreshDzAndScView(base);
			}

			fragment.layout.closeProgressView();
			if(simpleJSOResponse != null){
				simpleJSOResponse.onSuccessResponse(response);
			}
		}
	}

	/**
	 * More pages exist only when the current item has a nonzero nexttime and a non-empty
	 * nexttitle.
	 */
	private boolean hasMore() {
		
		WHBase base = getWHBase();
		return base != null && base.nexttime != 0 && !TextUtils.isEmpty(base.nexttitle);
		
	}
	
	/**
	 * index is an inner pager position and so an index into mAllData; returns null while no data
	 * is loaded.
	 */
	private WHBase getWHBase(int index) {
		
		WHBase base = null;
		
		if (mAllData != null && !mAllData.isEmpty()) {
			
			List<T> data = mAllData.get(index);
			
			// Same author choice as FragmentViewAdapter: with OID_DDZ selected, page 2 yields
			// mAllData.get(2).get(1).
			base = data.get(MainActivity.mAuthorId == SelAuthorActivity.OID_DDZ ? 1 : 0);
		}
		
		return base;
	}
	
	/**
	 * Uses the inner pager of the selected outer page; null if that pager has not been created
	 * yet.
	 */
	private WHBase getWHBase() {
		return getCurVerticalViewPager() == null? null : getWHBase(getCurVerticalViewPager().getCurrentItem());
	}

	protected abstract View createItemView(Object data, int index);

	protected abstract List<T> parseData(JSONObject response);

	// for override

	protected abstract boolean isBanner();

	protected abstract List<List<T>> hasCacheData();
	
	protected abstract void saveNewData(List<List<T>> allData);

	protected abstract void setBannerView();

	/**
	 * Restores the like state from preferences, the point count and the collected state for the
	 * given item; a null item leaves the buttons unchanged.
	 */
	protected void refreshDzAndScView(WHBase base) {
		
		if(base != null)
		{
			boolean isZan = PreferencesUtil.getBoolean(getActivity(), base.pubtime + "", false);
			zan.setSelected(isZan);
			mPointNum.setText(base.point + "");
			
			sc.setSelected((base.issc != 0));
		}
	}

	@Override
	public boolean onLongClick(View v) {
		return true;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	/**
	 * Outer page 0 selects OID_DDZ in MainActivity and page 1 the other author; the analytics
	 * event also depends on the activity's current position being 1 or 2.
	 */
	@Override
	/**
	 * 0、1
	 */
	public void onPageSelected(int position) {
		MainActivity activity = (MainActivity) getActivity();
		if(position == 0){
			activity.setAuthorOfDDZ();
			int currentPosition = activity.getCurrentPosition();
			if(currentPosition == 1){
				UmengEventWraper.onEvent(getActivity(), "ddz_article_btn_click");
			}else if(currentPosition == 2){
				UmengEventWraper.onEvent(getActivity(), "ddz_haiyou_btn_click");
			}
		}else{
			activity.setAuthorOfLT();
			int currentPosition = activity.getCurrentPosition();
			if(currentPosition == 1){
				UmengEventWraper.onEvent(getActivity(), "lt_article_btn_click");
			}else if(currentPosition == 2){
				UmengEventWraper.onEvent(getActivity(), "lt_haiyou_btn_click");
			}
		}
		changeOidState();
	}

	public VerticalViewPager getCurVerticalViewPager(){
		// Outer page 0 maps to mDDZPager and any other page to mLTPager.
		return  mViewpager.getCurrentItem() == 0 ? mDDZPager : mLTPager ;
	}
	
	static class MyViewPager extends NonScrollViewPager{

		public MyViewPager(Context context) {
			super(context);
		}
	}
	
	/**
	 * Outer adapter with exactly two pages, one inner pager per author; it also listens to inner
	 * page changes to update the action buttons.
	 */
	public class FragmentAdapter extends PagerAdapter implements VerticalViewPager.OnPageChangeListener{

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			DLog.d("testpager", "parent adapter position:" + position);
			NonScrollViewPager pager = new MyViewPager(getActivity());
			pager.setOnPageChangeListener(this);
			
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT  );  
			pager.setLayoutParams(params);
			int oid = 0;
			// With a count of 2, position 0 creates the OID_DDZ pager and 1 the OID_LT pager, and
			// each is remembered so prePage, nextPage and getWHBase can reach it.
			int index = position % getCount();
			if(index == 0){
				oid = SelAuthorActivity.OID_DDZ;
				mDDZPager = pager;
			}else if(index == 1){
				oid = SelAuthorActivity.OID_LT;
				mLTPager = pager;
			}
			pager.setAdapter(new FragmentViewAdapter(BasicFragment.this, mAllData, oid));
			container.addView(pager);
			return pager;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
			
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged.
			return POSITION_NONE;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Banner items hide the action buttons; other items restore their state before the buttons
		 * are shown again.
		 */
		@Override
		public void onPageSelected(int position) {
			WHBase base = getWHBase();
			if (base != null) {
				//需要设置按钮的状态
				if(base.isBanner){
					mActionContainer.setVisibility(View.GONE);
				}else{
					refreshDzAndScView(base);
					mActionContainer.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Inner adapter with one page per entry of the shared list, each built by the fragment's
	 * createItemView from this adapter's author entry.
	 */
	public static class FragmentViewAdapter extends com.norvefen.xysj.android.widget.PagerAdapter {

		private BasicFragment fragment;
		private List mAllData;
		private int oid;
		
		public FragmentViewAdapter(BasicFragment fragment, List data,int oid) {
			this.fragment = fragment;
			mAllData = data;
			this.oid = oid;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			DLog.d("testpager", "child adapter position:" + position);
			int index = position % getCount();
			List data = (List) mAllData.get(index);
			// OID_DDZ takes entry 1 of the page list and any other oid entry 0, matching
			// getWHBase(int).
			Object o = oid == SelAuthorActivity.OID_DDZ ? data.get(1) : data.get(0);
			View view = fragment.createItemView(o, index);
			container.addView(view);
			return view;
		}

		@Override
		public int getCount() {
			return mAllData.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
	
	/**
	 * Append mode adds the page and advances both inner pagers one step; refresh mode replaces all
	 * pages with this one and rebuilds both inner adapters.
	 */
	protected void updateView(List<T> data, boolean isRefresh){
		
		if (!isRefresh) {
			mAllData.add(data);
			nextPage();
		} else {
			mAllData.clear();
			mAllData.add(data);
			// The inner pagers exist only after the outer adapter has created them, so the first
			// load can arrive before there is anything to notify.
			if(mDDZPager != null && mLTPager != null){
				mDDZPager.getAdapter().notifyDataSetChanged();
				mLTPager.getAdapter().notifyDataSetChanged();
			}
		}
	}
	
	
	/**
	 * A new outer adapter makes the outer pager create new inner pagers and adapters; the start
	 * page follows MainActivity.mAuthorId.
	 */
	private void setAdapter() {
		fragmentAdapter = new FragmentAdapter();
		mViewpager.setAdapter(fragmentAdapter);
		if(MainActivity.mAuthorId == SelAuthorActivity.OID_DDZ){
			mViewpager.setCurrentItem(0);
		}else{
			mViewpager.setCurrentItem(1);
		}
	}
	
	/**
	 * Both inner pagers move together so their positions stay equal whichever author is shown;
	 * both must already exist.
	 */
	public void prePage(boolean isScroll){
		mDDZPager.setCurrentItem((mDDZPager.getCurrentItem() - 1) , isScroll);
		mLTPager.setCurrentItem((mLTPager.getCurrentItem() - 1),isScroll);
	}
	
	public void nextPage(){
		mDDZPager.setCurrentItem((mDDZPager.getCurrentItem() + 1) , true);
		mLTPager.setCurrentItem((mLTPager.getCurrentItem() + 1),true);
	}
	
	/**
	 * True when the selected inner pager is on its first page.
	 */
	public boolean pullDownLoadNetwork() {
		return getCurVerticalViewPager().getCurrentItem() == 0;
	}

	/**
	 * True when the selected inner pager is on its last page, so its adapter count is the number
	 * of pages in mAllData.
	 */
	public boolean pullUpLoadNetwork() {
		return getCurVerticalViewPager().getCurrentItem() == getCurVerticalViewPager().getAdapter().getCount() - 1;
	}

	/**
	 * Collect reply handler: success marks the item collected, error code 3 shows the
	 * already-collected message, other errors show the server's message, and the dialog always
	 * closes.
	 */
	static class ShouChangResponse extends SimpleJSOResponse {

		private BasicFragment fragment;

		public ShouChangResponse(BasicFragment fragment) {
			super(fragment.getActivity());
			this.fragment = fragment;
		}

		@Override
		public boolean onFailResponse(Exception error) {
			fragment.closeProgressDialog();
			return false;
		}

		@Override
		public void onSuccessResponse(JSONObject response) {
			SimpleParse parse = new SimpleParse(response);
			if (parse.isSuccess()) {
				// update view
				fragment.updateSCView();

			} else {
				if (parse.getErrorCode() == 3) {
					ToastUtil.showText(AppContext.getInstance(), "已收藏过");
				} else {
					ToastUtil.showText(AppContext.getInstance(),
							parse.getErrMessage());
				}
			}
			fragment.closeProgressDialog();
		}

	}

	/**
	 * Called only after the server confirms a collect; sets issc to 1 so the next tap sends a
	 * cancel.
	 */
	public void updateSCView() {
		WHBase info = getWHBase();
		if (info != null) {
			ToastUtil.showText(AppContext.getInstance(), "收藏成功");
			sc.setSelected(true);
			info.issc = 1;
		}

	}
}
