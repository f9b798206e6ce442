package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat open SDK (not served by any registry); only the members the app calls.
 */
public class WXWebpageObject {
	public String webpageUrl;
}
