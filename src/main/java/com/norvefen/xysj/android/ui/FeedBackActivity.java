/*
 * Sends the trimmed text of the feedback box to YJFK_URL as GET parameters when the right
 * title-bar button is pressed, adding the stored session token when one exists. A progress dialog
 * covers the request; the static Response closes it on either outcome, toasts the server's message
 * or a fallback string, and closes the screen only when the answer reports success.
 */
package com.norvefen.xysj.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.norvefen.xysj.android.AppClient;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.constants.ServiceProtocolBasic;
import com.norvefen.xysj.android.data.parse.SimpleParse;
import com.norvefen.xysj.android.lib.net.JsonObjectRequestWrapper;
import com.norvefen.xysj.android.lib.net.SimpleJSOResponse;
import com.norvefen.xysj.android.utils.CommonUtil;
import com.norvefen.xysj.android.utils.PreferencesUtil;
import com.norvefen.xysj.android.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {

	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.activity_feedback_title));
		setContentView(R.layout.activity_feedback);
		rightAction.setText(R.string.activity_feedback_send);
		rightAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				send();
			}
		});

		editText = (EditText) findViewById(R.id.feedback_content);
	}

	private void send() {
		String content = editText.getText().toString().trim();
		// Blank input never reaches the server: "  " trims to "" and only the empty-text toast
		// shows.
		if (TextUtils.isEmpty(content)) {
			ToastUtil.showText(this, getString(R.string.activity_feedback_empty));
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("content", content);
		String token = PreferencesUtil.getString(this, "session_token");
		// Without a stored token getString returns null, so the feedback goes out with content
		// alone.
		if (!TextUtils.isEmpty(token)) {
			params.put("session_token", token);
		}
		String url = CommonUtil.convertReqParamToGetMethodUrl(ServiceProtocolBasic.YJFK_URL, params);
		// Shown before the request is queued; both Response callbacks close it.
		showProgressDialog();
		JsonObjectRequestWrapper request = new JsonObjectRequestWrapper(url,
				new Response(this));
		AppClient.getInstance().addRequest(request);
	}

	/**
	 * Static, so a pending request does not hold the activity; see AboutActivity.Response.
	 */
	static class Response extends SimpleJSOResponse {

		public Response(Activity activity) {
			super(activity);
		}

		@Override
		public boolean onFailResponse(Exception e) {
			((FeedBackActivity) getActivity()).closeProgressDialog();
			return false;
		}

		@Override
		public void onSuccessResponse(JSONObject response) {
			FeedBackActivity activity = (FeedBackActivity) getActivity();
			activity.closeProgressDialog();
			SimpleParse parse = new SimpleParse(response);
			String message = parse.getErrMessage();
			// A server message wins even on success; only when it is empty is the local sent or
			// failed text used.
			if (TextUtils.isEmpty(message)) {
				message = activity.getString(parse.isSuccess() ? R.string.activity_feedback_sent
						: R.string.activity_feedback_failed);
			}
			ToastUtil.showText(activity, message);
			// On failure the screen stays open with the text kept, so it can be sent again.
			if (parse.isSuccess()) {
				activity.finish();
			}
		}
	}
}
