package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Stand-in for the WeChat open SDK (not served by any registry); only the members the app calls.
 * A request the stand-in WeChat answers at once through {@link #answer}.
 */
public abstract class BaseReq {
	public String transaction;

	public abstract int getType();

	abstract boolean checkArgs();

	/** The successful answer of WeChat to this request. */
	abstract BaseResp answer(Context context, String appId);
}
