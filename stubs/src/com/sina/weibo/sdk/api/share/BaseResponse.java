package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Sina Weibo SDK (not served by any registry); only the members the app calls.
 */
public class BaseResponse {
	/** 0 sent, 1 cancelled, 2 failed. */
	public int errCode;
	public String errMsg;
}
