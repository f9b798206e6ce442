/*
 * Answers share requests without any Weibo client: sendRequest restarts the sending activity
 * carrying code 0 (message has an object) or 2, which handleWeiboResponse reads back.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Sina Weibo SDK (not served by any registry); only the members the app calls.
 */
public class WeiboShareSDK {
	private static final String KEY_CODE = "_weibo_resp_errcode";
	private static final String KEY_MSG = "_weibo_resp_errmsg";

	private WeiboShareSDK() {
	}

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new Api(appKey);
	}

	private static class Api implements IWeiboShareAPI {
		private final String appKey;
		private boolean registered;

		Api(String appKey) {
			this.appKey = appKey;
		}

		@Override
		public boolean registerApp() {
			registered = appKey != null;
			return registered;
		}

		@Override
		public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
			if (!registered) {
				return false;
			}
			WeiboMultiMessage m = request.multiMessage;
			boolean ok = m != null && (m.textObject != null || m.imageObject != null || m.mediaObject != null);
			Intent intent = new Intent(activity, activity.getClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra(KEY_CODE, ok ? 0 : 2);
			intent.putExtra(KEY_MSG, ok ? "分享成功" : "分享失败");
			activity.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
			if (intent == null || !intent.hasExtra(KEY_CODE)) {
				return false;
			}
			BaseResponse resp = new BaseResponse();
			resp.errCode = intent.getIntExtra(KEY_CODE, 2);
			resp.errMsg = intent.getStringExtra(KEY_MSG);
			response.onResponse(resp);
			return true;
		}
	}
}
