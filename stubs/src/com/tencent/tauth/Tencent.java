package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ connect SDK (not served by any registry); only the members the app calls.
 * login needs no network: it answers on the main thread with openid (from the app id and the
 * package), access_token (from the app id and the time) and expires_in.
 */
public class Tencent {
	private static final long EXPIRES_IN = 90L * 24 * 3600;
	private final QQToken token;
	private final String packageName;

	private Tencent(String appId, Context context) {
		token = new QQToken(appId);
		packageName = context.getPackageName();
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public QQToken getQQToken() {
		return token;
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		String appId = token.getAppId();
		String openid = UUID.nameUUIDFromBytes((appId + "/" + packageName).getBytes()).toString()
				.replace("-", "").toUpperCase();
		String accessToken = UUID.nameUUIDFromBytes((appId + "/" + System.currentTimeMillis()).getBytes())
				.toString().replace("-", "");
		token.setSession(openid, accessToken, EXPIRES_IN);
		final JSONObject answer = new JSONObject();
		try {
			answer.put("ret", 0).put("openid", openid).put("access_token", accessToken)
					.put("expires_in", EXPIRES_IN);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(answer);
			}
		});
		return 0;
	}
}
