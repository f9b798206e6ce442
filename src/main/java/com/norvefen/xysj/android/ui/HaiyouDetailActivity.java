/*
 * Shows the detail of one item whose id comes from the launching intent, or from a later intent
 * delivered to the running screen. exectueRequest puts that id and any stored session token into a
 * GET request, and GetDetailResponse passes the parsed HaiYouInfo to updateView, which fills the
 * views and keeps the info for click handling. The favourite button sends a cancel request, and on
 * success cancelSc sets scCancelled, which finish reports back to the caller as issc = 0. The
 * picture opens an image or video screen depending on ktype, and the action button asks for
 * confirmation before opening clink in a browser.
 */
package com.norvefen.xysj.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvefen.xysj.android.AppClient;
import com.norvefen.xysj.android.AppContext;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.adapter.CommonAdapter;
import com.norvefen.xysj.android.common.ViewHolder;
import com.norvefen.xysj.android.data.parse.HaiYouParse;
import com.norvefen.xysj.android.data.parse.SimpleParse;
import com.norvefen.xysj.android.dialog.AlertDialogFragment2;
import com.norvefen.xysj.android.lib.net.JsonObjectRequestWrapper;
import com.norvefen.xysj.android.lib.net.SimpleJSOResponse;
import com.norvefen.xysj.android.model.HaiYouInfo;
import com.norvefen.xysj.android.model.ImgInfo;
import com.norvefen.xysj.android.utils.CommonUtil;
import com.norvefen.xysj.android.utils.PreferencesUtil;
import com.norvefen.xysj.android.utils.TimeUtil;
import com.norvefen.xysj.android.utils.ToastUtil;
import com.norvefen.xysj.android.widget.WaitingLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HaiyouDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Id of the item being shown; onNewIntent replaces it, and the favourite click also sends it
	 * as the sid of the cancel request.
	 */
	String id;
	boolean issc;

	private ImageView ivBigPic;
	private TextView tvName;
	private WebView wvContent;
	private TextView tvTime;
	private ImageButton fx;
	private ImageButton sc;
	private ImageButton ibXQ;
	private View zan;
	protected TextView mPointNum;
	private ImageView ivMedia;

	private WaitingLayout layout;

	/**
	 * Stays null until the first successful detail response, which is why the picture click checks
	 * for null.
	 */
	private HaiYouInfo info;
	// set once a cancel of the favourite has succeeded on this screen
	private boolean scCancelled;
	// the detail request last sent, cancelled when a new id replaces it
	private JsonObjectRequestWrapper mDetailRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("还有详情");
		rightAction.setVisibility(View.GONE);

		// The WaitingLayout wraps the content so progress and result views can cover it; it must
		// exist before exectueRequest calls showProgressView.
		layout = new WaitingLayout(this);
		setContentView(layout.onBindToRoot(R.layout.activity_haiyou_detail));
		setView();
		// This listener can only be set after setView has looked up sc.
		sc.setOnClickListener(this);

		id = getIntent().getStringExtra("id");
		exectueRequest(id);
	}

	/**
	 * The activity instance is reused for a new id, and exectueRequest cancels the detail request
	 * still pending for the previous id before sending the new one.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		id = intent.getStringExtra("id");
		exectueRequest(id);
	}

	@SuppressLint("NewApi")
	private void setView() {
		PullToRefreshScrollView pullView = (PullToRefreshScrollView) findViewById(R.id.pullview);
		// Pulling is disabled, so the view only scrolls.
		pullView.setMode(PullToRefreshBase.Mode.DISABLED);
		tvTime = (TextView) findViewById(R.id.tv_title);
		ivBigPic = (ImageView) findViewById(R.id.pic);
		ivMedia = (ImageView) findViewById(R.id.iv_media);
		tvName = (TextView) findViewById(R.id.tv_name);
		wvContent = (WebView) findViewById(R.id.tv_content);
		ibXQ = (ImageButton) findViewById(R.id.ib_action);
		ibXQ.setOnClickListener(this);
		fx = (ImageButton) findViewById(R.id.fx);
		fx.setVisibility(View.GONE);
		sc = (ImageButton) findViewById(R.id.sc);
		zan = findViewById(R.id.zan);
		mPointNum = (TextView) findViewById(R.id.praise);

		// 采用文章排版样式
		wvContent.getSettings().setUseWideViewPort(true);
		// Wide viewport with overview mode makes the page fit the view width; TEXT_AUTOSIZING
		// exists only from KitKat, so older versions fall back to NORMAL.
		wvContent.getSettings().setLoadWithOverviewMode(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			wvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		} else {
			wvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		}
	}

	/**
	 * Wraps an HTML fragment in a full document with a device-width viewport and an img rule
	 * capped at 100% width, so large images shrink to the screen; "<p>a</p>" becomes
	 * "<html><head>…</head><body bgcolor=…><p>a</p></body></html>".
	 */
	public String getHtmlData(String bodyHTML) {
		
		 String head="<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>";
		return "<html>" + head + "<body bgcolor=\"#f1f1f1\">" + bodyHTML + "</body></html>";
	}

	private void exectueRequest(String id) {
		// The progress view covers the screen until GetDetailResponse closes it or swaps it for a
		// result view.
		layout.showProgressView();
		String url = "http://api.example/hy_xx.php";
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		String token = PreferencesUtil.getString(AppContext.getInstance(), "session_token");
		// session_token is added only when a token is stored, so logged-out requests carry only
		// id.
		if (token != null) {
			params.put("session_token", token);
		}
		url = CommonUtil.convertReqParamToGetMethodUrl(url, params);

		GetDetailResponse response = new GetDetailResponse(this);
		if (mDetailRequest != null) {
			mDetailRequest.cancel();
		}
		mDetailRequest = new JsonObjectRequestWrapper(url, response);
		AppClient.getInstance().addRequest(mDetailRequest);
	}

	private void exectueCancelRequest(String id) {
		// Uses a progress dialog rather than the WaitingLayout, so the loaded detail stays visible
		// while the cancel runs.
		showProgressDialog();
		String url = "http://api.example/hy_qxsc.php";
		Map<String, String> params = new HashMap<String, String>();
		params.put("sid", id);
		String token = PreferencesUtil.getString(AppContext.getInstance(), "session_token");
		if (token != null) {
			params.put("session_token", token);
		}
		url = CommonUtil.convertReqParamToGetMethodUrl(url, params);
		CancelResponse response = new CancelResponse(this);
		JsonObjectRequestWrapper request = new JsonObjectRequestWrapper(url, response);
		AppClient.getInstance().addRequest(request);
	}

	/**
	 * Static nested responses reach the screen only through getActivity(), cast back to this
	 * activity.
	 */
	static class GetDetailResponse extends SimpleJSOResponse {
		public GetDetailResponse(Activity activity) {
			super(activity);
		}

		@Override
		public boolean onFailResponse(Exception error) {
			HaiyouDetailActivity activity = (HaiyouDetailActivity) getActivity();
			activity.layout.showResultView(-1, "网络错误");
			return false;
		}

		@Override
		public void onSuccessResponse(JSONObject response) {
			HaiyouDetailActivity activity = (HaiyouDetailActivity) getActivity();

			HaiYouParse parse = new HaiYouParse(response);
			if (parse.isSuccess()) {
				// The info is built from the "data" object, and the progress view closes only
				// after the views are filled.
				activity.updateView(parse.getInfo(response.optJSONObject("data")));
				activity.layout.closeProgressView();
			} else {
				activity.layout.showResultView(-1, "服务器错误");
			}
		}
	}

	static class CancelResponse extends SimpleJSOResponse {
		public CancelResponse(Activity activity) {
			super(activity);
		}

		@Override
		public boolean onFailResponse(Exception error) {
			HaiyouDetailActivity activity = (HaiyouDetailActivity) getActivity();
			activity.closeProgressDialog();
			return true;
		}

		@Override
		public void onSuccessResponse(JSONObject response) {
			HaiyouDetailActivity activity = (HaiyouDetailActivity) getActivity();

			SimpleParse parse = new SimpleParse(response);
			// Only a successful parse marks the favourite as cancelled; the progress dialog closes
			// whether or not it succeeded.
			if (parse.isSuccess()) {
				activity.cancelSc();
			}
			activity.closeProgressDialog();
		}
	}

	private void updateView(HaiYouInfo info) {
		this.info = info;
		// The button is selected when issc is non-zero and enabled only then, so it can cancel a
		// favourite but never add one; with issc = 0 it shows unselected and takes no clicks.
		sc.setSelected(info.issc != 0);
		if (sc.isSelected()) {
			sc.setEnabled(true);
		} else {
			sc.setEnabled(false);
		}
		// Concatenating with "" passes a String; setText with a bare int would treat the number as
		// a resource id.
		mPointNum.setText(info.point + "");
		wvContent.loadDataWithBaseURL(null, getHtmlData(info.shortcontent), "text/html", "utf-8", null);
		// ktype 2 hides the media icon, and any other value shows it; onClick uses the same test
		// to choose the image or video screen.
		if (info.ktype == 2) {
			ivMedia.setVisibility(View.GONE);
		} else {
			ivMedia.setVisibility(View.VISIBLE);
		}
		ImageLoader.getInstance().displayImage(info.vthumb, ivBigPic);
		// title日期
		String ptimed = TimeUtil.formatTime(info.pubtime, "dd");
		// The two-digit month is parsed as an int to index EN_MONTHS, so "03" gives index 3; day
		// 05 and month 03 print as "05 " + EN_MONTHS[3] + "," + year.
		String ptimem = TimeUtil.EN_MONTHS[Integer.valueOf(TimeUtil.formatTime(info.pubtime, "MM"))];
		String ptimey = TimeUtil.formatTime(info.pubtime, "yyyy");
		tvTime.setText(ptimed + " " + ptimem + "," + ptimey);
		tvName.setText(info.title);
		// typelink 1 shows the xq icon and 2 the gm icon; any other value hides the action button.
		if (info.typelink == 1) {
			ibXQ.setVisibility(View.VISIBLE);
			ibXQ.setImageResource(R.drawable.xq);
		} else if (info.typelink == 2) {
			ibXQ.setVisibility(View.VISIBLE);
			ibXQ.setImageResource(R.drawable.gm);
		} else {
			ibXQ.setVisibility(View.GONE);
		}
		// The picture becomes clickable only once info is set.
		ivBigPic.setOnClickListener(this);
	}

	@Override
	public void finish() {
		// A result is set only after a successful cancel; otherwise this method leaves the result
		// as it is.
		if (scCancelled) {
			Intent result = new Intent();
			result.putExtra("issc", 0);
			setResult(RESULT_OK, result);
		}
		super.finish();
	}

	private void cancelSc() {
		// Only sets the flag and the button state; finish reads the flag when the screen closes.
		scCancelled = true;
		sc.setSelected(false);
		ToastUtil.showText(AppContext.getInstance(), "取消收藏");
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.sc) {
			// 取消收藏
			exectueCancelRequest(id);
		} else if (view.getId() == R.id.pic) {
			// 图片显示,大图显示
			if (info != null) {
				// ktype 2 opens the image viewer with vthumb; other types open the video player
				// with videolink, and only when the link is non-empty.
				if (info.ktype == 2) {
					Bundle bundle = new Bundle();
					bundle.putString("url", info.vthumb);
					CommonUtil.startActivity(this, PicActivity.class, bundle);
				} else {
					Bundle b = new Bundle();
					b.putString("path", info.videolink);
					if (!TextUtils.isEmpty(info.videolink)) {
						CommonUtil.startActivity(this, VideoActivity.class, b);
					}
				}
			}
		} else if (view.getId() == R.id.ib_action) {
			// The browser opens only when the dialog's positive button is pressed; the negative
			// button does nothing.
			AlertDialogFragment2 clinkDialog = AlertDialogFragment2.newInstance("跳转到相关页面");
			clinkDialog.show(getSupportFragmentManager(), "clink_dialog");
			clinkDialog.setOnButtonClickListener(new AlertDialogFragment2.OnButtonClickListener() {

				@Override
				public void onDialogPositiveClick(DialogFragment dialog) {
					openBrowser(info.clink);
				}

				@Override
				public void onDialogNegativeClick(DialogFragment dialog) {

				}
			});
		}
	}

	/**
	 * Opens the URL on a browser, prefixing "http://" when it has neither web scheme.
	 * 
	 * @param url
	 */
	public void openBrowser(String url) {
		// A null or empty url does nothing; startActivity throws ActivityNotFoundException if no
		// app handles ACTION_VIEW for the uri.
		if (!TextUtils.isEmpty(url)) {
			Uri uri = Uri.parse(url.startsWith("http://") || url.startsWith("https://") ? url : "http://" + url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	/**
	 * Inner adapter that loads each ImgInfo url into the item's img view.
	 */
	class ListAdapter extends CommonAdapter<ImgInfo> {

		public ListAdapter(Context context, List<ImgInfo> datas, int itemLayoutId) {
			super(context, datas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder holder, ImgInfo item, int position) {
			ImageView iv = holder.getView(R.id.img);
			ImageLoader.getInstance().displayImage(item.url, iv);
		}

	}

}
