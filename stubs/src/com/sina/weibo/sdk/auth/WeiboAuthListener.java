package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Stand-in for the Sina Weibo SDK (not served by any registry); only the members the app calls.
 */
public interface WeiboAuthListener {
	/** values: uid, access_token, expires_in (seconds), userName. */
	void onComplete(Bundle values);

	void onCancel();

	void onWeiboException(WeiboException e);
}
