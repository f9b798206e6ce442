package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * Stand-in for the WeChat open SDK (not served by any registry); only the members the app calls.
 */
public interface IWXAPI {
	boolean registerApp(String appId);

	/** Asked of the PackageManager (com.tencent.mm). */
	boolean isWXAppInstalled();

	/**
	 * Answers at once: starts &lt;package&gt;.wxapi.WXEntryActivity with a successful response in its
	 * extras. False when WeChat is missing, no app id is registered or the request is incomplete.
	 */
	boolean sendReq(BaseReq req);

	/** Turns a response carried by the intent into handler.onResp; false for any other intent. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
