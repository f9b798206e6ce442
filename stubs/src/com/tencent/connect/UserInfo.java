package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ connect SDK (not served by any registry); only the members the app calls.
 * getUserInfo answers on the main thread, without network, with a nickname built from the token's
 * openid and a figureurl on the app's own server host (a picture that the stand-in server serves).
 */
public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final JSONObject answer = new JSONObject();
		if (token.isSessionValid()) {
			String openid = token.getOpenId();
			try {
				answer.put("ret", 0).put("nickname", "QQ用户" + openid.substring(0, 6))
						.put("figureurl", "http://app.example/img/avatar.png");
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (answer.length() > 0) {
					listener.onComplete(answer);
				} else {
					listener.onError(new UiError(100030, "QQ session not valid", null));
				}
			}
		});
	}
}
