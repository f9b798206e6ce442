package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Sina Weibo SDK (not served by any registry); only the members the app calls.
 */
public interface IWeiboShareAPI {
	boolean registerApp();

	/**
	 * Answers at once by starting the sending activity again (single top, so it gets onNewIntent)
	 * with the response in the extras. False when the app is not registered.
	 */
	boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);

	/** Hands a response carried by the intent to response.onResponse; false for any other intent. */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);
}
