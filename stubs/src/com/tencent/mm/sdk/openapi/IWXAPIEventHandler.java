package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat open SDK (not served by any registry); only the members the app calls.
 */
public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
