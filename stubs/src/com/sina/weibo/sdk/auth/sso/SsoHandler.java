package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

/**
 * Stand-in for the Sina Weibo SDK (not served by any registry); only the members the app calls.
 * authorize needs no network: it answers on the main thread with an identity built from the app
 * key and the package (uid, user name) and the time (access token).
 */
public class SsoHandler {
	private final Activity activity;
	private final AuthInfo authInfo;
	private WeiboAuthListener pending;
	private Bundle answer;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		this.activity = activity;
		this.authInfo = authInfo;
	}

	/** Asked of the PackageManager (com.sina.weibo). */
	public boolean isWeiboAppInstalled() {
		try {
			activity.getPackageManager().getPackageInfo("com.sina.weibo", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void authorize(WeiboAuthListener listener) {
		String key = authInfo.getAppKey() + "/" + activity.getPackageName();
		long n = UUID.nameUUIDFromBytes(key.getBytes()).getMostSignificantBits();
		String uid = String.valueOf(1000000000L + Math.abs(n % 9000000000L));
		answer = new Bundle();
		answer.putString("uid", uid);
		answer.putString("userName", "微博用户" + uid.substring(0, 6));
		answer.putString("access_token", Long.toHexString(System.currentTimeMillis()) + uid);
		answer.putString("expires_in", String.valueOf(30 * 24 * 3600));
		pending = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				deliver();
			}
		});
	}

	/** The answer of a pending authorization is handed on here if it has not arrived yet. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		deliver();
	}

	private void deliver() {
		WeiboAuthListener listener = pending;
		pending = null;
		if (listener != null) {
			listener.onComplete(answer);
		}
	}
}
