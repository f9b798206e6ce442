/*
 * Shows the signed-in user's saved Haiyou entries as a paged list and lets the user remove them.
 * onActivityCreated sets the item click listener, attaches the adapter and starts the first fetch.
 * createRequest builds each page URL and parseData puts each parsed page into the list. A tap
 * opens HaiyouDetailActivity for a result. A long press opens a confirmation dialog whose positive
 * button sends a cancel request, and CancelResponse then calls success to drop the row. The
 * position field, written by both press handlers, tells onActivityResult, the dialog listener and
 * success which row to drop.
 */
package com.norvefen.xysj.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.norvefen.xysj.android.AppClient;
import com.norvefen.xysj.android.AppContext;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.adapter.HaiyouAdapter;
import com.norvefen.xysj.android.data.parse.BaseParse;
import com.norvefen.xysj.android.data.parse.HaiYouParse;
import com.norvefen.xysj.android.data.parse.SimpleParse;
import com.norvefen.xysj.android.dialog.AlertDialogFragment2;
import com.norvefen.xysj.android.lib.net.JsonObjectRequestWrapper;
import com.norvefen.xysj.android.lib.net.SimpleJSOResponse;
import com.norvefen.xysj.android.model.HaiYouInfo;
import com.norvefen.xysj.android.net.DLog;
import com.norvefen.xysj.android.net.Request;
import com.norvefen.xysj.android.utils.CommonUtil;
import com.norvefen.xysj.android.utils.DisplayUtil;
import com.norvefen.xysj.android.utils.PreferencesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 收藏海邮的表
 * 
 */
public class CollectHaiyouFragment extends AutoLoadMoreListViewFragment
		implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
	/**
	 * Created with no items; pages are added by setupListview and rows are removed by index.
	 */
	private HaiyouAdapter adapter;
	private static final String TAG = "CollectHaiyouFragment";
	/**
	 * Index of the row last tapped or long-pressed; 0 until the first press.
	 */
	private int position;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The item click listener is set here, while the long-click listener is set in
		// onCreateView; both need mListView to exist already.
		mListView.setOnItemClickListener(this);
		adapter = new HaiyouAdapter(getActivity(), null, R.layout.haiyou_item);
		mListView.setAdapter(adapter);
		mWaitingLayout.showProgressView();
		// fetchData(true) runs only after the adapter is attached, because parseData writes every
		// page into this adapter.
		fetchData(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		// dipToPixel turns 13 dp into the pixel count that setDividerHeight expects, so the gap
		// between entries scales with screen density.
		mListView.setDividerHeight(DisplayUtil.dipToPixel(13.0F));
		mListView.setOnItemLongClickListener(this);
		return root;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		this.position = position;
		// Returning true below consumes the long press, so onItemClick does not also fire and
		// start the detail screen.
		AlertDialogFragment2 dialog = AlertDialogFragment2.newInstance("是否删除数据？");
		dialog.setOnButtonClickListener(clickListener);
		dialog.show(getChildFragmentManager(), "dialog");
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Request<JSONObject> createRequest() {
		String token = PreferencesUtil.getString(AppContext.getInstance(), "session_token");
		// Each request asks for getNextPage's page and re-reads the session token from
		// preferences.
		String url = "http://app.example/sc_hy.php?session_token=" + token + "&page=" + getNextPage();
		return new JsonObjectRequestWrapper(url, mResponse);
	}

	private void exectueCancelRequest(String id) {
		// CancelResponse closes this progress dialog whether the request succeeds or fails.
		showProgressDialog();
		String url = "http://app.example/hy_qxsc.php";
		String token = PreferencesUtil.getString(AppContext.getInstance(), "session_token");
		Map<String, String> params = new HashMap<String, String>();
		params.put("sid", id);
		// The token is added only when present; sid always carries the entry id, and both are
		// turned into query parameters of a GET URL.
		if (token != null) {
			params.put("session_token", token);
		}
		url = CommonUtil.convertReqParamToGetMethodUrl(url, params);
		CancelResponse response = new CancelResponse(this);
		JsonObjectRequestWrapper request = new JsonObjectRequestWrapper(url, response);
		AppClient.getInstance().addRequest(request);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 已取消收藏则移除该条内容
		DLog.d("CollectHaiyou", "onActivityResult ....");
		switch (resultCode) {
		case Activity.RESULT_OK:
			// When the "issc" extra is missing the default of 1 keeps the row; only an explicit 0
			// removes it, and requestCode is ignored.
			int issc = data.getIntExtra("issc", 1);
			if (issc == 0) {
				adapter.remove(position);
			}
			return;
		}
	}

	public void success() {
		// Removes the row at the stored position; called by CancelResponse after a successful
		// reply.
		adapter.remove(position);
	}

	@Override
	public BaseParse<?> parseData(JSONObject response) {
		HaiYouParse parse = new HaiYouParse(response);
		if (parse.isSuccess()) {
			// A reply without "count" sets the total to 0, because optInt falls back to 0.
			setTotal(response.optInt("count"));
			List<HaiYouInfo> data = parse.getDatas();
			setupListview(adapter, data);
		}
		// Returned whether or not parsing succeeded; on failure the list stays as it was.
		return parse;
	}

	@Override
	public View prepareOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_list, null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Stored before the detail screen starts so that a later result can remove this row.
		this.position = position;
		HaiYouInfo info = (HaiYouInfo) parent.getAdapter().getItem(position);
		Intent intent = new Intent(getActivity(), HaiyouDetailActivity.class);
		intent.putExtra("id", info.id);
		startActivityForResult(intent, 1);
	}

	AlertDialogFragment2.OnButtonClickListener clickListener = new AlertDialogFragment2.OnButtonClickListener() {
		@Override
		public void onDialogPositiveClick(DialogFragment dialog) {
			// The row is looked up at the stored index only when the user confirms, and its id is
			// sent as sid.
			HaiYouInfo info = adapter.getItem(position);
			exectueCancelRequest(info.id);
		}

		@Override
		public void onDialogNegativeClick(DialogFragment dialog) {
		}

	};

	static class CancelResponse extends SimpleJSOResponse {
		private CollectHaiyouFragment fragment;

		public CancelResponse(CollectHaiyouFragment fragment) {
			// Keeps the fragment so that the reply can close its progress dialog and remove the
			// row.
			super(fragment.getActivity());
			this.fragment = fragment;
		}

		@Override
		public boolean onFailResponse(Exception error) {
			// On failure only the progress dialog is closed and the list is left unchanged.
			fragment.closeProgressDialog();
			return true;
		}

		@Override
		public void onSuccessResponse(JSONObject response) {
			fragment.closeProgressDialog();
			SimpleParse parse = new SimpleParse(response);
			// The row is removed only when SimpleParse reports success.
			if (parse.isSuccess()) {
				fragment.success();
			}
			return;
		}
	}
}
