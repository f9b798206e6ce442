/*
 * Shows an about page: a title in a TextView and HTML content in a WebView, fetched as JSON from a
 * fixed URL through the AppClient request queue. A WaitingLayout wraps the content, showing
 * progress during each request and a result view on failure; tapping that view shows progress
 * again and repeats the request. The static Response class reaches the activity through
 * getActivity and fills it in.
 */
package com.norvefen.xysj.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvefen.xysj.android.AppClient;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.common.PCErrorHelper;
import com.norvefen.xysj.android.data.parse.SimpleParse;
import com.norvefen.xysj.android.lib.net.JsonObjectRequestWrapper;
import com.norvefen.xysj.android.lib.net.SimpleJSOResponse;
import com.norvefen.xysj.android.net.PCError;
import com.norvefen.xysj.android.utils.ToastUtil;
import com.norvefen.xysj.android.widget.WaitingLayout;

import org.json.JSONObject;

public class AboutActivity extends BaseActivity {

	private WebView webView;
	private TextView tvAuthor;
	private WaitingLayout layout;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("关于我们");
		layout = new WaitingLayout(this);
		// The layout inflated into the WaitingLayout becomes the content view, so the webview and
		// author views are looked up inside it.
		setContentView(layout.onBindToRoot(R.layout.activity_about));
		rightAction.setVisibility(View.GONE);

		webView = (WebView) findViewById(R.id.webview);
		tvAuthor = (TextView) findViewById(R.id.author);
		layout.setOnClickToResponseView(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layout.showProgressView();
				executeRequest();
			}
		});

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(false);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// TEXT_AUTOSIZING is only available from KitKat, so older versions fall back to NORMAL.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		} else {
			webView.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.NORMAL);
		}
		layout.showProgressView();
		executeRequest();
	}

	public void updateView(String title, String content) {
		tvAuthor.setText(title);
		// The body is wrapped by getHtmlData and loaded with no base URL.
		webView.loadDataWithBaseURL(null, getHtmlData(content), "text/html",
				"utf-8", null);
	}

	private void executeRequest() {
		String url = "http://app.example/page.php?id=249";

		Response response = new Response(this);
		JsonObjectRequestWrapper request = new JsonObjectRequestWrapper(url,
				response);
		AppClient.getInstance().addRequest(request);
	}

	private String getHtmlData(String bodyHTML) {
		// The viewport fits the page to device width, and images are capped at 100% of it while
		// keeping their aspect.
		String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>";
		return "<html>" + head + "<body bgcolor=\"#f1f1f1\">" + bodyHTML
				+ "</body></html>";
	}

	static class Response extends SimpleJSOResponse {

		public Response(Activity activity) {
			super(activity);
		}

		@Override
		public boolean onFailResponse(Exception e) {
			AboutActivity activity = (AboutActivity) getActivity();
			activity.layout.closeProgressView();
			// The exception is cast to PCError to get a readable message, shown with result code
			// -1.
			activity.layout.showResultView(-1, PCErrorHelper.getMessage((PCError) e));
			return false;
		}

		@Override
		public void onSuccessResponse(JSONObject response) {
			AboutActivity activity = (AboutActivity) getActivity();
			SimpleParse parse = new SimpleParse(response);
			if (parse.isSuccess()) {// 成功
				// optString returns an empty string when title or content is missing; the progress
				// view is closed on success and on error alike.
				JSONObject dataObj = response.optJSONObject("data");
				String title = dataObj.optString("title");
				String content = dataObj.optString("content");
				activity.updateView(title, content);
			} else {
				ToastUtil.showText(activity, parse.getErrMessage());
			}
			activity.layout.closeProgressView();
		}

	}
}
