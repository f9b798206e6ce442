package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat open SDK (not served by any registry); only the members the app calls.
 */
public class WXMediaMessage {
	public String title;
	public String description;
	public WXWebpageObject mediaObject;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
